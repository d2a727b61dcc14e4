/*
 * Enumerates the sources that monitoring data comes from, each with a display name and a short
 * stored name. toString returns the stored name, which findByName maps back to its constant.
 */
package com.nornetec.arielle.monitoring;

public enum DataSourceType
{
	UNKNOWN("Unknown", ""),
	CPU_ID("CpuZ", "CPUID"),
	GPU_Z("GPU-Z", "GPUZ"),
	BENCHMARK("", "BM"),
	BATTERY("Battery", "Battery"),
	NV_API("Nvidia API", "NVAPI"),
	ADL_API("AMD_API", "ADL"),
	ROOT_COLLECTOR("SystemInfo", "RootCollector"),
	SYSFS("Linux Sysfs driver", "Sysfs");

	private final String uiName;
	private final String name;

	DataSourceType(String uiName, String name)
	{
		this.uiName = uiName;
		this.name = name;
	}

	/**
	 * Compares stored names only, not display names. An unmatched or null name gives UNKNOWN
	 * rather than null.
	 */
	public static DataSourceType findByName(String name)
	{
		for (DataSourceType dsType : values())
		{
			if (dsType.name.equals(name))
			{
				return dsType;
			}
		}
		return UNKNOWN;
	}

	public String getUiName()
	{
		return uiName;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
