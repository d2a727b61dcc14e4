/*
 * Enumerates the measured quantities a monitoring series can carry, each with a display label, a
 * lookup name and a default unit. Series key classes put a constant's lookup name into their key
 * strings through toString and read the key's unit from getSingleUnitType. findByName maps a
 * stored lookup name back to a constant. VRMarkHmdTargets holds three frame-rate constants in a
 * fixed list.
 */
package com.nornetec.arielle.monitoring;

import com.google.common.collect.ImmutableList;

public enum VariableType {
    UNKNOWN("Unknown", ""),
    PROCESSOR_CORE_CLOCK_FREQUENCY("Core Clock", "ProcessorCoreClockFrequency", UnitType.MHZ),
    PROCESSOR_CORE_TEMPERATURE("Core Temperature", "ProcessorCoreTemperature", UnitType.CELSIUS),
    CPU_POWER_CONSUMPTION("CPU Power Consumption", "AllProcessorsPowerConsumption", UnitType.WATTS),
    CPU_FREQUENCY("CPU Frequency", "CpuFrequency", UnitType.MHZ),
    TICK_COUNT("Tick count", "TickCount", UnitType.MHZ),
    MULTIMEDIA_TIME("Multimedia time", "MultimediaTime", UnitType.SECONDS),
    QPF_FREQUENCY("QPF frequency", "QPFFrequency", UnitType.MHZ),
    QPF_COUNTER("QPF counter", "QPFCounter", UnitType.MHZ),
    CPU_TEMPERATURE("CPU Temperature", "CpuTemperature", UnitType.CELSIUS),
    GPU_CORE_CLOCK("GPU Clock", "GpuCoreClock", UnitType.MHZ),
    GPU_MEMORY_CLOCK("GPU Ram Clock", "GpuMemoryClock", UnitType.MHZ),
    GPU_TEMPERATURE("GPU temp", "GpuTemperature", UnitType.CELSIUS),
    GPU_LOAD("GPU Usage", "GpuLoad", UnitType.PERCENTAGE),
    VGA_POWER_CONSUMPTION("VGA Power Consumption", "VgaPowerConsumption", UnitType.WATTS),
    VGA_VDDC("VGA VDDC", "VgaVDDC", UnitType.VOLTS),
    VGA_FAN_SPEED_RPM("VGA Fan Speed RPM", "VgaFanSpeedRPM", UnitType.REVOLUTIONS_PER_MINUTE),
    VGA_FAN_SPEED_PERCENT("VGA Fan Speed %", "VgaFanSpeedPercent", UnitType.PERCENTAGE),
    GPU_SHADER_FREQUENCY("GPU Shader Clock", "GpuShaderFrequency", UnitType.MHZ),
    
    /**
     * These four use the same text for label and lookup name, spaces included, so findByName needs
     * the spaced form, e.g. "Motion Signal", not "MotionSignal".
     */
    RENDER_CALL_SIGNAL("Render Call Signal", "Render Call Signal", UnitType.MILLIVOLTS),
    MOTION_SIGNAL("Motion Signal", "Motion Signal", UnitType.MILLIVOLTS),
    DISPLAY_BRIGHTNESS("Display Brightness", "Display Brightness", UnitType.MILLIVOLTS),
    SERIAL_SIGNAL("Serial Signal", "Serial Signal", UnitType.MILLIVOLTS),
    
    /**
     * Declared without a unit, so the two-argument constructor gives EVENTS UnitType.UNKNOWN.
     */
    EVENTS("Events", "Events"),
    
    CPU_TIME("CPU Time", "CpuTime", UnitType.SECONDS),
    GPU_TIME("GPU Time", "GpuTime", UnitType.SECONDS),
    
    /**
     * These three share the label "Time" but differ in lookup name, and none gives a unit, so each
     * reports UnitType.UNKNOWN.
     */
    RUN_TIME_SECONDS("Time", "RunTimeSeconds"),
    TIME("Time", "Time"),
    REAL_TIME_CLOCK("Time", "RTC"),
    FRAMES_PER_SECOND("FPS", "FramesPerSecond", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_TARGET("FPS target", "FramesPerSecondTarget", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_OCULUS_MIN("Minimum spec", "FramesPerSecondOculusMin", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_OCULUS_RECOMMENDED("Oculus recommended spec", "FramesPerSecondOculusRecommended", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_HTC_VIVE_RECOMMENDED("HTC Vive recommended spec", "FramesPerSecondHtcViveRecommended", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_AVG_PER_LOOP("FPS avg per loop", "FramesPerSecondAvgPerLoop", UnitType.FRAMES_PER_SECOND),
    EMULATED_FRAMES_PER_SECOND("Emulated FPS", "EmulatedFramesPerSecond", UnitType.FRAMES_PER_SECOND),
    /**
     * Both loop variants reuse the label and lookup name of FRAMES_PER_SECOND. findByName returns
     * the first match in declaration order, so looking up "FramesPerSecond" yields
     * FRAMES_PER_SECOND and never either of these two.
     */
    FRAMES_PER_SECOND_BEST_LOOP("FPS", "FramesPerSecond", UnitType.FRAMES_PER_SECOND),
    FRAMES_PER_SECOND_WORST_LOOP("FPS", "FramesPerSecond", UnitType.FRAMES_PER_SECOND),

    LOOP_SCORE("SCORE", "Score", UnitType.UNITLESS),
    
    /**
     * These two share a label and differ only in lookup name, so compare constants or getName to
     * tell them apart.
     */
    APPLICATION_DROPPED_FRAMES("Application dropped frames", "appDroppedFrames", UnitType.FRAMES_PER_SECOND),
    COMPOSITOR_DROPPED_FRAMES("Application dropped frames", "compositorDroppedFrames", UnitType.FRAMES_PER_SECOND),
    
    BATTERY_LEVEL("Battery Level", "ChargePercentage", UnitType.BATTERY_PERCENTAGE),
    CPU_LOAD("Cpu Load", "CpuLoad", UnitType.PERCENTAGE),
    RAM_LOAD("Ram Load", "RamLoad", UnitType.RAM_PERCENTAGE),
    
    DISK_USAGE("Disk Usage", "DiskUsage", UnitType.DATA_RATE),
    
    BATTERY_TEMPERATURE("Battery Temperature", "BatTemp", UnitType.CELSIUS),
    POWER_SOURCE_TYPE("Power Source Type", "PowSrcType", UnitType.UNITLESS),
    THERMAL_ZONE_TEMPERATURE("Thermal Zone Temperature", "ThermalZoneTemp", UnitType.CELSIUS),

    DRAWCALLS_PER_FRAME("Drawcalls per frame", "DrawCallsPerFrame", UnitType.DRAWCALLS_PER_FRAME),

    IMAGE_QUALITY_TAA("Image quality TAA", "ImageQualityTaa", UnitType.PERCENTAGE),
    IMAGE_QUALITY_XESS("Image quality XESS", "ImageQualityXess", UnitType.PERCENTAGE),

    ;

    /**
     * ImmutableList rejects add or remove at run time, so this order of three constants cannot be
     * changed by any caller.
     */
    public static final ImmutableList<VariableType> VRMarkHmdTargets = ImmutableList.of(
            FRAMES_PER_SECOND_OCULUS_MIN, FRAMES_PER_SECOND_OCULUS_RECOMMENDED, FRAMES_PER_SECOND_HTC_VIVE_RECOMMENDED);

    /**
     * Default unit, read through getSingleUnitType when a series key is built from a constant.
     */
    private final UnitType singleUnitType;
    private final String uiName;
    private final String name;

    /**
     * Constants declared with only a label and a name get UnitType.UNKNOWN.
     */
    VariableType(final String uiName, final String name) {
        this(uiName, name, UnitType.UNKNOWN);
    }

    VariableType(final String uiName, final String name, UnitType singleUnitType) {
        this.uiName = uiName;
        this.name = name;
        this.singleUnitType = singleUnitType;
    }
    
    public String getName() {
        return name;
    }
    
    public String getUiName() {
        return uiName;
    }

    public UnitType getSingleUnitType() {
        return singleUnitType;
    }

    /**
     * Linear scan in declaration order with a case-sensitive equals on the stored name. A null
     * argument matches nothing and yields UNKNOWN, a duplicate name resolves to its earliest
     * constant, and "CpuLoad" returns CPU_LOAD while "cpuload" returns UNKNOWN.
     */
    public static VariableType findByName(final String name) {
        for (final VariableType t : values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the lookup name rather than the constant name, so string concatenation of CPU_LOAD
     * in a key name produces "CpuLoad".
     */
    @Override
    public String toString() {
        return name;
    }
}
