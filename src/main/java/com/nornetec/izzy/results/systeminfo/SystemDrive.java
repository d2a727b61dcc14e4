/*
 * Immutable holder for the system drive's letter, model and capacity, with the capacity value and
 * its unit kept as separate strings; SystemInfo carries one through getSystemDrive and
 * setSystemDrive.
 */
package com.nornetec.izzy.results.systeminfo;

public class SystemDrive {
    public SystemDrive(String driveLetter, String model, String capacity, String capacityUnit) {
        this.driveLetter = driveLetter;
        this.model = model;
        this.capacity = capacity;
        this.capacityUnit = capacityUnit;
    }

    public String getDriveLetter() {
        return driveLetter;
    }

    public String getModel() {
        return model;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getCapacityUnit() {
        return capacityUnit;
    }

    private final String driveLetter;
    private final String model;
    private final String capacity;
    private final String capacityUnit;
}
