/*
 * Maps each DLSS quality preset between three forms: the display string shown in a UI, an integer
 * index used for versions other than VERSION_3, and a separate integer index used for VERSION_3.
 * The static lookups scan values() in declaration order and stop at the first match. When nothing
 * matches, they fall back to PERFORMANCE, so a conversion in either direction never yields null.
 */
package com.nornetec.arielle.model.types;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum DlssQuality {
    /**
     * The index pairs differ by version: for VERSION_3 the presets use 4, 1 and 3, and for any
     * other version they use 3, 0 and 2.
     */
    ULTRA_PERFORMANCE(3, 4, "Ultra Performance"),
    PERFORMANCE(0, 1, "Performance"),
    QUALITY(2, 3, "Quality"),
    ;

    private static final DlssQuality DEFAULT_VALUE = PERFORMANCE;

    private final int index;
    private final int dlss3Index;
    private final String value;

    DlssQuality(int index, int dlss3Index, String value) {
        this.index = index;
        this.dlss3Index = dlss3Index;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public static DlssQuality getQualityFromValue(String value) {
        DlssQuality quality = DEFAULT_VALUE;

        for (DlssQuality dlssQuality : DlssQuality.values()) {
            // A null value throws NullPointerException here, since equals is called on the
            // argument.
            if(value.equals(dlssQuality.getValue())) {
                quality = dlssQuality;
                break;
            }
        }

        return quality;
    }

    public static boolean isValidValue(DlssVersion version, int value) {
        boolean valid = false;

        for (DlssQuality dlssQuality : DlssQuality.values()) {
            // Example: value 4 is valid only for VERSION_3 (ULTRA_PERFORMANCE), while 0 is valid
            // only for other versions; a null version takes the else branch.
            if (version == DlssVersion.VERSION_3) {
                if (value == dlssQuality.dlss3Index) {
                    valid = true;
                    break;
                }
            } else if (value == dlssQuality.index) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    /**
     * Yields "Ultra Performance,Performance,Quality", in declaration order.
     */
    public static String getValuesString() {
        return String.join(",", Arrays.asList(values()).stream()
            .map(dlssQuality -> dlssQuality.value)
            .collect(Collectors.toList()));
    }

    public static int getWorkloadValueFromUiValue(DlssVersion version, String uiValue) {
        // Preloads PERFORMANCE's index for the given version, so an unknown UI string yields 1
        // under VERSION_3 and 0 otherwise; "Quality" gives 3 under VERSION_3 and 2 otherwise.
        int value = version == DlssVersion.VERSION_3 ? DEFAULT_VALUE.dlss3Index : DEFAULT_VALUE.index;

        for (DlssQuality dlssQuality : DlssQuality.values()) {
            if (uiValue.equals(dlssQuality.value)) {
                value = version == DlssVersion.VERSION_3 ? dlssQuality.dlss3Index : dlssQuality.index;
                break;
            }
        }

        return value;
    }

    public static String getUiValueFromWorkloadValue(DlssVersion version, int value) {
        // This matches the DEFAULT_VALUE fallback, so an unmatched number returns "Performance".
        DlssQuality qualityValue = PERFORMANCE;

        for (DlssQuality dlssQuality : DlssQuality.values()) {
            if (version == DlssVersion.VERSION_3) {
                if (value == dlssQuality.dlss3Index) {
                    qualityValue = dlssQuality;
                    break;
                }
            } else if (value == dlssQuality.index) {
                qualityValue = dlssQuality;
                break;
            }
        }

        return qualityValue.value;
    }

}
