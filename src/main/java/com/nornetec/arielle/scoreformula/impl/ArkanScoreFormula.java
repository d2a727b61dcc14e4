/*
 * Turns a benchmark run state into graphics, physics and overall scores for the Sling Shot
 * presets, all computed once in the constructor and kept in an immutable map. The preset of the
 * first explicit test info item picks which three workload results are read. Each result is
 * fetched through getScore and combined into a scaled harmonic mean for graphics, a scaled physics
 * value and a weighted harmonic mean of the two. Cancelled or custom runs get zero-valued DISABLED
 * entries instead, and lookups by base type go through TestDb with the same test-and-preset type.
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

public class ArkanScoreFormula implements ScoreFormula {

  public final static float PHYSICS_SCORE_SCALING_CONSTANT = 315f;

  public final static float GRAPHICS_SCORE_SCALING_CONSTANT = 230f;

  /**
   * The two weights sum to 0.9, the numerator of the final harmonic mean, so equal graphics and
   * physics scores give that same value as the overall score.
   */
  public final static float PHYSICS_SCORE_WEIGHT = 0.2f;

  public final static float GRAPHICS_SCORE_WEIGHT = 0.7f;

  private final ImmutableMap<ResultType, BenchmarkResult> results;

  /**
   * Kept after construction so getResult can map a base type to the same result-type keys that
   * were used when filling results.
   */
  private final TestAndPresetType testAndPresetType;

  public ArkanScoreFormula(BenchmarkRunState bmRunState) {
    ImmutableMap.Builder<ResultType, BenchmarkResult> builder = new ImmutableMap.Builder<>();

    BenchmarkTestInfoItem bmTestInfoItem = bmRunState.findFirstExplicitBenchmarkTestInfoitem();
    testAndPresetType = bmTestInfoItem.getTestAndPresetType();

    // Cancellation is checked first, so a cancelled run gets DISABLED zero entries even for a
    // non-custom preset.
    if (bmRunState.benchmarkWasCancelled()) {
      addEmptyResults(testAndPresetType, builder);
    } else {

      // Runs that are neither custom nor DM_ANDROID fall through both branches and leave the
      // builder empty, so getResults returns an empty map and getResult returns null.
      if (testAndPresetType.isCustom()) {
        addEmptyResults(testAndPresetType, builder);
      } else if (bmRunState.getProduct() == Product.DM_ANDROID) {

        float gt1Score = 0;
        float gt2Score = 0;
        float ptScore = 0;
        // Each listed preset selects its own GT1, GT2 and physics workloads; any other preset
        // throws a RuntimeException, so no formula object is created.
        switch (testAndPresetType.getPreset()) {
          case ES_31:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31,
                WorkloadType.SLING_SHOT_GT1_ES_31);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31,
                WorkloadType.SLING_SHOT_GT2_ES_31);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_31,
                WorkloadType.SLING_SHOT_PHYSICS_ES_31);
            break;
          case ES_30:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_30,
                WorkloadType.SLING_SHOT_GT1_ES_30);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_30,
                WorkloadType.SLING_SHOT_GT2_ES_30);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_30,
                WorkloadType.SLING_SHOT_PHYSICS_ES_30);
            break;
          case ES_30_UNLIMITED:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_30_UNLIMITED,
                WorkloadType.SLING_SHOT_GT1_ES_30_UNLIMITED);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_30_UNLIMITED,
                WorkloadType.SLING_SHOT_GT2_ES_30_UNLIMITED);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_30_UNLIMITED,
                WorkloadType.SLING_SHOT_PHYSICS_ES_30_UNLIMITED);
            break;
          case ES_31_UNLIMITED:
            gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31_UNLIMITED,
                WorkloadType.SLING_SHOT_GT1_ES_31_UNLIMITED);
            gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31_UNLIMITED,
                WorkloadType.SLING_SHOT_GT2_ES_31_UNLIMITED);
            ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_31_UNLIMITED,
                WorkloadType.SLING_SHOT_PHYSICS_ES_31_UNLIMITED);
            break;
          default:
            throw new RuntimeException("Something went wrong with result parsing!");

        }

        // calculate graphics score
        int graphicsScore = Math.round(
            ArkanScoreFormula.GRAPHICS_SCORE_SCALING_CONSTANT * (2.0F / ((1.0F / gt1Score) + (1.0F / gt2Score))));

        // Scale the physics score
        int physicsScore = Math.round(ArkanScoreFormula.PHYSICS_SCORE_SCALING_CONSTANT * ptScore);

        // compute the weighted harmonic mean for the final score
        int markScore = Math.round(0.9f / ((ArkanScoreFormula.GRAPHICS_SCORE_WEIGHT / (float) graphicsScore)
            + ArkanScoreFormula.PHYSICS_SCORE_WEIGHT / (float) physicsScore));

        // Worked example: gt1 = 40 and gt2 = 60 give a harmonic mean of 48 and a graphics score of
        // 230 × 48 = 11040; pt = 20 gives 315 × 20 = 6300; the final score is 0.9 / (0.7/11040 +
        // 0.2/6300), about 9459.
        addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.OK, graphicsScore);
        addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.OK, physicsScore);
        addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.OK, markScore);
      }
    }
    // Guava's build throws IllegalArgumentException if TestDb mapped two base types to the same
    // result type.
    results = builder.build();
  }

  /**
   * Reads the primary value of the first matching workload result and clamps it to at least
   * 0.00001, so a zero or negative value still gives a finite reciprocal in the harmonic means.
   */
  private float getScore(BenchmarkRunState bmRunState, WorkloadSetTypeEnum setType,
      WorkloadType workloadType) {
    float score = 0;
    try {
      score = Math.max(0.00001F, bmRunState.getFirstWorkloadResult(setType, workloadType)
          .getPrimaryResultItem().getFloatValue());
    } catch (Exception e) {
      // Any failure in the lookup chain yields 0; float 1/0 is infinite, so a missing GT workload
      // drives the graphics score to 0, a missing physics workload gives a physics score of 0, and
      // either way the final score rounds to 0.
      score = 0;
    }
    return score;
  }

  private void addEmptyResults(
      TestAndPresetType testAndPresetType,
      ImmutableMap.Builder<ResultType, BenchmarkResult> builder) {

    addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.DISABLED, 0);
    // The UNLIMITED preset gets no PHYSICS_SCORE entry, so getResult for that base type returns
    // null in this case.
    if (testAndPresetType.getPreset() != Preset.UNLIMITED) {
      addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.DISABLED, 0);
    }
    addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.DISABLED, 0);

  }

  private void addResult(TestAndPresetType testAndPresetType,
      ImmutableMap.Builder<ResultType, BenchmarkResult> builder,
      ResultBaseType resultBaseType, Status status, int score) {
    // TestDb turns the test-and-preset type plus the base type into the concrete map key;
    // getResult repeats the same lookup to read entries back.
    ResultType resultType = TestDb.getResultTypeByTestAndBaseType(testAndPresetType, resultBaseType);
    BenchmarkResult result = new BenchmarkResult(-1, resultType, score, status);
    builder.put(resultType, result);
  }

  @Override
  public BenchmarkResult getResult(ResultBaseType resultBaseType) {
    ResultType resultType = TestDb
        .getResultTypeByTestAndBaseType(testAndPresetType, resultBaseType);
    // ImmutableMap.get returns null when there is no entry for the mapped type, for example with
    // the empty map left for other products.
    return results.get(resultType);
  }

  @Override
  public ImmutableMap<ResultType, BenchmarkResult> getResults() {
    return results;
  }
}
