/*
 * Builds a sample run through the model's own setters and adds one set of results per pass in a
 * loop. The values therefore follow from the pass number, and tests can check exact figures. Every
 * call loads TestDb before the test and result-type lookups that follow it. Each call returns a
 * new run state, while the loaded TestDb state is shared.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableSet;

/**
 * Test data: a finished Fire Strike run as the runner leaves it, with a workload result, a
 * per-pass score and an untyped measurement for every pass, and a whole-run score.
 */
public final class SampleRunState {

  /**
   * Only the static builder is used; no instances are made.
   */
  private SampleRunState() {
  }

  public static BenchmarkRunState fireStrike(String runId, int passes) {
    // Loads only the Fire Strike and UNKNOWN families. Because TestDb is static, this also sets
    // what later callers see.
    TestDb.load(ImmutableSet.of(BenchmarkTestFamily.FIRE_STRIKE, BenchmarkTestFamily.UNKNOWN));
    BenchmarkRunState run = new BenchmarkRunState(Product.DM, new Version("2.0.0"));
    ApplicationInfo info = new ApplicationInfo();
    info.setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, "2.0.0"));
    info.setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_RUN_ID, runId));
    info.setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_START_TIME, "2020-01-02T03:04:05Z"));
    info.setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_FINISH_TIME, "2020-01-02T03:09:10Z"));
    run.setApplicationInfo(info);
    run.addBenchmarkTestInfoitem(new BenchmarkTestInfoItem(new BenchmarkTestVersion(
        TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE, Preset.PERFORMANCE), new Version("1.1")),
        TestRunType.EXPLICIT));

    WorkloadSet set = new WorkloadSet(WorkloadSetTypeEnum.FIRE_STRIKE_GT1_PERFORMANCE, run);
    Workload workload = new Workload(WorkloadType.FIRE_STRIKE_GT1_PERFORMANCE, set);
    set.addWorkload(workload);
    run.addSet(set);
    // The selected set types match the sets present, which the validator compares.
    run.addSelectedWorkloadSetType(WorkloadSetTypeEnum.FIRE_STRIKE_GT1_PERFORMANCE);

    for (int pass = 0; pass < passes; pass++) {
      // With passes = 2, the workload results are 50.5 and 51.5, frames are 1000 and 1001 and the
      // per-pass scores are 12000 and 12001.
      WorkloadResult result = new WorkloadResult(pass, Status.OK);
      result.setPrimaryResultItem(new TypedWorkloadResultItem(
          TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_GT1_P"), 50.5 + pass));
      result.addSecondaryResultItem(new CustomWorkloadResultItem("frames", "count", 1000 + pass));
      workload.addResult(result);
      run.addResult(new BenchmarkResult(pass,
          TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P_FOR_PASS"), 12000 + pass, Status.OK));
    }
    // Pass index -1 sets the whole-run score apart from the per-pass ones, and exports show it as
    // its own row.
    run.addResult(new BenchmarkResult(-1,
        TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P"), 11000, Status.OK));
    // The looping counter is the last pass index, passes - 1, which is 1 for two passes. With
    // passes = 0 no pass results are added and the counter is -1.
    run.setBmRunExecutionState(new BmRunExecutionState(BmRunExecutionFsmState.BENCHMARK_COMPLETED, passes - 1, 0));
    return run;
  }
}
