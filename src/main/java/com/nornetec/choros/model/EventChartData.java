/*
 * Collects EventOutput entries in insertion order. getEvents returns the live list itself, so
 * changes a caller makes to that list are visible here.
 */
package com.nornetec.choros.model;

import com.nornetec.choros.runner.EventOutput;

import java.util.ArrayList;
import java.util.List;

public class EventChartData {
	private List<EventOutput> eventOutputs = new ArrayList<>();

	public void addEvent(EventOutput eventOutput) {
		eventOutputs.add(eventOutput);
	}

	public List<EventOutput> getEvents() {
		return eventOutputs;
	}
}
