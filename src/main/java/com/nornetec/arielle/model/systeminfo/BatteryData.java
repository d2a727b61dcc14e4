/*
 * Holds one mutable, cloneable snapshot of battery readings. accumulate compares this snapshot
 * with the previous one and stamps the time at which the level was seen to change.
 */
package com.nornetec.arielle.model.systeminfo;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryData implements Cloneable {

	private final static Logger logger = LoggerFactory.getLogger(BatteryData.class);
	private boolean present;
	private int level;
	private int voltage;
	private String health = "";
	private String status = "";	
	private int temperature;
	private int scale;
	/**
	 * Set only by accumulate and stays 0 until a change is seen. There is no setter, but clone
	 * copies it, and toString leaves it out.
	 */
	private long batteryLevelChangeSystemNanos;

	public void setPresent(boolean present) {
		this.present = present;
	}

	public long getBatteryLevelChangeSystemNanos()
	{
		return batteryLevelChangeSystemNanos;
	}


	public boolean isPresent() {
		return present;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getHealth() {
		return health;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}

	@Override
	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Nonnull public BatteryData clone() {
		try {
			return (BatteryData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "BatteryData{" +
				"present=" + present +
				", level=" + level +
				", voltage=" + voltage +
				", health='" + health + '\'' +
				", status='" + status + '\'' +
				", temperature=" + temperature +
				", scale=" + scale +
				'}';
	}

	public void accumulate(BatteryData oldBatteryData, long nanoTime)
	{
		if (level == 0) {
			level = oldBatteryData.level;
		}
		if (level != oldBatteryData.getLevel() ) {
			batteryLevelChangeSystemNanos = nanoTime;
			logger.info("battery level changed from {} to {} at {}ns", oldBatteryData.getLevel(), level, batteryLevelChangeSystemNanos);
		}
	}
}
