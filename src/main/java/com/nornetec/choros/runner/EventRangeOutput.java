/*
 * Immutable event of type RANGE with a start time and an end time, both set in the constructor.
 */
package com.nornetec.choros.runner;

/**
 * A span of time with a start and an end.
 */
public class EventRangeOutput extends EventOutput {
    private final double msStartTime;
    /**
     * Both values are stored exactly as given; this class requires no order between start and end.
     */
    private final double msEndTime;

    public EventRangeOutput(String outputName, double msStartTime, double msEndTime) {
        super(EventOutputType.RANGE, outputName);
        this.msStartTime = msStartTime;
        this.msEndTime = msEndTime;
    }

    public double getMsStartTime() {
        return msStartTime;
    }

    public double getMsEndTime() {
        return msEndTime;
    }
}
