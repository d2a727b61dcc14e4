/*
 * Pairs list-wide metadata with the device entries for JSON mapping, ignoring unknown properties
 * on input.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListJson {

	private DeviceListMetadata deviceListMetadata = new DeviceListMetadata();
    private List<DeviceJson> devices = new ArrayList<>();

	public DeviceListJson() {
    }

	/**
	 * The device list is copied into a new ArrayList, so adding or removing devices on either
	 * object leaves the other alone, but the metadata and each DeviceJson are shared.
	 */
	public DeviceListJson(DeviceListJson deviceListJson) {
		this.deviceListMetadata = deviceListJson.deviceListMetadata;
		this.devices = new ArrayList<>(deviceListJson.devices);
	}

	@JsonIgnore
	public DeviceJson getDevice(int id) {
		for (DeviceJson device : devices) {
			if (id == device.getId()) {
				return device;
			}
		}
		return null;
	}

	public DeviceListMetadata getDeviceListMetadata() {
		return deviceListMetadata;
	}

	public void setDeviceListMetadata(DeviceListMetadata deviceListMetadata) {
		this.deviceListMetadata = deviceListMetadata;
	}

	public List<DeviceJson> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceJson> devices) {
        this.devices = devices;
    }
}
