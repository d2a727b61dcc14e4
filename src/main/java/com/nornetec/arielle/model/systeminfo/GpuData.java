/*
 * Holds GPU vendor and renderer strings, mutable and cloneable, both null until set. A shallow
 * clone is a full copy, since both fields are immutable Strings.
 */
package com.nornetec.arielle.model.systeminfo;

import javax.annotation.Nonnull;

public class GpuData implements Cloneable {

	private String vendor;
	private String renderer;

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return vendor;
	}

	public void setRenderer(String renderer) {
		this.renderer = renderer;
	}

	public String getRenderer() {
		return renderer;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override @Nonnull public GpuData clone()
	{
		try {
			return (GpuData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
