/*
 * Spring application event that tags its source object with one of three benchmark lifecycle
 * stages: started, initialisation completed, or completed.
 */
package com.nornetec.choros.events;

import org.springframework.context.ApplicationEvent;

public class BenchmarkRunEvent extends ApplicationEvent {
	public enum BenchmarkEventType {
		BENCHMARK_STARTED, BENCHMARK_INIT_COMPLETED, BENCHMARK_COMPLETED
	}

	private BenchmarkEventType eventType;

	public BenchmarkRunEvent(Object source, BenchmarkEventType eventType) {
		super(source);
		this.eventType = eventType;
	}

	public BenchmarkEventType getEventType() {
		return eventType;
	}
}
