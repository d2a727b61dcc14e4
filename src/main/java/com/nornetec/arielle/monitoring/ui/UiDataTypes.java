/*
 * Picks, for each product, the monitoring variables the UI can chart and how each is represented:
 * as a UiDataTypeSimple, a UiDataTypeAggregateMax or a UiDataTypeGpuVariable. The constructor runs
 * exactly one build method, chosen by the product, and that method stores an immutable list in the
 * single field. Every later lookup only reads that list. getBy and getVariableTypes both walk it
 * in insertion order, so the order in which a build method adds entries decides which entry wins
 * when a variable type appears more than once.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public class UiDataTypes
{
    /**
     * Assigned once, by whichever build method the constructor calls, and not changed afterwards;
     * its order is that method's insertion order.
     */
    private ImmutableList<UiDataType> UI_DATA_TYPES;


    public UiDataTypes(Product product)
    {
        // Products that share a case share one list; for example, all three PCMark desktop
        // constants get the buildForPcMarkDesktop entries. Any product without a case ends in a
        // RuntimeException, so no instance exists for it. A null product fails here with a
        // NullPointerException from the enum switch.
        switch (product) {
            case PCMARK_8:
            case PCMARK_E:
            case PCMARK_10:
                buildForPcMarkDesktop();
                break;
            case PCM_ANDROID:
            case DM_ANDROID:
            case VRM_ANDROID:
                buildForAndroid();
                break;
            case DM:
                buildFor3dMarkDesktop();
                break;
            case VRMARK:
                buildForVrMark();
                break;
            case VRMARK_LATENCY:
                buildForVrMarkLatency();
                break;
            case SERVERMARK_VDI:
                buildForServermarkVdi();
                break;
            default:
                throw new RuntimeException("not prepared for "+product.name());
        }
    }


    /**
     * Server VDI monitoring has only CPU, RAM and disk series and, unlike the other non-latency
     * lists, appends no GPU series.
     */
    private void buildForServermarkVdi() {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeSimple(UnitType.PERCENTAGE, VariableType.CPU_LOAD),
                new UiDataTypeSimple(UnitType.RAM_PERCENTAGE, VariableType.RAM_LOAD),
                new UiDataTypeSimple(UnitType.DATA_RATE, VariableType.DISK_USAGE));

        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * DM list: CPU temperature, CPU frequency, both GPU entries and CPU_LOAD use
     * UiDataTypeAggregateMax with a second variable type, which for the GPU entries and CPU_LOAD
     * equals the first. Here CPU_LOAD is an aggregate entry, whereas the PcMark desktop and
     * Android lists add it as a simple one.
     */
    private void buildFor3dMarkDesktop() {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeAggregateMax(UnitType.CELSIUS, VariableType.CPU_TEMPERATURE, VariableType.PROCESSOR_CORE_TEMPERATURE),
                new UiDataTypeAggregateMax(UnitType.CELSIUS, VariableType.GPU_TEMPERATURE, VariableType.GPU_TEMPERATURE),
                new UiDataTypeAggregateMax(UnitType.MHZ, VariableType.CPU_FREQUENCY, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY),
                new UiDataTypeSimple(UnitType.WATTS, VariableType.CPU_POWER_CONSUMPTION),
                new UiDataTypeAggregateMax(UnitType.MHZ, VariableType.GPU_CORE_CLOCK, VariableType.GPU_CORE_CLOCK),
                new UiDataTypeAggregateMax(UnitType.PERCENTAGE, VariableType.GPU_LOAD, VariableType.GPU_LOAD),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_AVG_PER_LOOP),
                new UiDataTypeAggregateMax(UnitType.PERCENTAGE, VariableType.CPU_LOAD, VariableType.CPU_LOAD)
        );

        // One UiDataTypeGpuVariable is appended per entry of GpuSeriesKey.VARIABLE_TYPES, after
        // the fixed entries. If that list repeats a variable type already added above, getBy keeps
        // returning the earlier entry.
        for(VariableType gpuVarType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(new UiDataTypeGpuVariable(gpuVarType));
        }

        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * VRMARK list: the timing, frame rate and signal entries pass DataVariant.RAW explicitly,
     * while the last four CPU entries use the constructors without a variant, as the other desktop
     * lists do.
     */
    private void buildForVrMark() {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeSimple(UnitType.SECONDS, VariableType.GPU_TIME, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.SECONDS, VariableType.CPU_TIME, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_TARGET, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.APPLICATION_DROPPED_FRAMES, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.COMPOSITOR_DROPPED_FRAMES, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.EMULATED_FRAMES_PER_SECOND, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.RENDER_CALL_SIGNAL, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.DISPLAY_BRIGHTNESS, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.SERIAL_SIGNAL, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_OCULUS_MIN, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_OCULUS_RECOMMENDED, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_HTC_VIVE_RECOMMENDED, DataVariant.RAW),
                new UiDataTypeAggregateMax(UnitType.CELSIUS, VariableType.CPU_TEMPERATURE, VariableType.PROCESSOR_CORE_TEMPERATURE),
                new UiDataTypeAggregateMax(UnitType.MHZ, VariableType.CPU_FREQUENCY, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY),
                new UiDataTypeSimple(UnitType.WATTS, VariableType.CPU_POWER_CONSUMPTION),
                new UiDataTypeAggregateMax(UnitType.PERCENTAGE, VariableType.CPU_LOAD, VariableType.CPU_LOAD)
        );

        for (VariableType gpuVarType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(new UiDataTypeGpuVariable(gpuVarType));
        }

        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * The latency list holds only three raw millivolt signals and, unlike buildForVrMark, no CPU
     * or GPU series.
     */
    private void buildForVrMarkLatency() {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.MOTION_SIGNAL, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.DISPLAY_BRIGHTNESS, DataVariant.RAW),
                new UiDataTypeSimple(UnitType.MILLIVOLTS, VariableType.SERIAL_SIGNAL, DataVariant.RAW)
        );
        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * Android entries use DataVariant.AVERAGE except draw calls per frame, which stays RAW; GPU
     * series follow as on desktop.
     */
    private void buildForAndroid() {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeSimple(UnitType.BATTERY_PERCENTAGE, VariableType.BATTERY_LEVEL, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.CELSIUS, VariableType.BATTERY_TEMPERATURE, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.CELSIUS, VariableType.THERMAL_ZONE_TEMPERATURE, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.PERCENTAGE, VariableType.CPU_LOAD, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.DRAWCALLS_PER_FRAME, VariableType.DRAWCALLS_PER_FRAME, DataVariant.RAW));

        for (VariableType variableType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(new UiDataTypeGpuVariable(variableType));
        }

        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    private void buildForPcMarkDesktop()
    {
        final ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        uiDataTypesMutable.add(
                new UiDataTypeAggregateMax(UnitType.MHZ, VariableType.CPU_FREQUENCY, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY),
                new UiDataTypeAggregateMax(UnitType.CELSIUS, VariableType.CPU_TEMPERATURE, VariableType.PROCESSOR_CORE_TEMPERATURE),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_TARGET),
                new UiDataTypeSimple(UnitType.WATTS, VariableType.CPU_POWER_CONSUMPTION),
                new UiDataTypeSimple(UnitType.BATTERY_PERCENTAGE, VariableType.BATTERY_LEVEL),
                new UiDataTypeSimple(UnitType.PERCENTAGE, VariableType.CPU_LOAD));

        for (VariableType gpuVarType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(new UiDataTypeGpuVariable(gpuVarType));
        }

        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * Linear scan in list order using identity comparison, which is enough for enum constants; the
     * first match is returned, so later duplicates are never reached. A missing type throws
     * IllegalArgumentException whose message lists the whole configured list. For example, asking
     * a VRMARK_LATENCY instance for CPU_LOAD fails because its list holds only the three signal
     * entries.
     */
    public UiDataType getBy(VariableType varType)
    {
        for ( UiDataType uiDataType : UI_DATA_TYPES)
        {
            if ( uiDataType.getVariableType() == varType )
                return uiDataType;
        }

        throw new IllegalArgumentException("No monitoring UiDataType for VariableType "+varType+" " + UI_DATA_TYPES);
    }

    /**
     * Builds a new ImmutableSet on every call; the builder drops duplicate variable types and
     * keeps the order of first appearance, so GPU variable types come after the fixed ones.
     */
    public ImmutableSet<VariableType> getVariableTypes() {
        final ImmutableSet.Builder<VariableType> types = ImmutableSet.builder();
        for ( UiDataType uiDataType : UI_DATA_TYPES)
        {
            types.add(uiDataType.getVariableType());
        }
        return types.build();
    }
}
