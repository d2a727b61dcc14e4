/*
 * Holds a mutable, cloneable description of one CPU. Name, core counts and stock and max clock
 * frequency have @JsonIgnore accessors, so Jackson leaves them out, while the other properties are
 * serialized. The per-core frequency array is copied on set, get and clone, so no caller shares
 * the stored array.
 */
package com.nornetec.arielle.model.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class CpuData implements Cloneable {

	/**
	 * Starts as "Unknown" rather than null, unlike the other String fields.
	 */
	private String name = "Unknown";
	private int logicalCoreCount = 0;
	private int physicalCoreCount = 0;
	private int stockClockFrequency = 0;
	private int maxClockFrequency = 0;

	/**
	 * This field, maxClockFrequency and maximumFrequencyHz are three separate values. Setting one
	 * does not change the others.
	 */
	private int maxClockFrequencyHz;
	private String model;
	private String subModel;
	private String architecture;
	/**
	 * Null until setCoreFrequenciesHz is called.
	 */
	private int coreFrequenciesHz[];
	private String revision;
	private int manufacturingProcessNm;
	private int minimumFrequencyHz;
	private int maximumFrequencyHz;
	private String scalingGovernor;
	private long loadPercentage;
	private double avgOfCoreFrequenciesMhz;

	public void setMaxClockFrequencyHz(int maxClockFrequencyHz) { this.maxClockFrequencyHz = maxClockFrequencyHz; }

	public int getMaxClockFrequencyHz() { return maxClockFrequencyHz; }

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setSubModel(String subModel) {
		this.subModel = subModel;
	}

	public String getSubModel() {
		return subModel;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setCoreFrequenciesHz(int[] cores) {
		// Stores a copy, so later changes to the caller's array do not show here. A null argument
		// throws NullPointerException.
		coreFrequenciesHz = Arrays.copyOf(cores, cores.length);
	}

	public void setCoreFrequency(int index, int value) {
		// Writes into the stored array in place. It throws NullPointerException if no array was
		// set yet, and ArrayIndexOutOfBoundsException for an index outside 0 to length-1.
		coreFrequenciesHz[index] = value;
	}

	public int[] getCoreFrequenciesHz() {
		// Keeps null as null; otherwise it returns a copy that the caller may change freely.
		if (coreFrequenciesHz == null) {
			return null;
		}
		return Arrays.copyOf(coreFrequenciesHz, coreFrequenciesHz.length);
	}

	public void setRevision(String cpuRevision) {
		this.revision = cpuRevision;
	}

	public String getRevision() {
		return revision;
	}

	public void setManufacturingProcessNm(int manufacturingProcessNm) {
		this.manufacturingProcessNm = manufacturingProcessNm;
	}

	public int getManufacturingProcessNm() {
		return manufacturingProcessNm;
	}

	public void setMinimumFrequencyHz(int minimumFrequencyHz) {
		this.minimumFrequencyHz = minimumFrequencyHz;
	}

	public int getMinimumFrequencyHz() {
		return minimumFrequencyHz;
	}

	public void setMaximumFrequencyHz(int maximumFrequencyHz) {
		this.maximumFrequencyHz = maximumFrequencyHz;
	}

	public int getMaximumFrequencyHz() {
		return maximumFrequencyHz;
	}

	public void setScalingGovernor(String scalingGovernor) {
		this.scalingGovernor = scalingGovernor;
	}

	public String getScalingGovernor() {
		return scalingGovernor;
	}

	public void setLoadPercentage(long loadPercentage) {
		this.loadPercentage = loadPercentage;
	}

	public long getLoadPercentage() {
		return loadPercentage;
	}

	public double getAvgOfCoreFrequenciesMhz() {
		return avgOfCoreFrequenciesMhz;
	}

	public void setAvgOfCoreFrequenciesMhz(double avgOfCoreFrequenciesMhz) {
		this.avgOfCoreFrequenciesMhz = avgOfCoreFrequenciesMhz;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override @Nonnull public CpuData clone()
	{
		// super.clone would share the array, so the array is cloned separately to keep the copy
		// independent.
		try {
			CpuData copy = (CpuData) super.clone();
			if (coreFrequenciesHz != null) {
				copy.coreFrequenciesHz = coreFrequenciesHz.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public CpuData() {

	}

	@JsonIgnore
	public int getMaxClockFrequency() {
		return maxClockFrequency;
	}

	@JsonIgnore
	public int getLogicalCoreCount() {
		return logicalCoreCount;
	}

	@JsonIgnore
	public String getName() {
		return name;
	}
	
	@JsonIgnore
	public void setLogicalCoreCount(int logicalCoreCount) {
		this.logicalCoreCount = logicalCoreCount;
	}
	
	@JsonIgnore
	public void setMaxClockFrequency(int maxClockFrequency) {
		this.maxClockFrequency = maxClockFrequency;
	}
	
	@JsonIgnore
	public void setName(String name) {
		this.name = name;
	}
	
	@JsonIgnore
	public void setPhysicalCoreCount(int physicalCoreCount) {
		this.physicalCoreCount = physicalCoreCount;
	}
	
	@JsonIgnore
	public void setStockClockFrequency(int stockClockFrequency) {
		this.stockClockFrequency = stockClockFrequency;
	}

	@JsonIgnore
	public int getPhysicalCoreCount() {
		return physicalCoreCount;
	}

	@JsonIgnore
	public int getStockClockFrequency() {
		return stockClockFrequency;
	}
}
