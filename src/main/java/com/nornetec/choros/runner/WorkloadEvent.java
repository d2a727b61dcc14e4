/*
 * Plain holder for one progress event from a workload run: its type, milliseconds since the run
 * began and a progress percentage. Values are stored as given, with no range checks; unset numbers
 * stay 0 and the type stays null.
 */
package com.nornetec.choros.runner;

public class WorkloadEvent {

    private WorkloadEventType eventType;
    private long msSinceStart;
    private int progressPercentage;

    public WorkloadEventType getEventType() {
        return eventType;
    }

    public void setEventType(WorkloadEventType eventType) {
        this.eventType = eventType;
    }

    public long getMsSinceStart() {
        return msSinceStart;
    }

    public void setMsSinceStart(long msSinceStart) {
        this.msSinceStart = msSinceStart;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
    }
}
