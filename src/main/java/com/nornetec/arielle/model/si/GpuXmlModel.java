/*
 * Immutable description of one graphics card: names, memory, process size, current and default
 * clocks for core, boost, memory and shader, driver details, multi-GPU status and attached
 * displays, with every scalar kept as a string. A shared EMPTY_INSTANCE built by the no-argument
 * constructor gives callers such as GpuzInfoXmlModel a non-null fallback. Two constructors exist,
 * one without the available memory size, and the boost clock values can be read under two getter
 * names each.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class GpuXmlModel {
    /**
     * Created once when the class initialises and shared by every caller. Sharing works because
     * all fields are final and its display list is an empty ImmutableList.
     */
    public static final GpuXmlModel EMPTY_INSTANCE = new GpuXmlModel();

    private final String cardName;
    private final String gpuName;
    private final String vendorName;

    private final String memSize;

    /**
     * Kept separate from memSize; the deprecated constructor sets it to an empty string.
     */
    private final String availableMemSize;
    private final String memType;
    private final String processSize;
    private final String clockGpu;
    private final String clockGpuDefault;
    private final String clockMem;
    private final String clockMemDefault;
    private final String clockShader;
    private final String clockShaderDefault;
    private final String driverVer;
    private final String driverDate;
    private final String multiGpuStatus;

    private final String clockBoost;

    private final String clockBoostDefault;

    private final List<DisplayXmlModel> displays;

    /**
     * The eighteen empty strings plus one list match the newer nineteen-argument constructor, not
     * the deprecated one, so availableMemSize is empty here as well.
     */
    public GpuXmlModel() {
        this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ImmutableList.of());
    }

    /**
     * Takes seventeen strings and a list, without availableMemSize. In both constructors,
     * boostClockGpu and boostClockGpuDefault follow clockGpuDefault in the argument order and are
     * stored into clockBoost and clockBoostDefault.
     */
    @Deprecated
    public GpuXmlModel(String cardName, String gpuName, String vendorName, String memSize, String memType, String processSize,
                       String clockGpu, String clockGpuDefault, String boostClockGpu, String boostClockGpuDefault,
                       String clockMem, String clockMemDefault, String clockShader, String clockShaderDefault, String driverVer,
                       String driverDate, String multiGpuStatus, List<DisplayXmlModel> displays) {
        this.cardName = cardName;
        this.gpuName = gpuName;
        this.vendorName = vendorName;
        this.memSize = memSize;
        this.memType = memType;
        this.processSize = processSize;
        this.clockGpu = clockGpu;
        this.clockGpuDefault = clockGpuDefault;
        this.clockBoost = boostClockGpu;
        this.clockBoostDefault = boostClockGpuDefault;
        this.clockMem = clockMem;
        this.clockMemDefault = clockMemDefault;
        this.clockShader = clockShader;
        this.clockShaderDefault = clockShaderDefault;
        this.driverVer = driverVer;
        this.driverDate = driverDate;
        this.multiGpuStatus = multiGpuStatus;
        this.displays = displays;
        // Assigned last because no argument supplies it; as a final field it must still be set in
        // every constructor, or the class would not compile.
        availableMemSize = "";
    }

    /**
     * Same order as the deprecated form, with availableMemSize inserted fifth, right after
     * memSize. With eighteen string arguments, a shifted value still compiles, so check positions
     * when adding fields.
     */
    public GpuXmlModel(String cardName, String gpuName, String vendorName, String memSize, String availableMemSize, String memType,
                       String processSize, String clockGpu, String clockGpuDefault, String boostClockGpu, String boostClockGpuDefault,
                       String clockMem, String clockMemDefault, String clockShader, String clockShaderDefault, String driverVer, String driverDate,
                       String multiGpuStatus, List<DisplayXmlModel> displays) {
        this.cardName = cardName;
        this.gpuName = gpuName;
        this.vendorName = vendorName;
        this.memSize = memSize;
        this.availableMemSize = availableMemSize;
        this.memType = memType;
        this.processSize = processSize;
        this.clockGpu = clockGpu;
        this.clockGpuDefault = clockGpuDefault;
        this.clockMem = clockMem;
        this.clockMemDefault = clockMemDefault;
        this.clockShader = clockShader;
        this.clockShaderDefault = clockShaderDefault;
        this.driverVer = driverVer;
        this.driverDate = driverDate;
        this.multiGpuStatus = multiGpuStatus;
        this.clockBoost = boostClockGpu;
        this.clockBoostDefault = boostClockGpuDefault;
        this.displays = displays;
    }

    public String getCardName() {
        return cardName;
    }

    public String getGpuName() {
        return gpuName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getMemSize() {
        return memSize;
    }

    public String getMemType() {
        return memType;
    }

    public String getProcessSize() {
        return processSize;
    }

    public String getClockGpu() {
        return clockGpu;
    }

    /**
     * Returns the same field as getClockBoost, just as getBoostClockGpuDefault returns the same
     * field as getClockBoostDefault.
     */
    public String getBoostClockGpu() {
        return clockBoost;
    }

    public String getBoostClockGpuDefault() {
        return clockBoostDefault;
    }

    public String getClockGpuDefault() {
        return clockGpuDefault;
    }

    public String getClockMem() {
        return clockMem;
    }

    public String getClockMemDefault() {
        return clockMemDefault;
    }

    public String getClockShader() {
        return clockShader;
    }

    public String getClockShaderDefault() {
        return clockShaderDefault;
    }

    public String getDriverVer() {
        return driverVer;
    }

    public String getDriverDate() {
        return driverDate;
    }

    public String getMultiGpuStatus() {
        return multiGpuStatus;
    }

    public List<DisplayXmlModel> getDisplays() {
        return displays;
    }

    public String getAvailableMemSize() {
        return availableMemSize;
    }

    public String getClockBoost() {
        return clockBoost;
    }

    public String getClockBoostDefault() {
        return clockBoostDefault;
    }
}
