/*
 * Drives the benchmark-run state machine with events as the host app would and checks where it
 * ends up. Each test builds a run state, a driver, an allowed-transition table, an FSM and a
 * factory that turns an event type into a full event. The factory reads the run's current
 * execution state when each event is made. The first two tests chain a host FSM, which starts
 * workloads and reacts to results, in front of the configured chain. They send one resume event,
 * then one result event per finished workload. The last test checks that a transition missing from
 * the allowed set is refused and leaves the state unchanged.
 */
package com.nornetec.arielle.bmrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class BmRunFsmDriverTest {

  /**
   * The host's part of the chain: it starts a workload and notices its result, as the app that
   * runs the workloads does.
   */
  private static class HostFsm extends AbstractBmRunFsm {
    @Override
    protected BmRunExecutionState stateStartWorkload(BmRunFsmEvent fsmEvent) {
      // Moves to WORKLOAD_STARTED whatever the event is.
      return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_STARTED);
    }

    @Override
    protected BmRunExecutionState stateWorkloadStarted(BmRunFsmEvent fsmEvent) {
      if (fsmEvent.getType() == BmRunFsmEventType.WORKLOAD_RESULT_ADDED) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD);
      }
      // Any other event leaves the state as it is, so the run waits in WORKLOAD_STARTED until a
      // result is reported.
      return fsmEvent.getExecutionState();
    }
  }

  private static BmRunFsmEventFactory eventFactory(BenchmarkRunState run) {
    // Defaults to reporting system info as refreshed for every event.
    return eventFactory(run, () -> true);
  }

  private static BmRunFsmEventFactory eventFactory(BenchmarkRunState run, BooleanSupplier systemInfoRefreshed) {
    // Reads the run inside the lambda, so each event carries the state and current workload as
    // they are when the event is sent. It does not use the values from when the factory was built.
    // The supplier is asked anew for every event.
    return type -> {
      BmRunExecutionState state = run.getBmRunExecutionState();
      return new BmRunFsmEvent(type, state, run.getSettings(), run.getRunErrors(),
          run.getSelectedWorkloadSetTypes(), run.findByIndex(state.getCurrentWorkloadIndex()),
          run.getWorkloadCount() - 1, true, systemInfoRefreshed.getAsBoolean(), new SystemInfo(), 0, 0, 0);
    };
  }

  @Test
  void runStepsThroughAllWorkloadsOfTwoPassesToCompletion() {
    BenchmarkRunState run = new BenchmarkRunState(Product.DM_ANDROID);
    WorkloadSet set = new WorkloadSet(run);
    set.addWorkload(new Workload(WorkloadType.PCM8_WRITING, set));
    set.addWorkload(new Workload(WorkloadType.PCM8_CASUAL_GAMING, set));
    run.addSet(set);
    // Two fixed passes over two workloads, so four workload runs are expected.
    run.setSetting(new ConcreteSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 2));

    List<BmRunFsm> chain = new ArrayList<>();
    chain.add(new HostFsm());
    chain.addAll(FsmConfigUtil.getConfiguredFsmChain(run, null));
    BmRunFsmDriver driver = new BmRunFsmDriver(run, BmRunFsmConstants.ANDROID_ALLOWED_TRANSITIONS,
        new ChainedFsm(chain), eventFactory(run));

    // Resume starts the run. The loop then goes on only while the machine waits in
    // WORKLOAD_STARTED.
    driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
    List<String> ran = new ArrayList<>();
    while (run.getFsmState() == BmRunExecutionFsmState.WORKLOAD_STARTED) {
      BmRunExecutionState state = run.getBmRunExecutionState();
      Workload current = run.findByIndex(state.getCurrentWorkloadIndex());
      ran.add(state.getLoopingCounter() + ":" + current.getType().getName());
      // The result goes on the workload before the event is sent, so the workload the event
      // carries already holds it.
      current.addResult(new WorkloadResult(state.getLoopingCounter(), Status.OK));
      driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
    }

    assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, run.getFsmState());
    // Each entry is the looping counter and the workload name: pass 0 runs both workloads in set
    // order, then pass 1 does.
    assertEquals(List.of("0:Pcm8Writing", "0:Pcm8CasualGaming", "1:Pcm8Writing", "1:Pcm8CasualGaming"), ran);
    assertEquals(0, run.getRunErrors().size());
  }

  @Test
  void aRunErrorWhileWaitingForSystemInfoFinalizesTheRun() {
    BenchmarkRunState run = new BenchmarkRunState(Product.DM_ANDROID);
    WorkloadSet set = new WorkloadSet(run);
    set.addWorkload(new Workload(WorkloadType.PCM8_WRITING, set));
    run.addSet(set);
    List<BmRunFsm> chain = new ArrayList<>();
    chain.add(new HostFsm());
    chain.addAll(FsmConfigUtil.getConfiguredFsmChain(run, null));
    // An AtomicBoolean lets the test change what the factory reports after the driver is built.
    AtomicBoolean systemInfoRefreshed = new AtomicBoolean(true);
    BmRunFsmDriver driver = new BmRunFsmDriver(run, BmRunFsmConstants.ANDROID_ALLOWED_TRANSITIONS,
        new ChainedFsm(chain), eventFactory(run, systemInfoRefreshed::get));

    driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
    assertEquals(BmRunExecutionFsmState.WORKLOAD_STARTED, run.getFsmState());
    systemInfoRefreshed.set(false);
    // With a run error recorded and system info not refreshed, the result event must still end the
    // run at BENCHMARK_COMPLETED.
    run.addRunError(new BenchmarkRunError(Status.ERROR, "device lost"));
    driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);

    assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, run.getFsmState());
  }

  @Test
  void aTransitionOutsideTheAllowedSetIsRefused() {
    BenchmarkRunState run = new BenchmarkRunState(Product.DM_ANDROID);
    // Tries to go from NOT_STARTED straight to BENCHMARK_COMPLETED, which the Android table
    // refuses.
    BmRunFsm jumpToEnd = event -> event.getExecutionState().stateTransition(BmRunExecutionFsmState.BENCHMARK_COMPLETED);
    BmRunFsmDriver driver = new BmRunFsmDriver(run, BmRunFsmConstants.ANDROID_ALLOWED_TRANSITIONS,
        jumpToEnd, eventFactory(run));

    assertThrows(IllegalArgumentException.class, () -> driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME));
    // The refused transition leaves the run's state untouched.
    assertEquals(BmRunExecutionFsmState.NOT_STARTED, run.getFsmState());
  }
}
