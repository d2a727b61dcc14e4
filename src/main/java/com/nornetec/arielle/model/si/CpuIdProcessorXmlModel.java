/*
 * Immutable description of one processor: counts and clock figures as ints, identification and
 * feature fields as strings, and a list of per-core entries. CpuIdInfoXmlModel sums coreCount and
 * threadCount across its processors. When it has no processors, its getFirstProcessor returns an
 * instance built by the no-argument constructor here.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CpuIdProcessorXmlModel {
    /**
     * coreCount and threadCount are stored independently; nothing here relates them to each other
     * or to the size of cores.
     */
    private final int coreCount;
    private final int threadCount;
    private final String processorName;
    private final String processorFamily;
    private final String processorExtendedFamily;
    private final String processorModel;
    private final String processorExtendedModel;
    private final String processorSteppingId;
    private final String processorCodeName;
    private final String processorPackage;
    private final String processorSpecification;
    private final String maxCacheLevel;
    private final String voltageId;
    /**
     * Only the two clock frequencies and the two counts are ints. Every other scalar, including
     * the enabled flags, is a string and is not parsed here.
     */
    private final int stockClockFrequency;
    private final int maxClockFrequency;
    private final String manufacturingProcess;
    private final String virtualTechnologyEnabled;
    private final String hyperThreadingEnabled;
    private final String instructions;
    /**
     * Stored as passed, without copying; the default constructor supplies an empty immutable list.
     */
    private final List<CoreXmlModel> cores;

    /**
     * Twenty positional arguments: ints at positions one, two, fourteen and fifteen, the core list
     * last, and strings everywhere else, so swapping two strings compiles and silently mislabels
     * data. Name, family, extended family, model, extended model, stepping, code name, package,
     * specification, max cache level and voltage id come in that order, before the stock and max
     * clocks.
     */
    public CpuIdProcessorXmlModel(int coreCount, int threadCount, String processorName, String processorFamily, String processorExtendedFamily,
                                  String processorModel, String processorExtendedModel, String processorSteppingId, String processorCodeName,
                                  String processorPackage, String processorSpecification, String maxCacheLevel, String voltageId, int stockClockFrequency,
                                  int maxClockFrequency, String manufacturingProcess, String virtualTechnologyEnabled, String hyperThreadingEnabled,
                                  String instructions, List<CoreXmlModel> cores) {
        this.coreCount = coreCount;
        this.threadCount = threadCount;
        this.processorName = processorName;
        this.processorFamily = processorFamily;
        this.processorExtendedFamily = processorExtendedFamily;
        this.processorModel = processorModel;
        this.processorExtendedModel = processorExtendedModel;
        this.processorSteppingId = processorSteppingId;
        this.processorCodeName = processorCodeName;
        this.processorPackage = processorPackage;
        this.processorSpecification = processorSpecification;
        this.maxCacheLevel = maxCacheLevel;
        this.voltageId = voltageId;
        this.stockClockFrequency = stockClockFrequency;
        this.maxClockFrequency = maxClockFrequency;
        this.manufacturingProcess = manufacturingProcess;
        this.virtualTechnologyEnabled = virtualTechnologyEnabled;
        this.hyperThreadingEnabled = hyperThreadingEnabled;
        this.instructions = instructions;
        this.cores = cores;
    }

    public CpuIdProcessorXmlModel() {
        // Defaults are zero for both counts and both clocks, an empty string for every text field,
        // and an empty immutable core list. A caller that gets this instance from
        // getFirstProcessor can therefore format any value without a null check.
        this(
                0,
                0,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                0,
                "",
                "",
                "",
                "",
                ImmutableList.of());
    }

    public int getCoreCount() {
        return coreCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getProcessorName() {
        return processorName;
    }

    public String getProcessorFamily() {
        return processorFamily;
    }

    public String getProcessorExtendedFamily() {
        return processorExtendedFamily;
    }

    public String getProcessorModel() {
        return processorModel;
    }

    public String getProcessorExtendedModel() {
        return processorExtendedModel;
    }

    public String getProcessorSteppingId() {
        return processorSteppingId;
    }

    public String getProcessorCodeName() {
        return processorCodeName;
    }

    public String getProcessorPackage() {
        return processorPackage;
    }

    public String getProcessorSpecification() {
        return processorSpecification;
    }

    public String getMaxCacheLevel() {
        return maxCacheLevel;
    }

    public String getVoltageId() {
        return voltageId;
    }

    public int getStockClockFrequency() {
        return stockClockFrequency;
    }

    public int getMaxClockFrequency() {
        return maxClockFrequency;
    }

    public String getManufacturingProcess() {
        return manufacturingProcess;
    }

    public String getVirtualTechnologyEnabled() {
        return virtualTechnologyEnabled;
    }

    public String getHyperThreadingEnabled() {
        return hyperThreadingEnabled;
    }

    public String getInstructions() {
        return instructions;
    }

    public List<CoreXmlModel> getCores() {
        return cores;
    }
}
