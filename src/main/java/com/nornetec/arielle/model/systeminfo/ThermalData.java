/*
 * Holds an immutable sensor type and temperature pair. The temperature is a boxed Double, so it
 * may be null.
 */
package com.nornetec.arielle.model.systeminfo;

import com.google.common.base.Objects;

public class ThermalData {
	private final String type;
	private final Double temperature;

	public ThermalData(String type, Double temperature) {
		this.type = type;
		this.temperature = temperature;
	}

	public String getType() {
		return type;
	}

	public Double getTemperature() {
		return temperature;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("type", type)
				.add("temperature", temperature)
				.toString();
	}
}
