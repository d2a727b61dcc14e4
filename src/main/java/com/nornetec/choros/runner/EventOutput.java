/*
 * Base of the timed events a workload reports: each carries output type EVENT, a fixed event kind
 * and an output name. The subclasses have no no-argument constructor, so reading them from JSON
 * goes through EventOutputDeserializer.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nornetec.choros.util.EventOutputDeserializer;

/**
 * A named event a workload reports on its own timeline; eventType picks the subclass on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = EventOutputDeserializer.class)
public abstract class EventOutput extends WorkloadOutput {

    /**
     * MARKER, RANGE and INDICATORS correspond to EventMarkerOutput, EventRangeOutput and
     * EventIndicatorsOutput, whose constructors pass them in.
     */
    public enum EventOutputType {
        MARKER,
        RANGE,
        INDICATORS
    }

    /**
     * Final and without a setter: the subclass sets the kind once and it never changes.
     */
    private final EventOutputType eventType;
    private String outputName;

    protected EventOutput(EventOutputType eventType, String outputName) {
        super(WorkloadOutputType.EVENT);
        this.eventType = eventType;
        this.outputName = outputName;
    }

    public EventOutputType getEventType() {
        return eventType;
    }

    public String getOutputName() {
        return outputName;
    }

    /**
     * Writes the same field that getOutputName returns, under a setter name that differs from the
     * getter's.
     */
    public void setName(String outputName) {
        this.outputName = outputName;
    }
}
