/*
 * Pairs each supported render resolution with a "width, height" string separated by comma and
 * space, and with a display string joined by a multiplication sign; it has no lookup methods.
 */
package com.nornetec.arielle.model.types;

public enum DlssResolution {
    RESOLUTION_1920_1080("1920, 1080", "1920 × 1080"),
    RESOLUTION_2560_1440("2560, 1440", "2560 × 1440"),
    RESOLUTION_3840_2160("3840, 2160", "3840 × 2160"),
    RESOLUTION_7680_4320("7680, 4320", "7680 × 4320"),
    ;

    private final String value;
    private final String uiValue;

    DlssResolution(String value, String uiValue) {
        this.value = value;
        this.uiValue = uiValue;
    }

    public String getValue() {
        return value;
    }

    public String getUiValue() {
        return uiValue;
    }

}
