/*
 * Full record of one workload run: metadata, start and end timestamps, progress events, outputs
 * and a final status, read from JSON with unknown fields ignored. Three shared instances stand for
 * runs with no real result, each given placeholder metadata ("unknown", "0.0") and an ERROR status
 * with its own message.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkloadRunResult {
	/**
	 * Each constant is one mutable object shared by every caller, so a setter called on it changes
	 * it for all later users.
	 */
	public static final WorkloadRunResult RUN_API_NOT_SUPPORTED = new WorkloadRunResult();
	public static final WorkloadRunResult OUTPUT_FORMAT_WAS_FAULTY = new WorkloadRunResult();
	public static final WorkloadRunResult NO_RESULT_PRODUCED = new WorkloadRunResult();

	static {
		// The static block runs once at class load, after the three fields above are created, so
		// the constants are filled before other classes can reach them.
		OUTPUT_FORMAT_WAS_FAULTY.setWorkload(new WorkloadMetadata("unknown", "0.0"));
		OUTPUT_FORMAT_WAS_FAULTY.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Invalid result format"));

		RUN_API_NOT_SUPPORTED.setWorkload(new WorkloadMetadata("unknown", "0.0"));
		RUN_API_NOT_SUPPORTED.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Run API not supported"));

		NO_RESULT_PRODUCED.setWorkload(new WorkloadMetadata("unknown", "0.0"));
		NO_RESULT_PRODUCED.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "No result produced"));
	}

	private WorkloadMetadata workload;
    private WorkloadTimestamp startTime;
    /**
     * Both lists start as empty ImmutableLists, so they can be iterated without null checks until
     * a setter replaces them.
     */
    private ImmutableList<WorkloadEvent> events = ImmutableList.of();
    private WorkloadTimestamp endTime;
    private ImmutableList<WorkloadOutput> outputs = ImmutableList.of();
    private WorkloadStatus status;

    public WorkloadMetadata getWorkload() {
        return workload;
    }

    public void setWorkload(WorkloadMetadata workload) {
        this.workload = workload;
    }

    public WorkloadTimestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(WorkloadTimestamp startTime) {
        this.startTime = startTime;
    }

    public ImmutableList<WorkloadEvent> getEvents() {
        return events;
    }

    public void setEvents(ImmutableList<WorkloadEvent> events) {
        this.events = events;
    }

    public WorkloadTimestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(WorkloadTimestamp endTime) {
        this.endTime = endTime;
    }

    public ImmutableList<WorkloadOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ImmutableList<WorkloadOutput> outputs) {
        this.outputs = outputs;
    }

    public WorkloadStatus getStatus() {
        return status;
    }

    public void setStatus(WorkloadStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("WorkloadRunResult{");
        sb.append("workload=").append(workload);
        sb.append(", startTime=").append(startTime);
        sb.append(", events=").append(events);
        sb.append(", endTime=").append(endTime);
        sb.append(", outputs=").append(outputs);
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
