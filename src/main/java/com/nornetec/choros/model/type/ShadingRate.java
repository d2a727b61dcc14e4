/*
 * Two shading rates, each carrying a display label, an id for lookup and a setting value.
 */
package com.nornetec.choros.model.type;

public enum ShadingRate {

	TWO_TIMES_TWO("2 x 2", "two_times_two", "lower"),
	FOUR_TIMES_FOUR("4 x 4", "four_times_four", "higher");



	private final String uiText;
	private final String id;
	private final String settingValue;

	ShadingRate(String uiText, String id, String settingValue) {
		this.uiText = uiText;
		this.id = id;
		this.settingValue = settingValue;
	}

	public String getUiText() {
		return uiText;
	}

	public String getId() {
		return id;
	}

	public String getSettingValue() { return settingValue; }

	/**
	 * Scans the constants for a matching id, so "four_times_four" gives FOUR_TIMES_FOUR; an
	 * unknown or null id returns null.
	 */
	public static ShadingRate getById(String id) {
		ShadingRate shadingRate = null;
		for (ShadingRate sr : ShadingRate.values()) {
			if (sr.getId().equals(id)) {
				shadingRate = sr;
				break;
			}
		}
		return shadingRate;
	}
}
