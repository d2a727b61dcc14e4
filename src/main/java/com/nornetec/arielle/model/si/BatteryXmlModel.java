/*
 * Immutable holder for one battery's readings, each kept as a string exactly as passed in, with no
 * parsing or unit conversion. Values are set once through the constructor and read back through
 * getters. toString builds a labelled dump with Guava's toStringHelper for logging.
 */
package com.nornetec.arielle.model.si;

import com.google.common.base.Objects;

public class BatteryXmlModel {
    private final String caption;
    private final String fullChargedCapacity;
    private final String chemistry;
    private final String designedCapacity;
    private final String deviceName;
    private final String manufactureName;
    private final String uniqueId;
    private final String remainingCapacity;
    private final String voltage;
    private final String designVoltage;
    private final String cycleCount;

    /**
     * All arguments are positional strings, so swapping two of them still compiles and silently
     * mislabels data. The order also differs from the field order: the design voltage comes
     * second, before fullChargedCapacity, while its field is declared near the end.
     */
    public BatteryXmlModel(String caption, String designedVoltage, String fullChargedCapacity, String chemistry, String designedCapacity, String deviceName,
                           String manufactureName, String uniqueId, String remainingCapacity,
                           String voltage, String cycleCount) {
        this.caption = caption;
        this.fullChargedCapacity = fullChargedCapacity;
        this.chemistry = chemistry;
        this.designedCapacity = designedCapacity;
        this.deviceName = deviceName;
        this.manufactureName = manufactureName;
        this.uniqueId = uniqueId;
        this.remainingCapacity = remainingCapacity;
        this.voltage = voltage;
        this.designVoltage = designedVoltage;
        this.cycleCount = cycleCount;
    }

    public String getCaption() {
        return caption;
    }

    public String getFullChargedCapacity() {
        return fullChargedCapacity;
    }

    public String getChemistry() {
        return chemistry;
    }

    public String getDesignedCapacity() {
        return designedCapacity;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getRemainingCapacity() {
        return remainingCapacity;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getCycleCount() {
        return cycleCount;
    }

    @Override
    public String toString() {
        // toStringHelper renders the fields as BatteryXmlModel{caption=...,
        // fullChargedCapacity=..., ...} in the order they are added, and a null field prints as
        // null rather than being skipped.
        return Objects.toStringHelper(this)
                          .add("caption", caption)
                          .add("fullChargedCapacity", fullChargedCapacity)
                          .add("chemistry", chemistry)
                          .add("designedCapacity", designedCapacity)
                          .add("deviceName", deviceName)
                          .add("manufactureName", manufactureName)
                          .add("uniqueId", uniqueId)
                          .add("remainingCapacity", remainingCapacity)
                          .add("voltage", voltage)
                          .add("cycleCount", cycleCount)
                          .toString();
    }
}
