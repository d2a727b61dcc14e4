/*
 * Computes graphics, physics and overall scores for the Ice Storm presets of a DM_ANDROID run,
 * once, inside the constructor. The preset of the first explicit test info item selects three
 * workload results. getScore reads each one, and the three values are merged by a scaled harmonic
 * mean, a scaled physics value and a 0.7/0.2 weighted harmonic mean. The outcome is stored as an
 * immutable map keyed by TestDb result types. Cancelled or custom runs instead get zero DISABLED
 * entries.
 */
package com.nornetec.arielle.scoreformula.impl;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.scoreformula.ScoreFormula;
import com.google.common.collect.ImmutableMap;

public final class DmAndroidScoreFormula implements ScoreFormula {

  public final static float PHYSICS_SCORE_SCALING_CONSTANT = 315f;

  public final static float GRAPHICS_SCORE_SCALING_CONSTANT = 230f;

  public final static float PHYSICS_SCORE_WEIGHT = 0.2f;

  /**
   * Graphics and physics weights add up to the 0.9 used as the numerator of the final mean, which
   * keeps the overall score on the same scale as its two inputs.
   */
  public final static float GRAPHICS_SCORE_WEIGHT = 0.7f;

  private final ImmutableMap<ResultType, BenchmarkResult> results;

  /**
   * Stored so getResult resolves base types against the same preset that produced the keys in
   * results.
   */
  private final TestAndPresetType testAndPresetType;

  public DmAndroidScoreFormula(BenchmarkRunState bmRunState) {
    ImmutableMap.Builder<ResultType, BenchmarkResult> builder = new ImmutableMap.Builder<>();

    BenchmarkTestInfoItem bmTestInfoItem = bmRunState.findFirstExplicitBenchmarkTestInfoitem();
    testAndPresetType = bmTestInfoItem.getTestAndPresetType();

    // A cancelled run short-circuits before the preset is examined, so even a run that would
    // otherwise throw in the switch below gets DISABLED entries.
    if (bmRunState.benchmarkWasCancelled()) {
      addEmptyResults(testAndPresetType, builder);
    } else {

      // A non-custom run whose product is not DM_ANDROID adds nothing, leaving results empty.
      if (testAndPresetType.isCustom()) {
        addEmptyResults(testAndPresetType, builder);
      } else if (bmRunState.getProduct() == Product.DM_ANDROID) {

        float gt1Score = 0;
        float gt2Score = 0;
        float ptScore = 0;
        // Unlike the empty-result path, UNLIMITED is scored here and does receive a PHYSICS_SCORE
        // entry.
        switch (testAndPresetType.getPreset()) {
          case PERFORMANCE:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_PERFORMANCE,
                WorkloadType.ICE_STORM_GT1_PERFORMANCE);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_PERFORMANCE,
                WorkloadType.ICE_STORM_GT2_PERFORMANCE);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_PERFORMANCE,
                WorkloadType.ICE_STORM_PHYSICS_PERFORMANCE);
            break;
          case EXTREME:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_EXTREME,
                WorkloadType.ICE_STORM_GT1_EXTREME);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_EXTREME,
                WorkloadType.ICE_STORM_GT2_EXTREME);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_EXTREME,
                WorkloadType.ICE_STORM_PHYSICS_EXTREME);
            break;
          case UNLIMITED:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_UNLIMITED,
                WorkloadType.ICE_STORM_GT1_UNLIMITED);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_UNLIMITED,
                WorkloadType.ICE_STORM_GT2_UNLIMITED);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_UNLIMITED,
                WorkloadType.ICE_STORM_PHYSICS_UNLIMITED);
            break;
          default:
            throw new RuntimeException("Something went wrong with result parsing!");

        }

        // calculate graphics score
        int graphicsScore = Math.round(
            DmAndroidScoreFormula.GRAPHICS_SCORE_SCALING_CONSTANT * (2.0F / ((1.0F / gt1Score) + (1.0F / gt2Score))));

        // Scale the physics score
        int physicsScore = Math.round(DmAndroidScoreFormula.PHYSICS_SCORE_SCALING_CONSTANT * ptScore);

        // compute the weighted harmonic mean for the final score
        int markScore = Math.round(0.9f / ((DmAndroidScoreFormula.GRAPHICS_SCORE_WEIGHT / (float) graphicsScore)
            + DmAndroidScoreFormula.PHYSICS_SCORE_WEIGHT / (float) physicsScore));

        // Worked example: gt1 = gt2 = 30 give a harmonic mean of 30 and a graphics score of 6900;
        // pt = 20 gives 6300; the final score is 0.9 / (0.7/6900 + 0.2/6300), about 6757.
        addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.OK, graphicsScore);
        addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.OK, physicsScore);
        addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.OK, markScore);
      }
    }
    // Freezes the entries; duplicate keys from TestDb would make this call throw
    // IllegalArgumentException.
    results = builder.build();
  }

  /**
   * Clamping to 0.00001 keeps a measured zero from becoming an infinite reciprocal, while a failed
   * lookup still returns an exact 0.
   */
  private float getScore(BenchmarkRunState bmRunState, WorkloadSetTypeEnum setType,
      WorkloadType workloadType) {
    float score = 0;
    try {
      score = Math.max(0.00001F, bmRunState.getFirstWorkloadResult(setType, workloadType)
          .getPrimaryResultItem().getFloatValue());
    } catch (Exception e) {
      // A 0 here makes the harmonic means collapse: any missing workload leads to a final score of
      // 0 through float infinity rather than an exception.
      score = 0;
    }
    return score;
  }

  private void addEmptyResults(
      TestAndPresetType testAndPresetType,
      ImmutableMap.Builder<ResultType, BenchmarkResult> builder) {

    addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.DISABLED, 0);
    // A cancelled or custom UNLIMITED run has no physics entry, while a scored UNLIMITED run does.
    if (testAndPresetType.getPreset() != Preset.UNLIMITED) {
      addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.DISABLED, 0);
    }
    addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.DISABLED, 0);

  }

  private void addResult(TestAndPresetType testAndPresetType,
      ImmutableMap.Builder<ResultType, BenchmarkResult> builder,
      ResultBaseType resultBaseType, Status status, int score) {
    // The same TestDb mapping is used by getResult, so keys written here and keys read there
    // always agree for this preset.
    ResultType resultType = TestDb.getResultTypeByTestAndBaseType(testAndPresetType, resultBaseType);
    BenchmarkResult result = new BenchmarkResult(-1, resultType, score, status);
    builder.put(resultType, result);
  }

  @Override
  public BenchmarkResult getResult(ResultBaseType resultBaseType) {
    ResultType resultType = TestDb
        .getResultTypeByTestAndBaseType(testAndPresetType, resultBaseType);
    // Returns null for a base type that was never added, such as PHYSICS_SCORE on a disabled
    // UNLIMITED run.
    return results.get(resultType);
  }

  @Override
  public ImmutableMap<ResultType, BenchmarkResult> getResults() {
    return results;
  }
}
