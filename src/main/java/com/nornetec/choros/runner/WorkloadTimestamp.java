/*
 * Holds one moment of a workload run in two forms, epoch milliseconds and a UTC time string, each
 * set separately and not checked against the other.
 */
package com.nornetec.choros.runner;

public class WorkloadTimestamp {
    private long msSinceEpoch;

    private String utcTime;

    public long getMsSinceEpoch() {
        return msSinceEpoch;
    }

    public String getUtcTime() {
        return utcTime;
    }

    public void setMsSinceEpoch(long msSinceEpoch) {
        this.msSinceEpoch = msSinceEpoch;
    }

    public void setUtcTime(String utcTime) {
        this.utcTime = utcTime;
    }
}
