/*
 * Records event names with their start times in two parallel lists; exceeding the cap in
 * forceDataAmount drops every event instead of sampling.
 */
package com.nornetec.choros.resultdb;

import java.util.ArrayList;
import java.util.List;

public class EventChartData {
	
	private List<String> event = new ArrayList<>();
	private List<Double> time = new ArrayList<>();

	
	public void addStartPoint(double time, String event) {
		this.time.add(time);
		this.event.add(event);
	}
	
	public List<String> getEvent() {
		return event;
	}

	public List<Double> getTime() {
		return time;
	}
	
	public void forceDataAmount(int dataAmount) {
		if (time.size() > dataAmount) {
			time.clear();
			event.clear();
		}
	}
}
