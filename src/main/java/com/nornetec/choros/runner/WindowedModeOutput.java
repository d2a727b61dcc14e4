/*
 * Carries the windowed mode as raw text, tagged WINDOWED_MODE.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize
public class WindowedModeOutput extends WorkloadOutput
{
	private String windowedMode;

	public WindowedModeOutput()
	{
		super(WorkloadOutputType.WINDOWED_MODE);
	}

	public String getWindowedMode()
	{
		return windowedMode;
	}

	/**
	 * Only "true" in any letter case gives true; null, "yes" or "1" give false.
	 */
	public boolean getWindowOutputBooleanValue()
	{
		return Boolean.parseBoolean(windowedMode);
	}

	public void setWindowedMode(String windowedMode)
	{
		this.windowedMode = windowedMode;
	}
}
