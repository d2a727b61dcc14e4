package com.nornetec.arielle.model.device;

import com.nornetec.arielle.model.systeminfo.SystemInfo;

/**
 * The system information of a mobile result: the device and its live system data.
 */
public interface MobileSystemInfo {

    /**
     * Any section may be null when the source leaves it out.
     */
    DeviceClassifier getDeviceClassifier();

    DeviceIdentifier getDeviceIdentifier();

    DeviceOs getDeviceOs();

    SystemInfo getSystemData();
}
