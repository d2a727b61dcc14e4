/*
 * Tracks whether a benchmark run is in progress so that application shutdown can wait for it.
 * BenchmarkRunEvent application events drive a small stateless4j machine through INITIAL_STATE,
 * BENCHMARK_STARTED and BENCHMARK_STOPPED. isRunning reports true except when the machine is
 * stopped, and the SmartLifecycle stop callback polls isRunning until the run ends.
 */
package com.nornetec.choros.runner;

import com.nornetec.choros.events.BenchmarkRunEvent;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.SmartLifecycle;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class BenchmarkRunLifeCycle implements SmartLifecycle, ApplicationListener<BenchmarkRunEvent> {

	private static final Logger logger = LoggerFactory.getLogger(BenchmarkRunLifeCycle.class);
	
	private enum BenchmarkState {
		INITIAL_STATE,
		BENCHMARK_STARTED,
		BENCHMARK_STOPPED
	}
	
	private StateMachine<BenchmarkState, BenchmarkRunEvent.BenchmarkEventType> stateMachine;
	
	/**
	 * From INITIAL_STATE either init completion or a start is accepted; after that the machine
	 * alternates between started and stopped, with one completion per start.
	 */
	public BenchmarkRunLifeCycle() {
		StateMachineConfig<BenchmarkState, BenchmarkRunEvent.BenchmarkEventType> config = new StateMachineConfig<>();
		config
			.configure(BenchmarkState.INITIAL_STATE)
				.permit(BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_INIT_COMPLETED, BenchmarkState.BENCHMARK_STOPPED)
				.permit(BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_STARTED, BenchmarkState.BENCHMARK_STARTED);
		config
			.configure(BenchmarkState.BENCHMARK_STARTED)
				.permit(BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_COMPLETED, BenchmarkState.BENCHMARK_STOPPED);
		config
			.configure(BenchmarkState.BENCHMARK_STOPPED)
				.permit(BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_STARTED, BenchmarkState.BENCHMARK_STARTED);
		stateMachine = new StateMachine<>(BenchmarkState.INITIAL_STATE, config);
	}
	
	@Override
	@Async
	public void onApplicationEvent(BenchmarkRunEvent event) {
		// In INITIAL_STATE a non-init event falls through to the shared fire call, so
		// BENCHMARK_STARTED still moves to BENCHMARK_STARTED, while BENCHMARK_COMPLETED has no
		// permit there and stateless4j rejects it.
		switch (stateMachine.getState()) {
		case INITIAL_STATE:
			if (event.getEventType() == BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_INIT_COMPLETED) {
				stateMachine.fire(event.getEventType());
				break;
			}
		case BENCHMARK_STARTED:
		case BENCHMARK_STOPPED:
			// BENCHMARK_STOPPED permits only BENCHMARK_STARTED; other triggers there are rejected by stateless4j.
			stateMachine.fire(event.getEventType());
			break;
		}
	}

	@Override
	public boolean isAutoStartup() {
		return false;
	}

	@Override
	public void stop(Runnable callback) {
		// Polls every 100 ms; an interrupt is logged and the wait continues, and the callback runs
		// only after the machine reaches BENCHMARK_STOPPED.
		while (this.isRunning()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.warn("interrupted while waiting for benchmark run end");
			}
		}
		callback.run();
	}

	@Override
	public void start() {
		// nothing todo
	}

	@Override
	public void stop() {
		// nothing todo
	}

	@Override
	public boolean isRunning() {
		// INITIAL_STATE counts as running, so a shutdown that comes before
		// BENCHMARK_INIT_COMPLETED also waits.
		switch (stateMachine.getState()) {
		case INITIAL_STATE:
		case BENCHMARK_STARTED:
			return true;
		case BENCHMARK_STOPPED:
		default:
			return false;
		}
	}

	@Override
	public int getPhase() {
		return 0;
	}
}
