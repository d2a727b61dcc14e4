/*
 * Stores a single CPU clock speed in hertz as an int.
 */
package com.nornetec.arielle.model.systeminfo;

public class CpuCore
{
	private int clockSpeedHz;

	public void setClockSpeedHz(int clockSpeedHz)
	{
		this.clockSpeedHz = clockSpeedHz;
	}

	public int getClockSpeedHz()
	{
		return clockSpeedHz;
	}

}
