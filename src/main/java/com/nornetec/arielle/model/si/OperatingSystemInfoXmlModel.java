/*
 * Immutable record of the operating system name, the Windows environment and version strings, and
 * the desktop width and height as ints.
 */
package com.nornetec.arielle.model.si;

public class OperatingSystemInfoXmlModel {
    private final String name;
    private final String windowsEnvironment;
    private final String windowsVersion;
    private final int desktopWidth;
    private final int desktopHeight;

    /**
     * The strings come first, then width before height. Both dimensions are stored without any
     * range check.
     */
    public OperatingSystemInfoXmlModel(String name, String windowsEnvironment, String windowsVersion, int desktopWidth, int desktopHeight) {
        this.name = name;
        this.windowsEnvironment = windowsEnvironment;
        this.windowsVersion = windowsVersion;
        this.desktopWidth = desktopWidth;
        this.desktopHeight = desktopHeight;
    }

    /**
     * Defaults are empty strings and -1 for both dimensions, so a default instance can be told
     * apart from a reported size of 0 by testing for a negative value.
     */
    public OperatingSystemInfoXmlModel() {
        this("", "", "", -1, -1);
    }

    public String getName() {
        return name;
    }

    public String getWindowsEnvironment() {
        return windowsEnvironment;
    }

    public String getWindowsVersion() {
        return windowsVersion;
    }

    public int getDesktopWidth() {
        return desktopWidth;
    }

    public int getDesktopHeight() {
        return desktopHeight;
    }
}
