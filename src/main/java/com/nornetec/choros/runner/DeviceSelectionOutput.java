/*
 * Workload output of type DEVICE_SELECTION naming one device the workload chose, in whichever form
 * applies: a name with OpenCL flags, a numeric adapter id, a monitor id, or a device id with its
 * type. Jackson fills it through the setters and skips unknown fields; fields that are not sent
 * keep their defaults.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device the workload selected: an OpenCL device, an adapter (by LUID), a monitor, or a typed
 * device id such as RENDERING_ADAPTER, PRESENT_ADAPTER, PRESENT_DISPLAY or a storage output type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSelectionOutput extends WorkloadOutput {
    /**
     * Name, device id and device type default to "", but monitorId has no default, so readers see
     * null rather than "" when no monitor was sent.
     */
    private String name = "";
    /**
     * The two OpenCL flags are independent of each other; both default to false.
     */
    private boolean openCl11Device;
    private boolean openCl12Device;
    /**
     * A 64-bit long holds the adapter id; it stays 0 when the JSON has none.
     */
    private long adapterId;
    private String monitorId;
    private String deviceId = "";
    private String deviceType = "";

    public DeviceSelectionOutput() {
        // Sets the output type through WorkloadOutput; this class stores no type of its own.
        super(WorkloadOutputType.DEVICE_SELECTION);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpenCl11Device() {
        return openCl11Device;
    }

    public void setOpenCl11Device(boolean openCl11Device) {
        this.openCl11Device = openCl11Device;
    }

    public boolean isOpenCl12Device() {
        return openCl12Device;
    }

    public void setOpenCl12Device(boolean openCl12Device) {
        this.openCl12Device = openCl12Device;
    }

    public long getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(long adapterId) {
        this.adapterId = adapterId;
    }

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
