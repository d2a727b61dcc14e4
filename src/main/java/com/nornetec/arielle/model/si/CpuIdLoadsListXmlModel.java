/*
 * Groups a maximum frequency string with a list of load entries. The no-argument constructor gives
 * an empty string and an empty immutable list; the other constructor stores the list it is given
 * without copying it.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Cpu load frequency detection data
 */
public class CpuIdLoadsListXmlModel {
    private final String maxFreq;
    private final List<CpuIdLoadXmlModel> loads;

    public CpuIdLoadsListXmlModel() {
        maxFreq = "";
        loads = ImmutableList.of();
    }

    public CpuIdLoadsListXmlModel(String maxFreq, List<CpuIdLoadXmlModel> loads) {
        this.maxFreq = maxFreq;
        this.loads = loads;
    }

    public String getMaxFreq() {
        return maxFreq;
    }

    public List<CpuIdLoadXmlModel> getLoads() {
        return loads;
    }
}
