package com.nornetec.arielle.model.systeminfo;

public enum PowerSourceType {
	UNKNOWN(-100),
	BATTERY(0), //android.os.BatteryManager.BATTERY_PLUGGED_*; using the same ids makes conversion trivial!
	PLUGGED_AC(1),
	PLUGGED_USB(2),
	PLUGGED_WIRELESS(4);

	private final int androidId;

	PowerSourceType(int id) {
		this.androidId = id;
	}

	/**
	 * Unknown ids map to BATTERY, not UNKNOWN; UNKNOWN is returned only for -100.
	 */
	public static PowerSourceType fromAndroidPluggedId(int androidId) {
		for (PowerSourceType powerSource : PowerSourceType.values()) {
			if (powerSource.androidId == androidId) {
				return powerSource;
			}
		}
		return BATTERY;
	}

	public int getAndroidId() {
		return androidId;
	}

	/**
	 * Get the bigger valued source choice
	 * 
	 * @param ps1 A power source choice
	 * @param ps2 Another power source choice
	 * @return Bigger choice (by android id). If either one is null, returns the other one. If both are null, returns null
	 */
	public static PowerSourceType max ( PowerSourceType ps1, PowerSourceType ps2 ) {
		if (ps1 == null ) {
			return ps2;
		} else if ( ps2 == null ) {
			return ps1;
		} else if ( ps1.getAndroidId() > ps2.getAndroidId() ) {
			return ps1;
		}
		return ps2;
	}
	
	
	/**
	 * True for AC, USB and wireless (ids above 0). It is false for BATTERY and UNKNOWN.
	 */
	public boolean isPlugged() {
		return getAndroidId() > PowerSourceType.BATTERY.getAndroidId() ; 
	}
	
}
