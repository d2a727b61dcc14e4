/*
 * Wraps a BenchmarkProblem with optional extra info for the UI; JSON exposes its severity, type
 * and info, but not the wrapped problem itself.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

public class UiBenchmarkProblem {

    private final BenchmarkProblem benchmarkProblem;

    private final String info;

    public UiBenchmarkProblem(BenchmarkProblem benchmarkProblem, String info) {
        this.benchmarkProblem = benchmarkProblem;
        this.info = info;
    }

    public UiBenchmarkProblem(BenchmarkProblem benchmarkProblem) {
        this.benchmarkProblem = benchmarkProblem;
        this.info = null;
    }

    @JsonIgnore
    public BenchmarkProblem getBenchmarkProblem() {
        return benchmarkProblem;
    }

    public BenchmarkProblemSeverity getSeverity() {
        return benchmarkProblem.getSeverity();
    }
    public String getType() {
        return benchmarkProblem.getType();
    }

    /**
     * Left out of the JSON when null, as it is after the one-argument constructor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getInfo() {
        return info;
    }

    /**
     * Equality and hashCode use only the wrapped problem, so two instances that differ only in
     * info are equal and collapse to one in a set.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UiBenchmarkProblem))
            return false;

        return ((UiBenchmarkProblem)other).benchmarkProblem == this.benchmarkProblem;
    }

    @Override
    public int hashCode() {
        return benchmarkProblem.hashCode();
    }
}
