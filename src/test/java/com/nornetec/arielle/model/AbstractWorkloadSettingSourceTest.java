/*
 * Checks how settings resolve across the run, set and workload levels, and how the allow-fail
 * setting changes the run status. Each test gets a fresh run holding one set that holds one
 * workload. A workload lookup falls back to its set and then to the run, and a setting at a lower
 * level wins. Removal with parent resolution strips one level per call.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class AbstractWorkloadSettingSourceTest {

  private BenchmarkRunState run;
  private WorkloadSet set;
  private Workload workload;

  @BeforeEach
  void buildRun() {
    run = new BenchmarkRunState(Product.UNKNOWN);
    set = new WorkloadSet(run);
    workload = new Workload(set);
    // The workload is linked into the set and the set into the run, so lookups can climb to both
    // parents.
    set.addWorkload(workload);
    run.addSet(set);
  }

  @Test
  void workloadSettingsFallBackToSetAndRunAndLocalSettingWins() {
    ConcreteSetting runWidth = new ConcreteSetting(SettingType.RENDERING_RESOLUTION_WIDTH, 1920);
    run.setSetting(runWidth);
    run.setSetting(new ConcreteSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 1));
    set.setSetting(new ConcreteSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 2));
    workload.setSetting(new ConcreteSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 3));

    // Found through the set in the run, as the very instance the run holds.
    assertSame(runWidth, workload.getSettingByType(SettingType.RENDERING_RESOLUTION_WIDTH));
    // The workload's own 3 wins over the set's 2 and the run's 1.
    assertEquals(3, workload.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0));
    assertEquals(2, set.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0));
    // getSettings merges the levels by type, giving 2: width from the run and passes from the
    // workload. getLocalSettings counts only the workload's own setting.
    assertEquals(2, workload.getSettings().size());
    assertEquals(1, workload.getLocalSettings().size());

    // Removing the local setting uncovers the set's; the next removal goes one level up only.
    workload.removeSettingByTypeWithParentResolution(SettingType.LOOP_BMRUN_FIXED_PASSES);
    assertEquals(2, workload.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0));
    workload.removeSettingByTypeWithParentResolution(SettingType.LOOP_BMRUN_FIXED_PASSES);
    // After two removals only the run's value 1 is left.
    assertEquals(1, workload.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0));
    // The width lives on the run, so removing it from the workload alone finds nothing and returns
    // false.
    assertFalse(workload.removeSettingByType(SettingType.RENDERING_RESOLUTION_WIDTH));
    // A type set at no level resolves to null.
    assertNull(workload.getSettingByType(SettingType.ALLOW_FAIL));
  }

  @Test
  void allowFailOfTheRunAppliesToWorkloadErrorsUnlessTheWorkloadSaysOtherwise() {
    workload.addResult(new WorkloadResult(0, Status.ERROR));
    // One ERROR result with no allow-fail setting makes the run ERROR.
    assertEquals(Status.ERROR, run.getBenchmarkRunStatus());

    run.setSetting(new ConcreteSetting(SettingType.ALLOW_FAIL, true));
    assertEquals(Status.OK, run.getBenchmarkRunStatus());

    workload.setSetting(new ConcreteSetting(SettingType.ALLOW_FAIL, false));
    // The workload's own false overrides the run's true, so its error counts again.
    assertEquals(Status.ERROR, run.getBenchmarkRunStatus());
  }
}
