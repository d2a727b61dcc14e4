/*
 * Keeps two separate immutable device lists, one for OpenCL 1.1 and one for OpenCL 1.2. Adding a
 * device rebuilds the matching list with the new device at the front, and setters replace a list
 * wholesale. Equality and hashing cover both lists in order.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

public class OpenCLDeviceInfo {

	/**
	 * Lists start empty rather than null, so the adders and toString work before any setter is
	 * called.
	 */
	private ImmutableList<OpenCLDevice> openCL11Devices = ImmutableList.of();
	private ImmutableList<OpenCLDevice> openCL12Devices = ImmutableList.of();

	public ImmutableList<OpenCLDevice> getOpenCL11Devices() {
		return openCL11Devices;
	}

	public ImmutableList<OpenCLDevice> getOpenCL12Devices() {
		return openCL12Devices;
	}

	public void setOpenCL11Devices(ImmutableList<OpenCLDevice> devices) {
		this.openCL11Devices = devices;
	}

	public void setOpenCL12Devices(ImmutableList<OpenCLDevice> devices) {
		this.openCL12Devices = devices;
	}

	/**
	 * ImmutableList cannot change, so a new list is built with the new device first and the old
	 * ones after; adding A and then B gives [B, A]. Guava's builder throws NullPointerException
	 * for a null device.
	 */
	public void addOpenCL11Device(OpenCLDevice openCLDevice) {
		ImmutableList.Builder<OpenCLDevice> builder = ImmutableList.builder();
		builder.add(openCLDevice);
		builder.addAll(getOpenCL11Devices());
		setOpenCL11Devices(builder.build());
	}

	public void addOpenCL12Device(OpenCLDevice openCLDevice) {
		ImmutableList.Builder<OpenCLDevice> builder = ImmutableList.builder();
		builder.add(openCLDevice);
		builder.addAll(getOpenCL12Devices());
		setOpenCL12Devices(builder.build());
	}

	/**
	 * Prints what StringUtils.countOrNull returns for each list, not the devices themselves.
	 */
	@Override
	public String toString() {
		return "OpenCLDeviceInfo [openCL11Devices=" + StringUtils.countOrNull(openCL11Devices) + ", openCL12Devices="
				+ StringUtils.countOrNull(openCL12Devices) + "]";
	}

	/**
	 * Both lists are compared element by element in order, so the same devices added in a
	 * different order make the objects unequal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((openCL11Devices == null) ? 0 : openCL11Devices.hashCode());
		result = prime * result + ((openCL12Devices == null) ? 0 : openCL12Devices.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OpenCLDeviceInfo other = (OpenCLDeviceInfo) obj;
		if (openCL11Devices == null) {
			if (other.openCL11Devices != null)
				return false;
		} else if (!openCL11Devices.equals(other.openCL11Devices))
			return false;
		if (openCL12Devices == null) {
			if (other.openCL12Devices != null)
				return false;
		} else if (!openCL12Devices.equals(other.openCL12Devices))
			return false;
		return true;
	}

}
