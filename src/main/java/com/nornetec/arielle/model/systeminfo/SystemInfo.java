/*
 * Holds one snapshot of device state: timestamps, CPU and GPU lists, memory, OS, battery, power
 * source and thermal readings. isValid needs both timestamps to be positive, which
 * updateTimestamps or the setters provide, so a fresh instance is invalid. accumulate carries
 * state forward from the previous snapshot into this one. Setters store mutable copies of the
 * lists and getters return immutable copies. Memory, OS and power source are final and handed out
 * live, so callers change them in place.
 */
package com.nornetec.arielle.model.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class SystemInfo {

	/**
	 * When this SystemInfo was captured, in milliseconds (UTC time).
	 * This timestamp is accurate to the millisecond level.
	 */
	private long utcTimestampMs;

	/**
	 * When this SystemInfo was captured, in nanoseconds.
	 * The precision of this timing is determined by the operating system kernel.
	 * The timestamp should not be considered durable between application runs.
	 */
	private long relativeTimestampNs;

	private int cpuLogicalCoreCount = 0;
	private int cpuPhysicalCoreCount = 0;
	/**
	 * An empty immutable list until setCpus replaces it with an ArrayList copy.
	 */
	private List<CpuData> cpus = ImmutableList.of();

	private List<GpuData> gpus = ImmutableList.of();
	private final MemoryData memory = new MemoryData();
	private final SoftwareData os = new SoftwareData();

	/**
	 * Not final, unlike its neighbours, because setBattery can replace it.
	 */
	private BatteryData battery = new BatteryData();
	private final PowerSource powerSource = new PowerSource();

	private List<ThermalData> thermalData = ImmutableList.of();

	@SuppressWarnings("checkstyle:hiddenfield")
	public static SystemInfo getInvalidInstance() {
		return new SystemInfo();
	}

	public ImmutableList<CpuData> getCpus() {
		return ImmutableList.copyOf(cpus);
	}

	public void setCpus(List<CpuData> cpus) {
		// Copies the list; a null argument throws NullPointerException.
		this.cpus = new ArrayList<>(cpus);
	}

	public ImmutableList<GpuData> getGpus() {
		return ImmutableList.copyOf(gpus);
	}

	public void setGpus(List<GpuData> gpus) {
		this.gpus = new ArrayList<>(gpus);
	}

	public MemoryData getMemory() {
		// Returns the live object, not a copy. The same holds for getOs, getBattery and
		// getPowerSource.
		return memory;
	}

	public SoftwareData getOs() {
		return os;
	}

	public BatteryData getBattery() {
		return battery;
	}

	public PowerSource getPowerSource() {
		return powerSource;
	}

	public ImmutableList<ThermalData> getThermalData() {
		return ImmutableList.copyOf(thermalData);
	}

	public void setThermalData(List<ThermalData> thermalData) {
		this.thermalData = new ArrayList<>(thermalData);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("utcTimestampMs", utcTimestampMs)
				.add("relativeTimestampNs", relativeTimestampNs)
				.add("cpus", cpus)
				.add("gpus", gpus)
				.add("memory", memory)
				.add("os", os)
				.add("battery", battery)
				.add("powerSource", powerSource)
				.add("thermalData", thermalData)
				.toString();
	}

	/**
	 * Sets battery data.
	 *
	 * @param battery Battery data
	 */
	public void setBattery(BatteryData battery) {
		// A null battery throws NullPointerException instead of being stored.
		Preconditions.checkNotNull(battery);
		this.battery = battery;
	}

	public long getUtcTimestampMs() {
		return utcTimestampMs;
	}

	public void setUtcTimestampMs(long utcTimestampMs) {
		this.utcTimestampMs = utcTimestampMs;
	}

	public long getRelativeTimestampNs() {
		return relativeTimestampNs;
	}

	public void setRelativeTimestampNs(long relativeTimestampNs) {
		this.relativeTimestampNs = relativeTimestampNs;
	}

	@JsonIgnore
	public void updateTimestamps() {
		// Takes wall-clock milliseconds and the JVM's monotonic nanoseconds. The nanosecond value
		// only has meaning relative to other readings taken in the same run.
		utcTimestampMs = System.currentTimeMillis();
		relativeTimestampNs = System.nanoTime();
	}

	/**
	 *
	 * @return true if SystemInfo is valid for logging
	 */
	@JsonIgnore
	public boolean isValid() {
		// Example: a fresh instance has both values at 0, giving false. After updateTimestamps
		// both are normally positive.
		return utcTimestampMs > 0 && relativeTimestampNs > 0;
	}

	public void accumulate(SystemInfo oldSystemInfo)
	{
		// Uses this snapshot's relativeTimestampNs as the time of a level change, so timestamps
		// must be set before this call. oldSystemInfo must not be null.
		battery.accumulate(oldSystemInfo.getBattery(), relativeTimestampNs);
		powerSource.accumulate(oldSystemInfo.getPowerSource());
	}
	
	
	public SystemInfo() {
		
	}


	@JsonIgnore
	public int getCpuLogicalCoreCount() {
		return cpuLogicalCoreCount;
	}


	@JsonIgnore
	public int getCpuPhysicalCoreCount() {
		return cpuPhysicalCoreCount;
	}
	
	@JsonIgnore
	public CpuData getPrimaryCpu() {
		// An empty list gives a new default CpuData that is not stored, so changes to it are lost.
		// Otherwise the stored first element itself is returned.
		if (cpus.size() == 0)
			return new CpuData();
		else
			return cpus.get(0);
	}

	public void setCpuPhysicalCoreCount(int cpuPhysicalCoreCount) {
		this.cpuPhysicalCoreCount = cpuPhysicalCoreCount;
	}

	public void setCpuLogicalCoreCount(int cpuLogicalCoreCount) {
		this.cpuLogicalCoreCount = cpuLogicalCoreCount;
	}
}
