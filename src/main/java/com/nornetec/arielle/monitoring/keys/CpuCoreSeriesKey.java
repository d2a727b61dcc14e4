/*
 * Builds keys for one core of one processor. Both indexes go into the name, so cores with the same
 * variable and source yield distinct keys. The unit is chosen by comparing the type rather than
 * read from it.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuCoreSeriesKey extends AbstractSeriesKey {

    /**
     * The two per-core types; these are the only ones for which the constructor picks a known
     * unit.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
            VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY,
            VariableType.PROCESSOR_CORE_TEMPERATURE);

    public CpuCoreSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, int processorIndex,
            int coreIndex) {
        // Example: processor 0, core 3 gives "src/ProcessorCoreClockFrequency/0/3:sampling". Clock
        // frequency gets MHz and temperature gets CELSIUS, as its type declares; anything else
        // gets UNKNOWN.
        super(dsType + "/" + varType + "/" + processorIndex + "/" + coreIndex + ":" + samplingInfo, varType, dsType,
                samplingInfo,
                varType == VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY ? UnitType.MHZ
                        : varType == VariableType.PROCESSOR_CORE_TEMPERATURE ? UnitType.CELSIUS : UnitType.UNKNOWN);

    }

    /**
     * Both methods delegate to the base class, so two core keys match only when their composed
     * names, and with them both indexes, match along with the other fields.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
