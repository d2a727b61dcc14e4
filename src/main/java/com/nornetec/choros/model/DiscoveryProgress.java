/*
 * Immutable progress report with a speed in kbps, a completed percentage and an integer estimated
 * time, all fixed at construction and exposed only through getters.
 */
package com.nornetec.choros.model;

public class DiscoveryProgress {
	private final double speedKbps;
	private final int completedPercentage;
	private final int estimatedTime;

	public DiscoveryProgress(double speedKbps, int completedPercentage, int estimatedTime) {
		super();
		this.speedKbps = speedKbps;
		this.completedPercentage = completedPercentage;
		this.estimatedTime = estimatedTime;
	}

	public double getSpeedKbps() {
		return speedKbps;
	}

	public int getCompletedPercentage() {
		return completedPercentage;
	}

	public int getEstimatedTime() {
		return estimatedTime;
	}
}
