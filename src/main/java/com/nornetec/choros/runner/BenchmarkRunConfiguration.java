/*
 * Spring configuration that registers the base runner, a new MonitoringServiceImpl and the
 * SystemInfoServiceImpl instance as beans. It also sends @Async work to one named daemon thread
 * and logs any exception such work throws.
 */
package com.nornetec.choros.runner;

import com.nornetec.choros.monitoring.MonitoringService;
import com.nornetec.choros.monitoring.MonitoringServiceImpl;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@ComponentScan({ "com.nornetec.choros.runner" })
public class BenchmarkRunConfiguration implements AsyncConfigurer {

	private static final Logger logger = LoggerFactory.getLogger(BenchmarkRunConfiguration.class);
	
    @Bean
    public BenchmarkRunner getBenchmarkRunner() {
        // Subclasses replace this bean; the battery configuration returns a BatteryBenchmarkRunner
        // instead.
        return new BaseBenchmarkRunner();
    }

    @Bean
    public MonitoringService getMonitoringService() {
    	return new MonitoringServiceImpl();
    }
    

    @Bean
    public SystemInfoService getSystemInfoService() {
    	return SystemInfoServiceImpl.getInstance();
    }

	@Override
	public Executor getAsyncExecutor() {
		// A single worker runs async tasks one at a time in submission order, so
		// BenchmarkRunLifeCycle handles events sequentially; because it is a daemon thread, it
		// does not keep the JVM alive at exit.
		return Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "benchmark-run-executor");
			t.setDaemon(true);
			return t;
		});
	}

	@Override
	public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
		// The throwable is passed last with no placeholder for it, so SLF4J logs its stack trace
		// after the method and its arguments.
		return (t,m,p) -> logger.error("uncaught exception on benchmark run executor on method {} ({})",m,p,t);
	}
}
