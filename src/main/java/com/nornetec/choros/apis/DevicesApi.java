/*
 * Spring component that receives the device list service by injection and declares no handlers of
 * its own.
 */
package com.nornetec.choros.apis;

import com.nornetec.sereia.service.DeviceListService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DevicesApi extends BaseApi {

    @Autowired
    private DeviceListService deviceListService;
}
