/*
 * Plain bean holding two strings that describe a kind of device, bound from JSON by Jackson
 * through its setters; unknown JSON properties are skipped instead of causing an error.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What kind of device a mobile result comes from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceClassifier {
    private String deviceType;
    private String formFactor;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFormFactor() {
        return formFactor;
    }

    public void setFormFactor(String formFactor) {
        this.formFactor = formFactor;
    }
}
