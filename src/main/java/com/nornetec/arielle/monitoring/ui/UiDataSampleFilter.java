/*
 * Walks every sample of the monitoring data in order and reports the ones inside kept windows to a
 * delegate, each with its run time minus any contracted gaps. A window opens on a start event that
 * matches the workloads and sets, and closes on a matching end event. EventTypesKeep further
 * limits which events' samples count. The keep flag, the total contracted time and the time the
 * last window closed carry over from sample to sample.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiDataSampleFilter {
	private static final Logger logger = LoggerFactory.getLogger(UiDataSampleFilter.class);

	public final MonitoringData data;
	public final UiDataParameters parameters;

	public UiDataSampleFilter(UiDataParameters parameters, MonitoringData data) {
		this.parameters = parameters;
		this.data = data;
	}

	public void filter(final UiDataSampleDelegate output) {
		// Must be present whenever there are samples, since every sample reads its time from it.
		Series runTimeSeries = data.getSeriesMap().get(RunTimeSeriesKey.INSTANCE);
		Series eventSeries = data.getSeriesMap().get(EventSeriesKey.INSTANCE);
		
		// With no start event type, samples are kept from the first one until an end event closes
		// the window.
		boolean keep = parameters.EventTypeKeepStart == null;
		
		int sampleCount = data.getSampleCount();
		
		double contractedTime = 0.0;
		// Starts at 0, so with contraction on, the gap before the first window is measured from
		// time 0.
		double lastKeepEndTime = 0.0; //latest keep end time 
		
		logger.trace("filtering {} samples", sampleCount);
		
		for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
			// Samples without an event series or event string are treated as EMPTY_EVENT.
			Event monitoringEvent = Event.EMPTY_EVENT;
			double time = runTimeSeries.getDoubleValue(sampleIndex);
			
			//get and filter by event
			if (eventSeries != null) {
				String eventString = eventSeries.getValue(sampleIndex);
				if (eventString != null) {
					monitoringEvent = new Event(eventString);
				}
			}
			
			//if start events and workloads and if requested include in time calculation
			if (parameters.EventTypeKeepStart != null && parameters.EventTypeKeepStart == monitoringEvent.getType() && matchWorkloadAndSet(monitoringEvent)) {
				// A NaN time skips contraction for this start, so it never makes the total NaN.
				if (parameters.contractSkippedTime && !Double.isNaN(time) && !Double.isNaN(lastKeepEndTime)) {
					// Example: last window ended at 10, this start is at 25, minContractTime is 5,
					// so skippedTime 15 becomes 10, leaving 5 seconds of gap visible. A gap of 3
					// is below the minimum and contracts nothing.
					double skippedTime = time - lastKeepEndTime;
					if (skippedTime > parameters.minContractTime) {
						skippedTime -= parameters.minContractTime;
					} else if (skippedTime < parameters.minContractTime) {
						skippedTime = 0.0;
					}					
					contractedTime += skippedTime;
				}
				
				logger.trace("starting collection of samples");
				// The start sample itself is emitted below if its event type passes
				// EventTypesKeep.
				keep = true;
			}
			
			// A null EventTypesKeep lets every sample through; otherwise an unlisted event type is
			// neither emitted nor able to close the window.
			if (parameters.EventTypesKeep == null || parameters.EventTypesKeep.contains(monitoringEvent.getType())) {
				// if we're currently keeping samples, include this one in result
				if (keep && !Double.isNaN(time)) {
					// Example: time 30 with 10 seconds already contracted is reported as 20.
					double runTimeSeconds = time - contractedTime;
					boolean keepGoing = output.sample(sampleIndex, runTimeSeconds);
					if (!keepGoing) return;
				}

				// End result collection if we meet end event and workload
				if (parameters.EventTypeKeepEnd != null && parameters.EventTypeKeepEnd == monitoringEvent.getType() && matchWorkloadAndSet(monitoringEvent)) {
					logger.trace("stopping collection of samples");
					keep = false;
					// The end sample was emitted just above, so windows include both their start
					// and their end sample; this time is the base for the next gap.
					lastKeepEndTime = time;
				}
			}	
		}
	}

	/**
	 * A null or empty workload or set list accepts any event for that check.
	 */
	private boolean matchWorkloadAndSet(Event monitoringEvent) {
		boolean workloadOk = parameters.Workloads == null || parameters.Workloads.size() == 0 || parameters.Workloads.contains(monitoringEvent.getWorkloadType());

		boolean workloadSetOk = parameters.WorkloadSets == null || parameters.WorkloadSets.size() == 0 || parameters.WorkloadSets.contains(monitoringEvent.getWorkloadSet());

		return workloadOk && workloadSetOk;
	}

	public interface UiDataSampleDelegate {
		boolean sample(int sampleIndex, double timeSeconds);
	}
}
