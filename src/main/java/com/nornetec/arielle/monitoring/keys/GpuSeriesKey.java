/*
 * Builds GPU keys, optionally per device. With an identification string the name is
 * "source/lookupName/id:sampling"; without one it is "source/lookupName:sampling". In both forms
 * the unit comes from the variable type.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class GpuSeriesKey extends AbstractSeriesKey {
    /**
     * Covers GPU_TIME in SECONDS, clocks in MHZ, and the frame-rate types shared with
     * FpsSeriesKey.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.GPU_TIME, VariableType.GPU_CORE_CLOCK, VariableType.GPU_MEMORY_CLOCK, VariableType.GPU_TEMPERATURE, VariableType.VGA_POWER_CONSUMPTION, VariableType.VGA_VDDC, VariableType.VGA_FAN_SPEED_RPM, VariableType.VGA_FAN_SPEED_PERCENT, VariableType.GPU_LOAD, VariableType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_TARGET, VariableType.FRAMES_PER_SECOND_OCULUS_MIN, VariableType.FRAMES_PER_SECOND_OCULUS_RECOMMENDED, VariableType.FRAMES_PER_SECOND_HTC_VIVE_RECOMMENDED, VariableType.FRAMES_PER_SECOND_AVG_PER_LOOP, VariableType.GPU_SHADER_FREQUENCY);

    /**
     * The id "0" with GPU_LOAD gives "src/GpuLoad/0:sampling" and unit PERCENTAGE. Two GPUs differ
     * only in this segment, which is what keeps their keys unequal.
     */
    public GpuSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, String gpuIdentificationString) {
        super(dsType + "/" + varType + "/" + gpuIdentificationString + ":" + samplingInfo, varType, dsType, samplingInfo, varType.getSingleUnitType());
    }

    /**
     * A per-device key and this device-less key with the same source and type never compare equal,
     * since their names differ after the lookup name.
     */
    public GpuSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
