/*
 * Maps quality levels between three forms: a numeric index used as the workload value, a UI label,
 * and a folder name. The static helpers scan constants in declaration order and stop at the first
 * match. When nothing matches, the label lookups fall back to ULTRA_QUALITY, while the
 * index-to-folder and index-to-label lookups fall back to PERFORMANCE.
 */
package com.nornetec.arielle.model.types;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum XessQuality {
    ULTRA_PERFORMANCE(0, "Ultra Performance", "ultra_performance"),
    PERFORMANCE(1, "Performance", "performance"),
    BALANCED(2, "Balanced", "balanced"),
    QUALITY(3, "Quality", "quality"),
    ULTRA_QUALITY(4, "Ultra Quality", "ultra_quality")
    ;

    /**
     * Used by getQualityFromValue, getWorkloadValueFromUiValue and getDefaultValue.
     */
    private static final XessQuality DEFAULT_VALUE = ULTRA_QUALITY;

    private final int index;
    private final String value;
    private final String folderValue;

    XessQuality(int index, String v, String folderValue) {
        this.index = index;
        value = v;
        this.folderValue = folderValue;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public String getFolderValue() { return folderValue; }

    /**
     * Matches the UI label exactly and case-sensitively; a null value throws NullPointerException
     * because equals is called on it.
     */
    public static XessQuality getQualityFromValue(final String value) {
        XessQuality quality = DEFAULT_VALUE;
        for (XessQuality xessQuality : XessQuality.values()) {
            if (value.equals(xessQuality.getValue())) {
                quality = xessQuality;
                break;
            }
        }

        return quality;
    }

    /**
     * Example: 4 is valid and 5 is not, since indexes run from 0 to 4.
     */
    public static boolean isValidValue(int value) {
        boolean valid = false;
        for (XessQuality xessQuality : XessQuality.values()) {
            if (value == xessQuality.index) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    /**
     * Joins UI labels in declaration order with commas and no spaces: Ultra
     * Performance,Performance,Balanced,Quality,Ultra Quality.
     */
    public static String getValuesString() {
        return String.join(
            ",",
            Arrays.asList(XessQuality.values())
                .stream()
                .map(xessQuality -> xessQuality.value)
                .collect(Collectors.toList())
        );
    }

    /**
     * Example: Balanced gives 2, while an unknown label gives 4, the default's index.
     */
    public static int getWorkloadValueFromUiValue(String uiValue) {
        int value = DEFAULT_VALUE.index;
        for (XessQuality xessQuality : XessQuality.values()) {
            if (uiValue.equals(xessQuality.value)) {
                value = xessQuality.index;
                break;
            }
        }

        return value;
    }

    /**
     * Example: 3 gives quality, while an index outside 0 to 4 gives performance.
     */
    public static String getFolderPathValueFromValue(int value) {
        String pathValue = PERFORMANCE.folderValue;
        for (XessQuality xessQuality : XessQuality.values()) {
            if (value == xessQuality.index) {
                pathValue = xessQuality.folderValue;
                break;
            }
        }

        return pathValue;
    }

    /**
     * An unmatched index returns Performance, not the default label.
     */
    public static String getUiValueFromWorkloadValue(int value) {
        XessQuality qualityValue = PERFORMANCE;
        for (XessQuality xessQuality : XessQuality.values()) {
            if (value == xessQuality.index) {
                qualityValue = xessQuality;
                break;
            }
        }

        return qualityValue.value;
    }

    public static int getDefaultValue() {
        return DEFAULT_VALUE.index;
    }
}
