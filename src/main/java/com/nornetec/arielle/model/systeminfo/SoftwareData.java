/*
 * Holds OS version, kernel architecture and kernel version strings, mutable and cloneable. Each
 * starts as an empty string rather than null.
 */
package com.nornetec.arielle.model.systeminfo;

import javax.annotation.Nonnull;

public class SoftwareData implements Cloneable {

	private String osVersion = "";
	private String kernelArchitecture = "";
	private String kernelVersion = "";

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setKernelArchitecture(String kernelArchitecture) {
		this.kernelArchitecture = kernelArchitecture;
	}

	public String getKernelArchitecture() {
		return kernelArchitecture;
	}

	public void setKernelVersion(String kernelVersion) {
		this.kernelVersion = kernelVersion;
	}

	public String getKernelVersion() {
		return kernelVersion;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override @Nonnull public SoftwareData clone()
	{
		try {
			return (SoftwareData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
