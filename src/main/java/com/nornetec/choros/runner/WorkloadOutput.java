/*
 * Base type of each kind of output a workload run reports. On reading JSON, Jackson picks the
 * subclass from the outputType property by the names listed below, and each subclass constructor
 * passes its own enum value up, so the stored type is fixed per class and is not read from the
 * JSON itself. The getter is ignored for JSON, so outputType in the output comes only from the
 * type-info mechanism.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "outputType")
@JsonSubTypes({
        // A new output kind needs an entry here, an enum value and a subclass constructor passing
        // that value; a tag with no entry here cannot be mapped to a class.
        @JsonSubTypes.Type(value = TimeSeriesOutput.class, name = "TIME_SERIES"),
        @JsonSubTypes.Type(value = TypedOutput.class, name = "TYPED_RESULT"),
        @JsonSubTypes.Type(value = TypedOutputs.class, name = "TYPED_LOOP_RESULTS"),
        @JsonSubTypes.Type(value = EventsOutput.class, name = "EVENTS"),
        @JsonSubTypes.Type(value = DeviceInfoOutput.class, name = "DEVICE_INFO"),
        @JsonSubTypes.Type(value = EventOutput.class, name = "EVENT"),
        @JsonSubTypes.Type(value = DeviceSelectionOutput.class, name = "DEVICE_SELECTION"),
        @JsonSubTypes.Type(value = InstructionSetOutput.class, name = "INSTRUCTION_SET"),
        @JsonSubTypes.Type(value = WindowedModeOutput.class, name = "WINDOWED_MODE"),
        @JsonSubTypes.Type(value = DisplayModeOutput.class, name = "DISPLAY_MODE"),
        @JsonSubTypes.Type(value = ThreadCountOutput.class, name = "THREAD_COUNT"),
        @JsonSubTypes.Type(value = UntypedOutput.class, name = "UNTYPED_RESULT"),
        @JsonSubTypes.Type(value = ExtraFileOutput.class, name = "EXTRA_FILE")
})
public abstract class WorkloadOutput {
    private WorkloadOutputType outputType;

    @JsonIgnore
    public  WorkloadOutputType getOutputType() {
        return outputType;
    }

    public WorkloadOutput(WorkloadOutputType outputType) {
        this.outputType = outputType;
    }

    // One value per output kind; the names match the JSON tags above, and FRAME_SERIES has no
    // subclass listed there.
    public enum WorkloadOutputType {
        TIME_SERIES,
        FRAME_SERIES,
        TYPED_RESULT,
        EVENTS,
        DEVICE_INFO,
        EVENT,
        DEVICE_SELECTION,
        INSTRUCTION_SET,
        WINDOWED_MODE,
        UNTYPED_RESULT,
        EXTRA_FILE,
        TYPED_LOOP_RESULTS,
        DISPLAY_MODE,
        THREAD_COUNT
    }

}
