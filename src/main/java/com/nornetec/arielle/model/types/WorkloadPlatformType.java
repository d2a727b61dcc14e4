/*
 * Maps platform strings to enum constants and back. The lookup scans constants in declaration
 * order and takes the first exact, case-sensitive match.
 */
package com.nornetec.arielle.model.types;

public enum WorkloadPlatformType {

    X86("x86"),
    X64("x64"),
    ARM("arm"),
    UNKNOWN("");

    private final String value;

    WorkloadPlatformType(final String value) {
        this.value = value;
    }

    /**
     * Any value that matches no constant, including null, yields UNKNOWN, so callers never get
     * null back.
     */
    public static WorkloadPlatformType findWorkloadPlatformTypeByValue(final String value) {
        WorkloadPlatformType workloadPlatformType = UNKNOWN;
        for (WorkloadPlatformType wpt : values()) {
            if (wpt.value.equals(value)) {
                workloadPlatformType = wpt;
                break;
            }
        }

        return workloadPlatformType;
    }

    public String getValue() {
        return value;
    }
}
