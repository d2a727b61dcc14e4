/*
 * Workload output of type INSTRUCTION_SET carrying the name of the instruction set as a single
 * string.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The CPU instruction set the workload used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionSetOutput extends WorkloadOutput {
    /**
     * Null until Jackson or a caller sets it; it has no default, unlike the "" defaults of the
     * device outputs.
     */
    private String instructionSet;

    public InstructionSetOutput() {
        super(WorkloadOutputType.INSTRUCTION_SET);
    }

    public String getInstructionSet() {
        return instructionSet;
    }

    public void setInstructionSet(String instructionSet) {
        this.instructionSet = instructionSet;
    }
}
