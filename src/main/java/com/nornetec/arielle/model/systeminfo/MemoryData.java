/*
 * Holds total and available RAM in megabytes, mutable and cloneable, both 0 until set. The two
 * fields are independent, so nothing keeps available within total.
 */
package com.nornetec.arielle.model.systeminfo;

import javax.annotation.Nonnull;

public class MemoryData implements Cloneable {

	private int totalRamMB;
	private int availableRamMB;

	public void setTotalRamMB(int totalRamMB) {
		this.totalRamMB = totalRamMB;
	}

	public int getTotalRamMB() {
		return totalRamMB;
	}

	public void setAvailableRamMB(int availableRamMB) {
		this.availableRamMB = availableRamMB;
	}

	public int getAvailableRamMB() {
		return availableRamMB;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override @Nonnull public MemoryData clone()
	{
		try {
			return (MemoryData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
