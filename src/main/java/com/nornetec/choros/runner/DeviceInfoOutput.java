/*
 * Workload output of type DEVICE_INFO describing the device the workload ran on, filled from JSON
 * by Jackson through the setters. Every field is text, including the refresh rate, and starts as
 * "". A reader therefore gets "" for any value the workload left out, and extra JSON fields are
 * ignored.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The device (for example a headset) the workload ran on; fields the workload leaves out stay "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoOutput extends WorkloadOutput {
    /**
     * The "" default applies only to absent keys; an explicit JSON null goes through the setter
     * and leaves the field null.
     */
    private String api = "";
    private String name = "";
    /**
     * Kept as the string the workload sent; no unit or number format is imposed here.
     */
    private String refreshRate = "";
    private String modelNumber = "";
    private String manufacturerName = "";
    private String vendorId = "";
    private String firmwareVersion = "";

    public DeviceInfoOutput() {
        // The type is handed to WorkloadOutput here; no field of this class holds it.
        super(WorkloadOutputType.DEVICE_INFO);
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(String refreshRate) {
        this.refreshRate = refreshRate;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
