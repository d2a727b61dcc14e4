/*
 * Battery variant of the run configuration: it inherits the monitoring, system-info and
 * single-thread async setup, but supplies a BatteryBenchmarkRunner as the runner bean.
 */
package com.nornetec.choros.runner;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@ComponentScan({"com.nornetec.choros.runner"})
public class BenchmarkBatteryRunConfiguration extends BenchmarkRunConfiguration {

    @Override
    @Bean
    public BenchmarkRunner getBenchmarkRunner() {
        return new BatteryBenchmarkRunner();
    }
}
