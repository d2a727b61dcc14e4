/*
 * Inherits all of AbstractBenchmarkRunner and, after the inherited benchmarkCompleted step has
 * run, logs that the benchmark completed.
 */
package com.nornetec.choros.runner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBenchmarkRunner extends AbstractBenchmarkRunner {

    private static final Logger logger = LoggerFactory.getLogger(BaseBenchmarkRunner.class);

    @Override
    public void benchmarkCompleted() {
        super.benchmarkCompleted();
        logger.info("Benchmark completed.");
    }
}
