/*
 * Describes an operating system and, for Windows, maps a version number to a named release. The
 * three-argument constructor builds a readable specification from name, bitness and version. It
 * then sets osVersion: names containing "win" go through getWindowsVersion, which separates server
 * editions by the word "server"; every other name becomes UNKNOWN. The no-argument and name-only
 * constructors leave version, osVersion and bitness null for later setters. The nested enum used
 * here has a WINDOWS_11 constant.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;

import java.util.Locale;

public class OperatingSystem {

    /**
     * This nested enum includes WINDOWS_11, which the top-level OperatingSystemVersion enum does
     * not have.
     */
    public enum OperatingSystemVersion {
        WINDOWS_TOO_NEW, WINDOWS_11, WINDOWS_10, WINDOWS_8_1, WINDOWS_8, WINDOWS_7, WINDOWS_VISTA, WINDOWS_TOO_OLD,
        WINDOWS_SERVER_TOO_NEW, WINDOWS_SERVER_2012_R2, WINDOWS_SERVER_2012, WINDOWS_SERVER_2008_R2,
        WINDOWS_SERVER_2008, WINDOWS_SERVER_2003, WINDOWS_SERVER_TOO_OLD, WINDOWS_UNKNOWN, LINUX, OSX_TOO_NEW,
        OSX_10_10, OSX_10_9, OSX_10_8, OSX_10_7, OSX_TOO_OLD, UNKNOWN
    }

    private Version version;
    private OperatingSystemVersion osVersion;
    private Version.Bitness osBitness;
    private String specification;

    public OperatingSystem() {}

    public OperatingSystem(String osName) {
        this.specification = osName;
    }

    public OperatingSystem(String osName, Version version, Version.Bitness bitness) {
        // Any bitness other than BIT64 or BIT32, including null, becomes an empty string, which
        // leaves two spaces in the specification. For example, name "Windows", BIT32 and version
        // string V give "Windows 32-bit (V)".
        String bitnessString = (bitness == Version.Bitness.BIT64) ? "64-bit"
                : ((bitness == Version.Bitness.BIT32) ? "32-bit" : "");
        // A null version throws NullPointerException here. A null osName is concatenated as
        // "null", but it then throws on the next line.
        this.specification = osName + " " + bitnessString + " (" + version.getVersionString() + ")";
        // Lower-cased with Locale.ROOT, so the "win" and "server" substring checks do not depend
        // on the default locale.
        String os = osName.toLowerCase(Locale.ROOT);

        // Windows
        if (os.contains("win")) {
            osVersion = getWindowsVersion(os, version);
        } else {
            osVersion = OperatingSystemVersion.UNKNOWN;
        }

        this.osBitness = bitness;
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public OperatingSystemVersion getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(OperatingSystemVersion osVersion) {
        this.osVersion = osVersion;
    }

    public Version.Bitness getOsBitness() {
        return osBitness;
    }

    public void setOsBitness(Version.Bitness osBitness) {
        this.osBitness = osBitness;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    /**
     * Accepts and discards its argument, so the full version is always derived from version and
     * never stored separately.
     */
    public void setOsFullVersion(String doNotUse) {}

    @JsonIgnore
    public String getOsFullVersion() {
        if (version != null) {
            return version.getVersionString();
        }
        return "";
    }

    private OperatingSystemVersion getWindowsVersion(String os, Version version) {
        // A name containing both "win" and "server" is treated as a server edition; any other name
        // reaching here is treated as desktop.
        if (os.contains("server")) {
            return getWindowsServerVersion(version);
        }
        return getWindowsDesktopVersion(version);
    }

    private OperatingSystemVersion getWindowsServerVersion(Version version) {
        OperatingSystemVersion osVersion;
        // Major 5 with minor 2 gives Server 2003, and other 5.x gives WINDOWS_TOO_OLD. Minors 0 to
        // 3 of major 6 give Server 2008, 2008 R2, 2012 and 2012 R2; other 6.x gives
        // WINDOWS_TOO_NEW. Majors 0 to 4 give WINDOWS_SERVER_TOO_OLD, and any other major,
        // including 10 and negative values, gives WINDOWS_SERVER_TOO_NEW.
        switch (version.getMajor()) {
            case 5:
                switch (version.getMinor()) {
                    case 2:
                        osVersion = OperatingSystemVersion.WINDOWS_SERVER_2003;
                        break;
                    default:
                        osVersion = OperatingSystemVersion.WINDOWS_TOO_OLD;
                }
                break;
            case 6:
                switch (version.getMinor()) {
                    case 0:
                        osVersion = OperatingSystemVersion.WINDOWS_SERVER_2008;
                        break;
                    case 1:
                        osVersion = OperatingSystemVersion.WINDOWS_SERVER_2008_R2;
                        break;
                    case 2:
                        osVersion = OperatingSystemVersion.WINDOWS_SERVER_2012;
                        break;
                    case 3:
                        osVersion = OperatingSystemVersion.WINDOWS_SERVER_2012_R2;
                        break;
                    default:
                        osVersion = OperatingSystemVersion.WINDOWS_TOO_NEW;
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                osVersion = OperatingSystemVersion.WINDOWS_SERVER_TOO_OLD;
                break;
            default:
                osVersion = OperatingSystemVersion.WINDOWS_SERVER_TOO_NEW;
        }
        return osVersion;
    }

    private OperatingSystemVersion getWindowsDesktopVersion(Version version) {
        OperatingSystemVersion osVersion;
        // Minors 0, 1 and 2 of major 6 map to Vista, 7 and 8. Minor 3 is split by build number:
        // 9700 or below gives 8.1, above 9700 and below 21996 gives 10, and 21996 or above gives
        // 11. For example, 6.3 build 9600 gives WINDOWS_8_1.
        switch (version.getMajor()) {
            case 6:
                switch (version.getMinor()) {
                    case 0:
                        osVersion = OperatingSystemVersion.WINDOWS_VISTA;
                        break;
                    case 1:
                        osVersion = OperatingSystemVersion.WINDOWS_7;
                        break;
                    case 2:
                        osVersion = OperatingSystemVersion.WINDOWS_8;
                        break;
                    case 3:
                        if (version.getBuildNumber() > 9700 && version.getBuildNumber() < 21996) {
                            osVersion = OperatingSystemVersion.WINDOWS_10;
                        } else if (version.getBuildNumber() >= 21996) {
                            osVersion = OperatingSystemVersion.WINDOWS_11;
                        } else {
                            osVersion = OperatingSystemVersion.WINDOWS_8_1;
                        }
                        break;
                    default:
                        osVersion = OperatingSystemVersion.WINDOWS_UNKNOWN;
                }
                break;
            // Majors 7, 8 and 10 share one threshold: build 21996 or higher gives WINDOWS_11,
            // lower gives WINDOWS_10. For example, 10.0 build 22000 gives WINDOWS_11. Major 9
            // falls to the default.
            case 7:
            case 8:
            case 10:
                if (version.getBuildNumber() >= 21996) {
                    osVersion = OperatingSystemVersion.WINDOWS_11;
                } else {
                    osVersion = OperatingSystemVersion.WINDOWS_10;
                }
                break;
            // Majors 0 to 5 give WINDOWS_TOO_OLD; every other major not matched above, including 9
            // and negative values, gives WINDOWS_TOO_NEW.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                osVersion = OperatingSystemVersion.WINDOWS_TOO_OLD;
                break;
            default:
                osVersion = OperatingSystemVersion.WINDOWS_TOO_NEW;
        }
        return osVersion;
    }

}
