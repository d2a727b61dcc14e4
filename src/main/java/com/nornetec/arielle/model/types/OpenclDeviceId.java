package com.nornetec.arielle.model.types;

import com.google.common.base.Objects;

/**
 * The id of the OpenCL device a workload ran on, as the workload's output names it.
 */
public final class OpenclDeviceId {
    private final String deviceId;

    public OpenclDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Objects.equal makes two ids that are both null equal; hashCode accepts a null id too,
        // and toString then returns null.
        return Objects.equal(deviceId, ((OpenclDeviceId) o).deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId);
    }

    @Override
    public String toString() {
        return deviceId;
    }
}
