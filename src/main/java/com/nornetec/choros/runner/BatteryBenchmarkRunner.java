/*
 * Runner that the battery configuration supplies; it inherits AbstractBenchmarkRunner and logs
 * completion after the inherited benchmarkCompleted step runs.
 */
package com.nornetec.choros.runner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryBenchmarkRunner extends AbstractBenchmarkRunner {

    private static final Logger logger = LoggerFactory.getLogger(BatteryBenchmarkRunner.class);

    @Override
    public void benchmarkCompleted() {
        super.benchmarkCompleted();
        logger.info("Benchmark completed.");
    }
}
