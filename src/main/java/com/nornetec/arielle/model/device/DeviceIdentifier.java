/*
 * Plain bean for a device's maker, model and name, filled by Jackson through its setters. With
 * ignoreUnknown set, extra JSON fields are dropped, and any of the three missing from the input
 * stays null.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Who made the device and which model it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceIdentifier {
    private String manufacturer;
    private String model;
    private String name;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
