package com.nornetec.arielle.model.types;

/**
 * Root type for all OpenCL WS types.
 *
 */
public interface WorkloadSetTypeOpenCl extends WorkloadSetType {

    /**
     * Device id for the OpenCL test, or "off" when the device test is disabled.
     */
    String getOpenClDeviceId();

    String getOpenClRequiredVersion();

}
