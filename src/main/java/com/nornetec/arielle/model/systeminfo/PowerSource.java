/*
 * Tracks the current power source type and the highest type seen so far, ranked by Android id
 * through PowerSourceType.max. Both start as UNKNOWN, whose id of -100 ranks below every other
 * type. Its log messages appear under PowerSourceType's logger.
 */
package com.nornetec.arielle.model.systeminfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerSource
{
	private PowerSourceType type = PowerSourceType.UNKNOWN;
	private PowerSourceType maxDetectedType = PowerSourceType.UNKNOWN;

	private final static Logger log = LoggerFactory.getLogger(PowerSourceType.class);

	public void accumulate(PowerSource oldPowerSource)
	{
		PowerSourceType oldPowerSourceType = oldPowerSource.getMaxDetectedType();
		PowerSourceType newMax = PowerSourceType.max(oldPowerSourceType, PowerSourceType.max(maxDetectedType, type));
		if (newMax != oldPowerSourceType) {
			log.info("Max detected power source type changed from {} to {}", oldPowerSourceType, newMax);
		}
		maxDetectedType = newMax;
	}

	public void resetMaxDetectedType()
	{
		if (maxDetectedType != type) {
			log.info("Max detected power source type reset from {} to {}", maxDetectedType, type);
		}
		maxDetectedType = type;
	}

	public void setType(PowerSourceType powerSourceType)
	{
		type = powerSourceType;
	}

	public PowerSourceType getType()
	{
		return type;
	}

	public PowerSourceType getMaxDetectedType()
	{
		return maxDetectedType;
	}

	public void setMaxDetectedType(PowerSourceType maxDetectedPowerSource)
	{
		this.maxDetectedType = maxDetectedPowerSource;
	}

	@Override
	public String toString()
	{
		return "PowerSource{" +
				"type=" + type +
				", maxDetectedType=" + maxDetectedType +
				'}';
	}
}
