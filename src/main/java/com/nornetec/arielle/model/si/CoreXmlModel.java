/*
 * Immutable set of four integer readings for a single core. The no-argument constructor zeroes
 * every value, so callers always get a usable object.
 */
package com.nornetec.arielle.model.si;

public class CoreXmlModel {
    private final int threadCount;
    private final int coreClockFrequency;
    private final int coreClockMultiplier;
    private final int coreTemperature;

    public CoreXmlModel() {
        this(0, 0, 0, 0);
    }

    /**
     * All four arguments are ints and must come in the order thread count, clock frequency, clock
     * multiplier, temperature; a swap still compiles.
     */
    public CoreXmlModel(int threadCount, int coreClockFrequency, int coreClockMultiplier, int coreTemperature) {
        this.threadCount = threadCount;
        this.coreClockFrequency = coreClockFrequency;
        this.coreClockMultiplier = coreClockMultiplier;
        this.coreTemperature = coreTemperature;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getCoreClockFrequency() {
        return coreClockFrequency;
    }

    public int getCoreClockMultiplier() {
        return coreClockMultiplier;
    }

    public int getCoreTemperature() {
        return coreTemperature;
    }
}
