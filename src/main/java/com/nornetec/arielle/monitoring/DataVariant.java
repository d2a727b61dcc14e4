/*
 * Lists the variants a series can carry, each with a display name and a stored name. findByName
 * maps a stored name back to its variant, and unmatched or null input gives RAW.
 */
package com.nornetec.arielle.monitoring;

public enum DataVariant
{
	RAW("Raw", ""),
	HIGH("High", "HIGH"),
	LOW("Low", "LOW"),
	AVERAGE("Average", "AVG");

	private final String uiName;
	private final String name;

	private DataVariant(String uiName, String name)
	{
		this.uiName = uiName;
		this.name = name;
	}

	public static DataVariant findByName(String name)
	{
		for (DataVariant dsType : values())
		{
			if (dsType.name.equals(name))
			{
				return dsType;
			}
		}
		return RAW;
	}

	public String getName()
	{
		return name;
	}

	public String getUiName()
	{
		return uiName;
	}
}
