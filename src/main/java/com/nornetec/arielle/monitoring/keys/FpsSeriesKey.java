/*
 * Builds frame-rate keys, including target and dropped-frame variables, named
 * "source/lookupName:sampling" with the unit of the chosen type. The no-argument form is the
 * default benchmark frame-rate key with event sampling.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class FpsSeriesKey extends AbstractSeriesKey {
    /**
     * Six of these also appear in GpuSeriesKey.VARIABLE_TYPES. Because equals compares classes,
     * the key class, not the variable type, keeps such series apart.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList
            .of(VariableType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_AVG_PER_LOOP,
                    VariableType.FRAMES_PER_SECOND_TARGET, VariableType.FRAMES_PER_SECOND_OCULUS_MIN,
                    VariableType.FRAMES_PER_SECOND_OCULUS_RECOMMENDED,
                    VariableType.FRAMES_PER_SECOND_HTC_VIVE_RECOMMENDED, 
                    VariableType.APPLICATION_DROPPED_FRAMES, 
                    VariableType.COMPOSITOR_DROPPED_FRAMES);


    /**
     * Gives unit FRAMES_PER_SECOND and the name segment "FramesPerSecond".
     */
    public FpsSeriesKey() {
        this(new SamplingInfo(SamplingInfoTypeEnum.EVENT), DataSourceType.BENCHMARK, VariableType.FRAMES_PER_SECOND);
    }

    public FpsSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
