/*
 * Holds a memory summary: slot counts, timing values, an optional MemoryType and a list of
 * per-module MemoryDevice entries. For JSON, the raw MemoryType is hidden and its name is written
 * under "type" by getUiType. The device list is an immutable Guava list. addMemoryDevice replaces
 * it with a new copy on each call, so a list already returned by getMemoryDevices keeps its old
 * contents.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.si.MemoryType;
import com.nornetec.arielle.model.util.ODataIgnore;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

public class Memory {
    private int slotCount;
    private int slotsInUse;
    private int slotMap;
    private int moduleMaxSize;
    private MemoryType type;
    private int totalSizeMb;
    private int clockFrequencyMhz;
    private double casLatency;
    private int rasToCasDelay;
    private int rasPercharge;
    private int tras;
    private int trc;
    private int commandRate;

    /**
     * Starts as an empty list rather than null, so addMemoryDevice and serialisation work before
     * any setter has been called.
     */
    private ImmutableList<MemoryDevice> memoryDevices = ImmutableList.of();

    public int getSlotCount() {
        return slotCount;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    public int getSlotsInUse() {
        return slotsInUse;
    }

    public void setSlotsInUse(int slotsInUse) {
        this.slotsInUse = slotsInUse;
    }

    public int getSlotMap() {
        return slotMap;
    }

    public void setSlotMap(int slotMap) {
        this.slotMap = slotMap;
    }

    public int getModuleMaxSize() {
        return moduleMaxSize;
    }

    public void setModuleMaxSize(int moduleMaxSize) {
        this.moduleMaxSize = moduleMaxSize;
    }

    /**
     * Kept out of JSON; getUiType writes the "type" property in its place.
     */
    @JsonIgnore
    public MemoryType getType() {
        return this.type;
    }

    /**
     * Writes the type by name, or the empty string when no type has been set, so the "type"
     * property is never null.
     */
    @JsonProperty("type")
    public String getUiType() {
        return this.type != null ? this.type.getName() : "";
    }

    public void setType(MemoryType type) {
        this.type = type;
    }

    public int getTotalSizeMb() {
        return totalSizeMb;
    }

    public void setTotalSizeMb(int totalSizeMb) {
        this.totalSizeMb = totalSizeMb;
    }

    public int getClockFrequencyMhz() {
        return clockFrequencyMhz;
    }

    public void setClockFrequencyMhz(int clockFrequencyMhz) {
        this.clockFrequencyMhz = clockFrequencyMhz;
    }

    public double getCasLatency() {
        return casLatency;
    }

    public void setCasLatency(double casLatency) {
        this.casLatency = casLatency;
    }

    public int getRasToCasDelay() {
        return rasToCasDelay;
    }

    public void setRasToCasDelay(int rasToCasDelay) {
        this.rasToCasDelay = rasToCasDelay;
    }

    public int getRasPercharge() {
        return rasPercharge;
    }

    public void setRasPercharge(int rasPercharge) {
        this.rasPercharge = rasPercharge;
    }

    public int getTras() {
        return tras;
    }

    public void setTras(int tras) {
        this.tras = tras;
    }

    public int getTrc() {
        return trc;
    }

    public void setTrc(int trc) {
        this.trc = trc;
    }

    public int getCommandRate() {
        return commandRate;
    }

    public void setCommandRate(int commandRate) {
        this.commandRate = commandRate;
    }

    @ODataIgnore
    public ImmutableList<MemoryDevice> getMemoryDevices() {
        return memoryDevices;
    }

    /**
     * The list passed in becomes the stored list; addMemoryDevice needs it to be non-null, because
     * the builder's addAll throws NullPointerException on null.
     */
    public void setMemoryDevices(ImmutableList<MemoryDevice> memoryDevices) {
        this.memoryDevices = memoryDevices;
    }

    /**
     * Copies every existing entry into a fresh builder and appends the new device, so each call
     * costs time linear in the list size. The Guava builder throws NullPointerException for a null
     * device.
     */
    public void addMemoryDevice(MemoryDevice memoryDevice) {
        ImmutableList.Builder<MemoryDevice> sets = ImmutableList.builder();
        sets.addAll(memoryDevices);
        sets.add(memoryDevice);
        this.memoryDevices = sets.build();
    }

    /**
     * The speed after "@" is clock frequency times command rate. For example, 8192 MB, 2 of 4
     * slots, 1600 MHz and command rate 2 give "8192MB slots 2/4 @ 3200 Mhz". A command rate of 0
     * prints 0.
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%dMB slots %d/%d @ %s Mhz", getTotalSizeMb(), getSlotsInUse(),
                getSlotCount(), getClockFrequencyMhz() * getCommandRate());
    }
}
