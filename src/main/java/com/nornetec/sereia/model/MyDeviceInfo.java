/*
 * Immutable set of device identity values: brand, model, device, manufacturer, CPU model, OS
 * version and a Dimension, all set once through a constructor and read through getters.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MyDeviceInfo {
	private final String brand;
	private final String model;
	private final String device;
	private final String manufacturer;
	private final String cpuModel;
	private final String osVersion;
	private final Dimension dimension;

	/**
	 * Every other constructor delegates here; dimension comes before osVersion in the parameter
	 * order.
	 */
	public MyDeviceInfo(String brand, String model, String device, String manufacturer, String cpuModel, 
						Dimension dimension, String osVersion) {
		this.brand = brand;
		this.model = model;
		this.device = device;
		this.manufacturer = manufacturer;
        this.cpuModel = cpuModel;
        this.dimension = dimension;
		this.osVersion = osVersion;
	}

	/**
	 * Omitting the CPU model stores an empty string, not null.
	 */
	public MyDeviceInfo(String brand, String model, String device, String manufacturer, Dimension dimension, 
						String osVersion) {
		this(brand, model, device, manufacturer, "", dimension, osVersion);
	}

	/**
	 * Omitting the OS version stores null, unlike the CPU model's empty-string default, so callers
	 * of getOsVersion must handle null.
	 */
	public MyDeviceInfo(String brand, String model, String device, String manufacturer, String cpuModel, Dimension dimension) {
		this(brand, model, device, manufacturer, cpuModel, dimension, null);
	}

	public MyDeviceInfo(String brand, String model, String device, String manufacturer, Dimension dimension) {
		this(brand, model, device, manufacturer, "", dimension, null);
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getDevice() {
		return device;
	}

	public String getManufacturer() {
		return manufacturer;
	}

    public Dimension getDimension() {
        return dimension;
    }

    public String getOsVersion() { return osVersion; }

    public String getCpuModel() {
        return cpuModel;
    }
}
