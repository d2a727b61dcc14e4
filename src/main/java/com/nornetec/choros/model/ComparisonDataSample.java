/*
 * One point of a comparison series, holding a time and a frame rate and optionally a clock and a
 * temperature. The two-argument constructor leaves clock and temperature null, and the boxed
 * Doubles let such missing readings stay null instead of 0.
 */
package com.nornetec.choros.model;

public class ComparisonDataSample {
	private Double time;
	private Double fps;
	private Double clock;
	private Double temperature;

	public ComparisonDataSample(Double time, Double fps) {
		this.time = time;
		this.fps = fps;
	}

	public ComparisonDataSample(Double time, Double fps, Double clock, Double temperature) {
		this.time = time;
		this.fps = fps;
		this.clock = clock;
		this.temperature = temperature;
	}

	public Double getTime() {
		return this.time;
	}

	public Double getFps() {
		return this.fps;
	}

	public Double getClock() {
		return this.clock;
	}

	public Double getTemperature() {
		return this.temperature;
	}
}
