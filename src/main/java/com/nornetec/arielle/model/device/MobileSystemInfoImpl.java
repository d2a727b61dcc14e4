/*
 * Jackson-bound holder that backs the read-only MobileSystemInfo view with four nested parts, each
 * set through its setter while JSON is read. Unknown properties at this level are ignored, and any
 * part missing from the input stays null, so callers of the getters must allow for null.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.systeminfo.SystemInfo;

/**
 * The mobile system information as read from a result's JSON file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileSystemInfoImpl implements MobileSystemInfo {
    /**
     * Null until Jackson or a caller sets it.
     */
    private DeviceClassifier deviceClassifier;
    private DeviceIdentifier deviceIdentifier;
    private DeviceOs deviceOs;
    private SystemInfo systemData;

    @Override
    public DeviceClassifier getDeviceClassifier() {
        return deviceClassifier;
    }

    public void setDeviceClassifier(DeviceClassifier deviceClassifier) {
        this.deviceClassifier = deviceClassifier;
    }

    @Override
    public DeviceIdentifier getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(DeviceIdentifier deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    @Override
    public DeviceOs getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(DeviceOs deviceOs) {
        this.deviceOs = deviceOs;
    }

    @Override
    public SystemInfo getSystemData() {
        return systemData;
    }

    public void setSystemData(SystemInfo systemData) {
        this.systemData = systemData;
    }
}
