/*
 * Event of type INDICATORS that holds a list of timestamps under one output name.
 */
package com.nornetec.choros.runner;

/**
 * Several points in time that share one name.
 */
public class EventIndicatorsOutput extends EventOutput {
    /**
     * Boxed and empty by default: the getter returns a zero-length array until something is set,
     * and elements may be null.
     */
    private Double[] msSinceStart = new Double[0];

    public EventIndicatorsOutput(String outputName) {
        super(EventOutputType.INDICATORS, outputName);
    }

    public Double[] getMsSinceStart() {
        return msSinceStart;
    }

    public void setMsSinceStart(Double[] msSinceStart) {
        this.msSinceStart = msSinceStart;
    }
}
