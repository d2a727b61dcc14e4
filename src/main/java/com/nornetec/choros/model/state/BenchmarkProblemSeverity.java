/*
 * The three levels a benchmark problem can carry: ERROR, WARNING and AFFECTED.
 */
package com.nornetec.choros.model.state;

public enum BenchmarkProblemSeverity {
    ERROR,
    WARNING,
    AFFECTED,
}
