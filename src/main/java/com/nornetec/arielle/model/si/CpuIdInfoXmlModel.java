/*
 * Aggregates motherboard, memory, SPD and load data with a list of processors, and derives totals
 * from that list. The no-argument constructor fills every part with its own default instance, so
 * none of the getters returns null for such an object. getFirstProcessor and the two count methods
 * read only the processor list, and @JsonIgnore keeps these derived values out of Jackson output.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class CpuIdInfoXmlModel {
    private final CpuIdMotherboardXmlModel motherboard;
    private final CpuIdMemoryXmlModel memory;
    private final CpuIdSpdInfoXmlModel spdInfo;
    private final List<CpuIdProcessorXmlModel> processors;
    private final CpuIdLoadsListXmlModel loadsList;

    public CpuIdInfoXmlModel() {
        this(
                new CpuIdMotherboardXmlModel(),
                new CpuIdMemoryXmlModel(),
                new CpuIdSpdInfoXmlModel(),
                ImmutableList.of(),
                new CpuIdLoadsListXmlModel());
    }

    public CpuIdInfoXmlModel(CpuIdMotherboardXmlModel motherboard, CpuIdMemoryXmlModel memory, CpuIdSpdInfoXmlModel spdInfo,
                             List<CpuIdProcessorXmlModel> processors, CpuIdLoadsListXmlModel loads) {
        this.motherboard = motherboard;
        this.memory = memory;
        this.spdInfo = spdInfo;
        this.processors = processors;
        this.loadsList = loads;
    }

    public CpuIdMotherboardXmlModel getMotherboard() {
        return motherboard;
    }

    public CpuIdMemoryXmlModel getMemory() {
        return memory;
    }

    public CpuIdSpdInfoXmlModel getSpdInfo() {
        return spdInfo;
    }

    public List<CpuIdProcessorXmlModel> getProcessors() {
        return processors;
    }

    public CpuIdLoadsListXmlModel getLoadsList() {
        return loadsList;
    }

    @JsonIgnore
    public CpuIdProcessorXmlModel getFirstProcessor() {
        // An empty list yields a freshly built all-default processor instead of null, so callers
        // can read its fields without a check. A new object is created on each such call.
        if (processors.isEmpty()) {
            return new CpuIdProcessorXmlModel();
        }

        return processors.get(0);
    }

    @JsonIgnore
    public int getLogicalCoreCount() {
        // Sums thread counts over every processor: two processors reporting 8 threads each give
        // 16, and an empty list gives 0. A null list would throw NullPointerException here.
        int sum = 0;
        for (CpuIdProcessorXmlModel processor : processors) {
            sum += processor.getThreadCount();
        }

        return sum;
    }

    @JsonIgnore
    public int getPhysicalCoreCount() {
        // Same sum over core counts: processors with 4 and 6 cores give 10.
        int sum = 0;
        for (CpuIdProcessorXmlModel processor : processors) {
            sum += processor.getCoreCount();
        }

        return sum;
    }
}
