package com.nornetec.choros.runner;

/**
 * A single point in time, in ms since the workload start (seconds once moved to the run timeline).
 */
public class EventMarkerOutput extends EventOutput {
    /**
     * Final and set only by the constructor, so reading JSON has to go through it.
     */
    private final double msSinceStart;

    public EventMarkerOutput(String outputName, double msSinceStart) {
        super(EventOutputType.MARKER, outputName);
        this.msSinceStart = msSinceStart;
    }

    public double getMsSinceStart() {
        return msSinceStart;
    }
}
