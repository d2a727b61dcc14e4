/*
 * Relates DLSS versions to display strings such as "DLSS 3". It provides a validity check, a
 * lookup that falls back to VERSION_1_0 when nothing matches, and a comma-joined list of every
 * display string.
 */
package com.nornetec.arielle.model.types;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum DlssVersion {
    VERSION_1_0("DLSS 1"),
    VERSION_2_1("DLSS 2"),
    VERSION_3("DLSS 3");

    private final String value;

    DlssVersion(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isValidValue(String value) {
        boolean valid = false;

        for(final DlssVersion dlssVersion : DlssVersion.values()) {
            // Unlike getVersionFromValue, a null value throws NullPointerException here.
            if (value.equals(dlssVersion.getValue())) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    public static DlssVersion getVersionFromValue(String value) {
        DlssVersion version = VERSION_1_0;

        for(final DlssVersion dlssVersion : DlssVersion.values()) {
            // The null guard makes a null value fall through to VERSION_1_0 rather than throw.
            if (value != null && value.equals(dlssVersion.getValue())) {
                version = dlssVersion;
                break;
            }
        }

        return version;
    }

    public static String getValuesString() {
        return String.join(",", Arrays.asList(values()).stream()
            .map(dlssVersion -> dlssVersion.value)
            .collect(Collectors.toList()));
    }
}
