/*
 * Lists measurement units, each with a short uiName label and a longer name that toString returns.
 * Several units share labels, such as the three percentage units all showing "%", so telling them
 * apart needs the constant, not its strings.
 */
package com.nornetec.arielle.monitoring;

/**
 * Type of the Unit of measurement to be used in different parts of UI.
 */
public enum UnitType {
    UNKNOWN("Unknown", ""),
    UNITLESS("", ""),
    MHZ("Mhz", "Mhz"),
    CELSIUS("Temp", "Celsius"),
    WATTS("W", "Watts"),
    PERCENTAGE("%", "Percentage"),
    RAM_PERCENTAGE("%", "Percentage"),
    BATTERY_PERCENTAGE("%", "Percentage"),
    VOLTS("V", "Volts"),
    REVOLUTIONS_PER_MINUTE("RPM", "RevolutionsPerMinute"),
    FRAMES_PER_SECOND("FPS", "FramesPerSecond"),
    MILLISECONDS("ms", "Milliseconds"),
    SECONDS("s", "Seconds"),
    MILLIVOLTS("mV", "MILLIVOLTS"),
    DATA_RATE("KBps", "KBps"),
    DRAWCALLS_PER_FRAME("dcpf", "DrawcallsPerFrame"),
    IMAGE_QUALITY("", "");

    public final String uiName;
    public final String name;

    UnitType(String uiName, String name) {
        this.uiName = uiName;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isNumeric() {
        // Every unit except UNKNOWN and UNITLESS counts as numeric, IMAGE_QUALITY included.
        return (!UNKNOWN.equals(this) && !UNITLESS.equals(this));
    }
}
