/*
 * Immutable pair of strings for one load entry, a thread count and a highest frequency, stored
 * without parsing or validation.
 */
package com.nornetec.arielle.model.si;

/**
 * Data item for cpu load frequency detection data
 */
public class CpuIdLoadXmlModel {
    private final String threadCount;
    private final String highestFreq;

    public CpuIdLoadXmlModel(String threadCount, String highestFreq) {
        this.threadCount = threadCount;
        this.highestFreq = highestFreq;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public String getHighestFreq() {
        return highestFreq;
    }
}
