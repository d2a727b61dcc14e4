/*
 * Static helpers that score formula elements call with plain doubles or with grouped variables,
 * each returning its result wrapped in an FmTemporaryVariable, FmArrayVariable or
 * FmGroupedArrayVariable. The fixed-arity staged physics scores pack their arguments into arrays
 * for arrayStagedPhysicsScore, while the slingshot and threeStageScore overloads build a clamped
 * weighted sum. Series helpers cut a flat array into loops at each -1 with splitToSeries before
 * averaging or counting. Grouped helpers first bucket FmGroupedVariable values by one entry of
 * their group list through getGroupedVariableResultTree and then apply the scalar statistics to
 * each bucket. winningLoop yields a group number or -1, and the *OfGroupIndex methods treat an
 * indexGoal of -1 as having no group to read.
 */
package com.nornetec.arielle.model.scores;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of mathematical functions needed to calculate scores. In theory this
 * class should be only module called by score formula elements.
 */

public class FmScoreMath
{
   private static final Logger logger = LoggerFactory.getLogger(FmScoreMath.class);

   /**
    * The private constructor keeps the class from being instantiated, so callers reach everything
    * through the static methods.
    */
   private FmScoreMath()
   {
   }

   /**
    * Passes all eight arguments through unchanged to threeStagePhysicsScore, so both give the same
    * score for the same input.
    */
   @Deprecated
   public static FmVariable stagedPhysicsScore(
         double stage0, double stage1, double stage2,
         double norm0, double norm1, double norm2, double lowFpsLimit,
         double highFpsLimit)
   {
      return threeStagePhysicsScore(stage0, stage1, stage2, norm0, norm1, norm2, lowFpsLimit, highFpsLimit);
   }

   /**
    * Computes a staged score from per-section FPS averages and normalization constants.
    * Sections are processed in order; each section's normalized score (FPS multiplied by its
    * normalization constant) is blended with the previous section's normalized score using a
    * weight interpolated linearly between the low and high limit.
    * Processing stops at the first section below the low limit, at a NaN section or at the last section.
    *
    * @param stage0         FPS average in first section of test
    * @param stage1         FPS average in second section of test
    * @param stage2         FPS average in third section of test
    * @param norm0          Normalization constant for first section
    * @param norm1          Normalization constant for second section
    * @param norm2          Normalization constant for third section
    * @param lowFpsLimit    Lower FPS limit
    * @param highFpsLimit   Upper FPS limit
    *
    * @return normalized score
    */
   public static FmVariable threeStagePhysicsScore(
         double stage0, double stage1, double stage2,
         double norm0, double norm1, double norm2, double lowFpsLimit,
         double highFpsLimit)
   {
      // Sections are packed in test order because arrayStagedPhysicsScore walks them from index 0
      // and may stop early, so swapping two stages changes which ones are read at all.
      double sectionResults[] = {stage0, stage1, stage2};
      double sectionFpsNormalizationConstants[] = {norm0, norm1, norm2};

      return arrayStagedPhysicsScore(sectionResults, sectionFpsNormalizationConstants, lowFpsLimit, highFpsLimit);
   }

   /**
    * Computes a staged score from per-section FPS averages and normalization constants.
    * Sections are processed in order; each section's normalized score (FPS multiplied by its
    * normalization constant) is blended with the previous section's normalized score using a
    * weight interpolated linearly between the low and high limit.
    * Processing stops at the first section below the low limit, at a NaN section or at the last section.
    *
    * @param stage0               FPS average in first section of test
    * @param stage1               FPS average in second section of test
    * @param stage2               FPS average in third section of test
    * @param stage3               FPS average in fourth section of test
    * @param norm0                Normalization constant for first section
    * @param norm1                Normalization constant for second section
    * @param norm2                Normalization constant for third section
    * @param norm3                Normalization constant for fourth section
    * @param lowFpsLimit          Lower FPS limit
    * @param highFpsLimit         Upper FPS limit
    * @return normalized score
    */
   public static FmVariable fourStagePhysicsScore(
         double stage0, double stage1, double stage2, double stage3,
         double norm0, double norm1, double norm2, double norm3,
         double lowFpsLimit,
         double highFpsLimit)
   {
      // Same packing as the three-stage variant with a fourth section added; the stage and norm
      // arrays have equal length, which arrayStagedPhysicsScore needs when it indexes norm with
      // the stage index.
      double sectionResults[] = {stage0, stage1, stage2, stage3};
      double sectionFpsNormalizationConstants[] = {norm0, norm1, norm2, norm3};

      return arrayStagedPhysicsScore(sectionResults, sectionFpsNormalizationConstants, lowFpsLimit, highFpsLimit);
   }

   /**
    * The norm array must be at least as long as stages, because norm[i] is read for every visited
    * index. Trace with stages {60, 20, 5}, norm {1, 2, 4}, limits 10 and 30: stage 0 gives 60 and
    * passes; stage 1 gives 40 with weight (30-60)/20 clamped to 0, so 40; stage 2 gives 20 with
    * weight (30-20)/20 = 0.5, so 0.5*40 + 0.5*20 = 30, and since 5 is below 10 the result is 30.
    * An empty stages array returns 0.
    */
   public static FmVariable arrayStagedPhysicsScore(double[] stages, double[] norm, double lowLimit, double highLimit)
   {
      // Stays 0 when stages is empty or a NaN is met before any section sets the result, so a NaN
      // in stage 1 after a passing stage 0 yields 0, not stage 0's score.
      double primaryResultValue = 0.0; //assume result is zero unless there are valid stages
      double prevNormalizedFps = 0.0;
      double prevFps = 0.0;
      for (int i=0; i< stages.length; i++)
      {
         // Marks the final section so it always settles the result even when its FPS is above the
         // low limit.
         boolean lastRound = (i == stages.length-1);
         boolean firstRound = (i == 0);

         //get current round stage score
         double sectionScore = stages[i];
         // The product is formed before the NaN test; a NaN stage makes it NaN, but the break
         // below means it is never used.
         double normalizationConstant = norm[i];
         double fpsNormalized = sectionScore * normalizationConstant;

         // Breaking here skips the assignment to primaryResultValue, so the score falls back to
         // its initial 0 and no later section is consulted.
         if(Double.isNaN(sectionScore))
         {
            //do nothing on NaN values
            break;  //sections after this are ignored as well
         }

         // The weight is the share of the previous section's normalized score kept in the mix: a
         // previous FPS at or above highLimit gives 0, one exactly at lowLimit gives 1, and one
         // halfway between gives 0.5.
         double weight;

         // With weight 0 the mix below reduces to the current section's own normalized score,
         // which is the value returned when only one section is valid.
         if(firstRound)
         {
            // no previous stage, take only the current stage score
            weight = 0;
         }
         else
         {
            //calculate weight from the previous stage FPS between the limits
            weight = (highLimit - prevFps) / (highLimit - lowLimit);

            // the previous stage reached the low limit, so the weight cannot exceed 1
            weight = Math.max(0, weight);
         }

         // mix normalized score of previous stage with current
         double weightedAverageFps = prevNormalizedFps * weight + (1-weight) * fpsNormalized;

         // An FPS exactly equal to lowLimit counts as passing, so the walk continues to the next
         // section.
         boolean fpsIsAboveLowLimit = (sectionScore >= lowLimit);
         boolean fpsIsBelowLowLimit = !fpsIsAboveLowLimit;
         // A failing section still contributes its mixed score; the result is taken from the first
         // failing section or, if none fails, from the last one.
         if( fpsIsBelowLowLimit || lastRound )   // current section is below the low limit or this is the last section
         {
            primaryResultValue = weightedAverageFps;
            break;   //ignore all stages after using this one
         }

         // Only passing, non-final sections reach this point, which is why prevFps is never below
         // lowLimit and the weight stays within 0 to 1.
         prevFps = sectionScore;
         prevNormalizedFps = fpsNormalized;
      }

      return new FmTemporaryVariable(primaryResultValue);
   }

   /**
    * Computes slingshot physics test score as a weighted sum of the section FPS averages
    * using fixed normalization constants (see threeStageScore).
    *
    * Result is arbitrary score, and it might be necessary to multiply it with some scaling
    *
    * @param F1    FPS average in first section of test
    * @param F2    FPS average in second section of test
    * @param F3    FPS average in third section of test
    * @param LHigh Upper cap for each section FPS, used only when positive
    *
    * @return score
    */
   public static FmVariable slingShotPhysicsScore(
         double F1, double F2, double F3,
         double LHigh)
   {
      // The three constants are the per-section weights handed to threeStageScore as N1, N2 and
      // N3; F1 is weighted by N1 and so on.
      double N1; double N2; double N3;
      N1 = 1.00;
      N2 = 3.26;
      N3 = 10.6;
      return threeStageScore(F1, F2, F3, N1, N2, N3, LHigh);
   }

   /**
    * Same fixed weights as the capped overload, but with a negative LHigh so threeStageScore takes
    * its branch without an upper cap.
    */
   public static FmVariable slingShotPhysicsScore(double F1, double F2, double F3)
   {
      // Any value that is not positive disables the cap in threeStageScore; only its sign matters
      // there.
      double LMax = -999.9;
      double N1; double N2; double N3;
      N1 = 1.00;
      N2 = 3.26;
      N3 = 10.6;
      return threeStageScore(F1, F2, F3, N1, N2, N3, LMax);
   }

   /**
    * Convenience overload with caller-supplied weights and the same non-positive sentinel, so each
    * section is only clamped at 0.
    */
   public static FmVariable threeStageScore(
         double F1, double F2, double F3,
         double N1, double N2, double N3)
   {
      double LMax = -999.9;
      return threeStageScore(F1, F2, F3, N1, N2, N3, LMax);
   }

   /**
    * Weighted sum of three section FPS values. Each value is clamped to [0, LHigh] when LHigh
    * is positive, otherwise only negative values are clamped to 0.
    *
    * @return score
    */
   public static FmVariable threeStageScore(
         double F1, double F2, double F3,
         double N1, double N2, double N3,
         double LHigh)
   {
      // Arrays pair each FPS with its weight by index so one loop can clamp and weight all three
      // sections.
      double[] F = new double[] {F1, F2, F3};
      double[] N = new double[] {N1, N2, N3};

      double score = 0.0;
      for(int i=0; i<F.length; i++)
      {
         double sectionScore = 0.0;
         // Example with LHigh 60, F {70, -5, 30} and N {1, 3.26, 10.6}: 70 is capped to 60, -5 is
         // raised to 0, and 30 passes, giving 60 + 0 + 318 = 378. A NaN FPS makes Math.min and
         // Math.max return NaN, so the whole score becomes NaN.
         if(LHigh > 0)
         {
            sectionScore = N[i] * Math.max(0, Math.min(LHigh, F[i]));
         }
         else
         {
            sectionScore = N[i] * Math.max(0, F[i]);
         }
         score += sectionScore;
      }

      return new FmTemporaryVariable(score);
   }

   /**
    * Turns each input into its reciprocal in the same order, so 0.016 becomes 62.5; a zero entry
    * yields positive infinity since double division does not throw.
    */
   public static FmVariable fpsToFt(double... frameTimes)
   {
      ImmutableList.Builder<FmVariable> builder = new ImmutableList.Builder<>();
      for (int i = 0; i < frameTimes.length; i++)
      {
         builder.add(
            new FmTemporaryVariable(1d / frameTimes[i]));
      }
      return new FmArrayVariable(builder.build());
   }

   /**
    * Splits at -1, averages each non-empty loop, then returns the square root of the summed
    * squared differences between those averages and the mean of all values. For {1, 3, -1, 5} the
    * loops average 2 and 5, the overall mean is 9/3 = 3, and the result is sqrt(1 + 4), about
    * 2.236.
    */
   public static FmVariable varOfAvg(double... values)
   {
      List<List<Double>> series = splitToSeries(values, -1);

      ImmutableList.Builder<Double> averages = ImmutableList.builder();
      int countOfAll = 0;
      double sumOfAll = 0;
      for (List<Double> s : series)
      {
         if (!s.isEmpty())
         {
            double sum = 0;
            for (Double v : s)
            {
               sum += v;
            }
            countOfAll += s.size();
            sumOfAll  += sum;
            averages.add(sum / s.size());
         }
      }
      // The overall mean is weighted by loop length rather than being the mean of the loop
      // averages; with no values it is 0/0, which is NaN.
      double averageOfAll = sumOfAll / countOfAll;

      // Seeding with NaN when no values were seen makes the final square root NaN too, instead of
      // reporting 0 for an empty input.
      double var = countOfAll == 0 ? Double.NaN : 0;
      for (Double avg : averages.build())
      {
         double diff = avg - averageOfAll;
         var += diff * diff;
      }
      return new FmTemporaryVariable(Math.sqrt(var));
   }

   /**
    * Returns the smallest loop average after splitting at -1; for {4, 6, -1, 1} the averages are 5
    * and 1, so the result is 1, and it stays NaN if no loop has values.
    */
   public static FmVariable minOfAvg(double... values)
   {
      List<List<Double>> series = splitToSeries(values, -1);
      double min = Double.NaN;

      int countOfAll = 0;
      double sumOfAll = 0;
      for (List<Double> s : series)
      {
         if (!s.isEmpty())
         {
            double sum = 0;
            for (Double v : s)
            {
               sum += v;
            }
            countOfAll += s.size();
            sumOfAll  += sum;
            // The NaN test lets the first average seed min, because any comparison with NaN is
            // false and would otherwise never replace it.
            if (sum / s.size() < min || Double.isNaN(min))
               min = sum / s.size();
         }
      }
      return new FmTemporaryVariable(min);
   }

   /**
    * Counts every series splitToSeries produces, empty ones included: {1, -1, 2, -1} gives 2, {1,
    * -1, -1, 2} gives 3, and an empty array gives 1 because the initial series is still pending at
    * the end.
    */
   public static FmVariable countLoopPass(double... values)
   {
      List<List<Double>> series = splitToSeries(values, -1);
      return new FmTemporaryVariable(series.size());
   }

   /**
    * Passes (1) only when the FPS drop is at most the limit and loop_count equals the intended
    * count exactly; otherwise 0.
    */
   public static FmVariable checkPassStressTest(double FPSavgDropPercentage, double limit, int loop_count, double... loopCounts)
   {
      // The loop leaves the last element of loopCounts in place, so {10, 25} means 25 loops are
      // expected and an empty array keeps 20.
      double intendedLoopCount = 20.0;   //by default we are valid if we have 20 loops
      for(double count: loopCounts)
      {
         intendedLoopCount = count;
      }

      // loop_count is widened to double for the exact comparison, so an intended count of 19.5 can
      // never match.
      int passStressTest = (FPSavgDropPercentage <= limit && loop_count == intendedLoopCount)?1:0;
      return new FmTemporaryVariable(passStressTest);
   }

   /**
    * Same loop count rule as checkPassStressTest, but here a higher stability passes: stability
    * must be at least the limit.
    */
   public static FmVariable checkPassWildLifeStressTest(double stability, double limit, int loopCount, double... loopCounts)
   {
      double intendedLoopCount = 20.0;
      for(double count: loopCounts)
      {
         intendedLoopCount = count;
      }
      int passStressTest = (stability >= limit && loopCount == intendedLoopCount)?1:0;
      return new FmTemporaryVariable(passStressTest);
   }


   /**
    * Returns fpsStability unchanged only when loop_count equals the intended count (the last
    * loopCounts entry, or 20 when none are given); any other count yields 0.
    */
   public static FmVariable stabilityValue(double fpsStability, int loop_count, double... loopCounts)
   {
      double intendedLoopCount = 20.0;
      for(double count: loopCounts)
      {
         intendedLoopCount = count;
      }

      if(loop_count ==  intendedLoopCount)
      {
         return new FmTemporaryVariable(fpsStability);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * NaN entries are skipped, so the result is NaN only when values is empty or every entry is
    * NaN; {NaN, 3, 7} gives 7.
    */
   public static FmVariable maxOf(double... values)
   {
      double v = Double.NaN;
      for (double value : values)
      {
         if (!Double.isNaN(value))
         {
            if (Double.isNaN(v))
            {
               v = value;
            }
            else
            {
               v = Math.max(v, value);
            }
         }
      }

      return new FmTemporaryVariable(v);
   }

   /**
    * Mirror of maxOf: NaN entries are skipped and the first non-NaN value seeds the minimum, so
    * {NaN, 3, 7} gives 3.
    */
   public static FmVariable minOf(double... values)
   {
      double v = Double.NaN;
      for (double value : values)
      {
         if (!Double.isNaN(value))
         {
            if (Double.isNaN(v))
            {
               v = value;
            }
            else
            {
               v = Math.min(v, value);
            }
         }
      }

      return new FmTemporaryVariable(v);
   }

   /**
    * Largest loop average after splitting at -1; for {4, 6, -1, 1} the averages are 5 and 1, so
    * the result is 5, or NaN when no loop has values.
    */
   public static FmVariable maxOfAvg(double... values)
   {
      List<List<Double>> series = splitToSeries(values, -1);
      double max = Double.NaN;

      int countOfAll = 0;
      double sumOfAll = 0;
      for (List<Double> s : series)
      {
         if (!s.isEmpty())
         {
            double sum = 0;
            for (Double v : s)
            {
               sum += v;
            }
            countOfAll += s.size();
            sumOfAll  += sum;
            if (sum / s.size() > max || Double.isNaN(max))
               max = sum / s.size();
         }
      }
      return new FmTemporaryVariable(max);
   }

   /**
    * Split double array to group of series at each occurrence of splitValue.
    */
   private static List<List<Double>> splitToSeries(double[] valueSeries, double splitValue)
   {
      // Each series is frozen when a -1 is met. A following value starts a new builder, and a -1
      // right after another one adds an empty series. A -1 at the very end leaves nothing
      // pending, so no empty series is appended.
      ImmutableList.Builder<List<Double>> series = ImmutableList.builder();
      // Starting with a live builder means an empty input still yields one empty series and a
      // leading -1 yields an empty first series.
      ImmutableList.Builder<Double> currentSeries = ImmutableList.builder();
      for (double v : valueSeries)
      {
         // The match is exact double equality, so a value such as -0.999 stays in the current
         // series.
         if (v == splitValue)
         {
            // A null builder means the previous value was also a split marker, which is how
            // back-to-back markers add an empty series.
            series.add(currentSeries == null ? ImmutableList.<Double>of() : currentSeries.build());
            currentSeries = null;
         }
         else
         {
            if (currentSeries == null)
            {
               currentSeries = ImmutableList.builder();
            }
            currentSeries.add(v);
         }
      }
      // Values after the last marker, or all values when there is no marker, are flushed here as a
      // final series.
      if (currentSeries != null)
      {
         series.add(currentSeries.build());
      }
      return series.build();
   }

   /**
    * Adds the overhead to each frame time before inverting it, so 0.015 with an overhead of 0.001
    * becomes 1/0.016 = 62.5; a sum of zero yields infinity.
    */
   public static FmVariable ftToFps(double overhead, double... frameTimes)
   {
      ImmutableList.Builder<FmVariable> builder = new ImmutableList.Builder<FmVariable>();

      for (int i = 0; i < frameTimes.length; i++)
      {
         double frameTime = (frameTimes[i] + overhead);
         double fps = 1.0 / frameTime;
         builder.add(new FmTemporaryVariable(fps));
      }
      return new FmArrayVariable(builder.build());
   }

   /**
    * Caps each value into the range with the minimum applied last, so 75 in [0, 60] becomes 60 and
    * -3 becomes 0; if minValue exceeds maxValue every result is minValue, and NaN stays NaN.
    */
   public static FmVariable capValues(double minValue, double maxValue, double... values)
   {
      ImmutableList.Builder<FmVariable> builder = new ImmutableList.Builder<FmVariable>();

      for (int i = 0; i < values.length; i++)
      {
         double cappedValue = Math.max(Math.min(values[i], maxValue), minValue);
         builder.add(new FmTemporaryVariable(cappedValue));
      }
      return new FmArrayVariable(builder.build());
   }

   /**
    * Rounds each value up to the next whole number as a double, keeping input order, so 2.1
    * becomes 3.0 and -2.1 becomes -2.0.
    */
   public static FmVariable ceilValues(double... values)
   {
      ImmutableList.Builder<FmVariable> builder = new ImmutableList.Builder<>();

      for (int i = 0; i < values.length; i++)
      {
         builder.add(new FmTemporaryVariable(Math.ceil(values[i])));
      }
      return new FmArrayVariable(builder.build());
   }

   /**
    * Returns 1 when v0 is at least every value, allowing v0 to fall short by up to 1e-05; v0 10
    * against {10.000005} passes. An empty values array returns 0.
    */
   public static FmVariable areAllGreaterOrEqual(double v0, double... values)
   {
      for (int i = 0; i < values.length; ++i)
      {
         double v = values[i];
         boolean greaterOrEqual = v0 + 1e-05 >= v;
         if (!greaterOrEqual)
         {
            return new FmTemporaryVariable(0);
         }
      }
      return new FmTemporaryVariable(values.length > 0 ? 1 : 0);
   }

   /**
    * Compares every value to v0 with the 1e-06 tolerance of allEqualToValue; an empty values array
    * returns 0.
    */
   public static FmVariable areAllEqual(double v0, double... values)
   {
      return allEqualToValue(values, v0) ? new FmTemporaryVariable(1) : new FmTemporaryVariable(0);
   }

   /**
    * Tests if the values are a sequence of descending values
    */
   public static FmVariable areMonotonicDec(double... values)
   {
      // Non-strict check: equal neighbours pass, so {5, 5, 3} gives 1 and {5, 6} gives 0. A NaN
      // neighbour never fails, because the greater-than comparison with NaN is false.
      if (values.length == 0)
      {
         return new FmTemporaryVariable(0);
      }
      else if (values.length == 1)
      {
         return new FmTemporaryVariable(1);
      }

      for (int i = 1; i < values.length; i++)
      {
         if (values[i] > values[i - 1])
         {
            return new FmTemporaryVariable(0);
         }
      }
      return new FmTemporaryVariable(1);
   }

   /**
    * Tests if the values are a sequence of increasing values
    */
   public static FmVariable areMonotonicInc(double... values)
   {
      // Non-strict increasing check: {1, 1, 4} gives 1 and {2, 1} gives 0; as in areMonotonicDec,
      // one value counts as monotonic and none does not.
      if (values.length == 0)
      {
         return new FmTemporaryVariable(0);
      }
      else if (values.length == 1)
      {
         return new FmTemporaryVariable(1);
      }

      for (int i = 1; i < values.length; i++)
      {
         if (values[i] < values[i - 1])
         {
            return new FmTemporaryVariable(0);
         }
      }
      return new FmTemporaryVariable(1);
   }

   /**
    * The 1e-05 slack lets values just under v2 count, so 9.999995 against 10 yields 1.
    */
   public static FmVariable isGreaterOrEqual(double v1, double v2)
   {
      boolean greaterOrEqual = v1 + 1e-05 >= v2;
      return new FmTemporaryVariable(greaterOrEqual ? 1 : 0);
   }

   /**
    * Same slack in the other direction: v1 may exceed v2 by up to 1e-05, so 10.000005 against 10
    * yields 1.
    */
   public static FmVariable isLessOrEqual(double v1, double v2)
   {
      boolean greaterOrEqual = v1 - 1e-05 <= v2;
      return new FmTemporaryVariable(greaterOrEqual ? 1 : 0);
   }

   /**
    * Math.round on a double rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
    */
   public static FmVariable round(double v)
   {
      return new FmTemporaryVariable(Math.round(v));
   }

   public static FmVariable floor(double v)
   {
      return new FmTemporaryVariable(Math.floor(v));
   }

   public static FmVariable ceil(double v)
   {
      return new FmTemporaryVariable(Math.ceil(v));
   }

   /**
    * Scales to units of target, rounds, and scales back: 47 with target 5 gives 5 * round(9.4) =
    * 45.
    */
   public static FmVariable roundToNearest(double v, double target)
   {
      double result = target * Math.round(v / target);
      return new FmTemporaryVariable(result);
   }

   public static FmVariable roundToNearest(double v)
   {
      return new FmTemporaryVariable(0.0);
   }

   /**
    * Unlike minOf, NaN entries are not skipped: Math.min returns NaN when either argument is NaN,
    * so one NaN makes the result NaN.
    */
   public static FmVariable min(double... values)
   {
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      double min = values[0];
      for (int i = 1; i < values.length; ++i)
      {
         min = Math.min(min, values[i]);
      }
      return new FmTemporaryVariable(min);
   }

   public static FmVariable zeroIfNaN(double value)
   {
      if (Double.isNaN(value))
      {
         return new FmTemporaryVariable(0);
      }
      else
      {
         return new FmTemporaryVariable(value);
      }
   }

   /**
    * Both positive and negative infinity become 0; NaN is not infinite and passes through
    * unchanged.
    */
   public static FmVariable zeroIfInfinite(double value)
   {
      if (Double.isInfinite(value))
      {
         return new FmTemporaryVariable(0);
      }
      else
      {
         return new FmTemporaryVariable(value);
      }
   }

   /**
    * Unlike maxOf, a NaN entry propagates through Math.max and makes the result NaN; an empty
    * input also gives NaN.
    */
   public static FmVariable max(double... values)
   {
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      double max = values[0];
      for (int i = 1; i < values.length; ++i)
      {
         max = Math.max(max, values[i]);
      }
      return new FmTemporaryVariable(max);
   }

   /**
    * Returns the argument count, NaN entries included.
    */
   public static FmVariable size(double... values)
   {
      return new FmTemporaryVariable(values.length);
   }

   /**
    * A zero denominator, including -0.0 since it compares equal to 0, yields 0 instead of infinity
    * or NaN.
    */
   public static FmVariable divide(double numerator, double denominator)
   {
      if(denominator == 0)
      {
         return new FmTemporaryVariable(0.0);
      }
      return new FmTemporaryVariable(numerator/denominator);
   }

   /**
    * Acts as a gate: estimate is returned only when calculate is strictly positive; zero, negative
    * or NaN gives 0.
    */
   public static FmVariable calculateEstimate(double calculate, double estimate)
   {
      if(calculate > 0)
      {
         return new FmTemporaryVariable(estimate);
      }
      else
      {
         return new FmTemporaryVariable(0.0);
      }
   }

   /**
    * Absolute difference, so the order of the two arguments does not matter: 3 and 8 give 5.
    */
   public static FmVariable interval(double v1, double v2)
   {
      return new FmTemporaryVariable(Math.abs(v1 - v2));
   }

   /*
    * same as size function
    */
   public static FmVariable count(double... values)
   {
      return new FmTemporaryVariable(values.length);
   }

   /*
   Counts number of non-NaN numbers
    */
   public static FmVariable countNotNaN(double... values)
   {
      // Infinite values are counted; only NaN is left out.
      int count = 0;
      for (int i = 0; i < values.length; ++i)
      {
         if (!Double.isNaN(values[i]))
         {
            count++;
         }
      }

      return new FmTemporaryVariable(count);
   }

   /**
    * Counts only finite values, so {1, NaN, Infinity, 2} gives 2.
    */
   public static FmVariable countNotNaNOrInfinite(double... values)
   {
      int count = 0;
      for (int i = 0; i < values.length; ++i)
      {
         double value = values[i];
         if (!Double.isNaN(value) && !Double.isInfinite(value))
         {
            count++;
         }
      }
      return new FmTemporaryVariable(count);

   }

   /**
    * Strict comparison, so a value equal to threshold is not counted, and NaN never counts because
    * any comparison with it is false.
    */
   public static FmVariable countValuesUnder(double threshold, double... values)
   {
      int count = 0;
      for (int i = 0; i < values.length; ++i)
      {
         if (values[i] < threshold)
         {
            count++;
         }
      }

      return new FmTemporaryVariable(count);

   }

   /**
    * Counts entries strictly below the threshold after first ruling out NaN; {1, NaN, 5} with
    * threshold 3 gives 1.
    */
   public static FmVariable countValuesUnderNotNaN(double threshold, double... values)
   {
      int count = 0;
      for (int i = 0; i < values.length; ++i)
      {
         double value = values[i];
         if (!Double.isNaN(value) && value < threshold)
         {
            count++;
         }
      }

      return new FmTemporaryVariable(count);

   }

   /**
    * An empty input gives NaN rather than 0; otherwise a plain running sum, so a single NaN or
    * infinity carries into the result.
    */
   public static FmVariable sum(double... values)
   {
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      double sum = 0;
      for (double d : values)
      {
         sum = d + sum;
      }
      return new FmTemporaryVariable(sum);
   }

   /**
    * Zero maps to 0 instead of infinity; other values are inverted, so 4 gives 0.25.
    */
   public static FmVariable reciprocalOrZero(double value)
   {
      if (value == 0)
      {
         return new FmTemporaryVariable(0);
      }
      return new FmTemporaryVariable(1d / value);
   }

   /**
    * The general case averages natural logs and exponentiates: {2, 8} gives exp((ln 2 + ln 8) / 2)
    * = 4. A zero entry makes the log sum negative infinity and the result 0, while a negative
    * entry makes it NaN.
    */
   public static FmVariable geomean(double... values)
   {
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      if (values.length == 1 && values[0] >= 0)
      {
         return new FmTemporaryVariable(values[0]);
      }
      // When all values are non-negative and equal within 1e-06 the first value is returned
      // directly, so {3, 3, 3} gives exactly 3 without log round-off.
      if (allGreaterOrEqual(values, 0) && allEqualValues(values))
      {
         return new FmTemporaryVariable(values[0]);
      }
      double sumOfLogs = 0;
      int n = values.length;
      for (double d : values)
      {
         sumOfLogs += Math.log(d);
      }
      double geomean = Math.exp(sumOfLogs / n);
      return new FmTemporaryVariable(geomean);
   }

   /**
    * Uses Double.compare, so the match is exact: NaN matches NaN while 0.0 and -0.0 differ.
    */
   private static boolean areSameNumbers(double... values)
   {
      boolean areSame = true;
      if (values.length > 1)
      {
         for (int i = 1; i < values.length; ++i)
         {
            if (Double.compare(values[i], values[0]) != 0)
            {
               areSame = false;
               break;
            }
         }
      }
      return areSame;
   }

   // drops the last element if it is zero or NaN before computing the geometric mean
   public static FmVariable geomean_ignoreLastElementsIfZero(double... values)
   {
      // At most one trailing element is dropped: {4, 0, 0} becomes {4, 0} and still gives 0, while
      // {0} becomes empty and gives NaN.
      int length = values.length;
      if (length > 0)
      {
         if (((values[length - 1] == 0) || Double.isNaN(values[length - 1])))
         {
            length--;
         }
         double[] valuesNewArray = new double[length];
         for (int i = 0; i < length; i++)
         {
            valuesNewArray[i] = values[i];
         }
         return geomean(valuesNewArray);
      }
      else
      {
         return geomean(values);
      }
   }

   /**
    * Arithmetic average of values
    *
    * @param values values
    *
    * @return average of values
    */
   public static FmVariable average(double... values)
   {
      // NaN and infinite entries are left out of both sum and count; if nothing remains the result
      // is NaN.
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      // Values equal within 1e-06 return the first one unchanged, unless it is NaN or infinite.
      if (Double.isFinite(values[0]) && allEqualValues(values))
      {
         return new FmTemporaryVariable(values[0]);
      }
      // count is a double so the final division is floating point; {2, NaN, 4} gives 6 / 2 = 3.
      double sum = 0d;
      double count = 0d;
      for (double d : values)
      {
         if (!Double.isNaN(d) && !Double.isInfinite(d))
         {
            count = count + 1d;
            sum = sum + d;
         }
      }
      if (count == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      return new FmTemporaryVariable(sum / count);
   }

   /**
    * Arithmetic median of values
    *
    * @param values values
    *
    * @return the median values
    */
   public static FmVariable median(double... values)
   {
      // Values are sorted and not filtered, so NaN entries sort after every number and can become
      // the median. {5, 1, 3, 2} sorts to 1, 2, 3, 5, and the even length averages the middle
      // pair: (2 + 3) / 2 = 2.5.
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      // The shortcut returns the first value when all lie within 1e-06 of it, which also covers a
      // single value.
      if (allEqualValues(values))
      {
         return new FmTemporaryVariable(values[0]);
      }
      List<Double> valueList = convertToListAndSort(values);
      double median;
      int middleIndex = valueList.size() / 2;
      if (valueList.size() % 2 == 0)
      {
         median = (valueList.get(middleIndex - 1) + valueList.get(middleIndex)) / 2.0;
      } else
      {
         median = valueList.get(middleIndex);
      }
      return new FmTemporaryVariable(median);
   }

   /**
    * Returns the value at the given percentage position of the sorted values.  If you specify 0.00 percentage
    * or less then the minimum of values is returned.  If you specify 100.0 percentage or more then the maximum
    * of values is returned.
    *
    * @param values values
    *
    * @return value at the percentage position
    */
   public static FmVariable takeNthWithPercent(double percent, double... values)
   {
      // The index is floor(size * percent / 100) into the sorted list: with 10 values 95 picks
      // index 9 (the largest) and with 4 values 50 picks index 2, the third smallest. The 100
      // guard keeps the index below size.
      if (values.length == 0)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      List<Double> valueList = convertToListAndSort(values);
      if (percent <= 0.0d)
      {
         return new FmTemporaryVariable(valueList.get(0));
      }
      if (percent >= 100.0d)
      {
         return new FmTemporaryVariable(valueList.get(valueList.size() - 1));
      }
      double nth = valueList.get((int) ((valueList.size() * percent) / 100d));
      return new FmTemporaryVariable(nth);
   }

   /**
    * Std of values
    *
    * @param values values
    *
    * @return std of values
    */
   public static FmVariable standardDeviation(double... values)
   {
      // Sample standard deviation with n - 1 in the divisor; fewer than two values give NaN. {2,
      // 4, 4, 4, 5, 5, 7, 9} has mean 5 and squared deviations summing to 32, so sqrt(32 / 7) is
      // about 2.138.
      if (values.length <= 1)
      {
         return new FmTemporaryVariable(Double.NaN);
      }
      // average drops NaN and infinite values, but the loop below squares every value, so any such
      // entry still makes the result NaN.
      double average = average(values).doubleValue();
      double sum = 0d;
      for (double value : values)
      {
         sum += Math.pow((value - average), 2);
      }
      double std = Math.sqrt(sum / (values.length - 1)); // sample standard deviation
      return new FmTemporaryVariable(std);
   }

   /**
    * Builds a new mutable list in natural Double order, where -0.0 sorts before 0.0 and NaN after
    * every number; callers may index it freely.
    */
   public static List<Double> convertToListAndSort(double... values)
   {
      List<Double> valueList = new ArrayList<>();
      for (double value : values)
      {
         valueList.add(value);
      }
      Collections.sort(valueList);
      return valueList;
   }

   /**
    * Same as average except that a NaN result, from an empty input or one with no finite values,
    * becomes 0.
    */
   public static FmVariable averageZero(double... values)
   {
      FmVariable average = average(values);
      if (Double.isNaN(average.doubleValue()))
      {
         return new FmTemporaryVariable(0);
      }
      else
      {
         return average;
      }
   }

   /**
    * Mean absolute deviation from the supplied average: average 5 with {3, 8} gives (2 + 3) / 2 =
    * 2.5. A null or empty array gives 0.
    */
   public static FmVariable absoluteError(double average, double... values)
   {
      if (values == null || values.length < 1)
      {
         return new FmTemporaryVariable(0);
      }
      int n = values.length;
      double sum = 0d;
      for (double value : values)
      {
         sum += Math.abs(value - average);
      }
      return new FmTemporaryVariable(sum / n);
   }

   /**
    * Returns otherwise only when values is non-empty and holds no zero and no NaN; a null or empty
    * array also yields 0.
    */
   public static FmVariable zeroIfAnyZero(double otherwise, double... values)
   {
      if (values == null || values.length < 1)
      {
         return new FmTemporaryVariable(0);
      }
      for (double value : values)
      {
         if (value == 0)
         {
            return new FmTemporaryVariable(0);
         }
         if (Double.isNaN(value))
         {
            return new FmTemporaryVariable(0);
         }
      }
      return new FmTemporaryVariable(otherwise);
   }

   /**
    * The max threshold is checked first: with target 30 and max 60, an average of 75 gives 2, 45
    * gives 1 and 20 gives 0.
    */
   public static FmVariable fpsPassLevel(double average, double target, double max, double min)
   {
      if (average >= max)
      {
         return new FmTemporaryVariable(2);
      }
      else if (average >= target)
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * Copies every element except the last in order; for an empty input the bound is -1, so the
    * loop does not run and an empty array is returned.
    */
   public static FmVariable remove_last_element(double... values)
   {
      ImmutableList.Builder<FmVariable> builder = new ImmutableList.Builder<>();

      for (int i = 0; i < values.length-1; i++)
      {
         builder.add(new FmTemporaryVariable(values[i]));
      }
      return new FmArrayVariable(builder.build());
   }

   /**
    * Exact equality, no tolerance: 1 when value and test differ, 0 when they match.
    */
   public static FmVariable not(double value, double test)
   {
      if (value == test)
      {
         return new FmTemporaryVariable(0);
      }
      else
      {
         return new FmTemporaryVariable(1);
      }
   }

   /**
    * A value counts as true only within 1e-06 of 1, so 2 or 0.5 is false; returns 1 if either
    * argument is true.
    */
   public static FmVariable or(double test1, double test2)
   {
      if (anyEqualToValue(new double[]{test1, test2}, 1))
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * Same truth rule as the two-argument form; an empty argument list yields 0.
    */
   public static FmVariable or(double ...values)
   {
      if (anyEqualToValue(values, 1))
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * Both values must be within 1e-06 of 1 to give 1.
    */
   public static FmVariable and(double test1, double test2)
   {
      if (allEqualToValue(new double[]{test1, test2}, 1))
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * Every value must be within 1e-06 of 1; an empty argument list yields 0 because
    * allEqualToValue rejects empty arrays.
    */
   public static FmVariable and(double ...values)
   {
      if (allEqualToValue(values, 1))
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   /**
    * Strict comparison without tolerance, unlike gte, which delegates to the tolerant
    * isGreaterOrEqual.
    */
   public static FmVariable gt(double value, double test)
   {
      if (value > test)
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   public static FmVariable gte(double value, double test)
   {
      return isGreaterOrEqual(value, test);
   }

   /**
    * Strict comparison without tolerance; lte, by contrast, delegates to isLessOrEqual with its
    * 1e-05 slack.
    */
   public static FmVariable lt(double value, double test)
   {
      if (value < test)
      {
         return new FmTemporaryVariable(1);
      }
      else
      {
         return new FmTemporaryVariable(0);
      }
   }

   public static FmVariable lte(double value, double test)
   {
      return isLessOrEqual(value, test);
   }

   /**
    * Returns false for an empty array so that an empty and() is false, and otherwise requires each
    * entry within 1e-06 of value.
    */
   private static boolean allEqualToValue(double[] values, double value)
   {
      if (values.length == 0)
      {
         return false;
      }
      for(int i=0; i<values.length; i++)
      {
         if (Math.abs(values[i] - value) > 1e-06)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns true on the first entry within 1e-06 of value; an empty array gives false.
    */
   private static boolean anyEqualToValue(double[] values, double value)
   {
      if (values.length == 0)
      {
         return false;
      }
      for(int i=0; i<values.length; i++)
      {
         if (Math.abs(values[i] - value) <= 1e-06)
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Percentage change from v2 to v1: v1 110 and v2 100 give (110 - 100) * 100 / 100 = 10. NaN or
    * zero in either argument yields 0, which also avoids dividing by zero.
    */
   public static FmVariable incrementPercentage(double v1, double v2)
   {
      if (Double.isNaN(v1) || Double.isNaN(v2) || v1 == 0 || v2 == 0)
         return new FmTemporaryVariable(0);

      double incrementPerc = (v1 - v2) * 100 / v2;
      return new FmTemporaryVariable(incrementPerc);
   }

   /**
    * The result is the number of grouped variables in the array; their values are not read.
    */
   public static FmVariable computeTree(FmGroupedVariable[] tree)
   {
      return new FmTemporaryVariable(tree.length);
   }

   /**
    * Holds two maps filled side by side with the same group keys: the values seen for each group,
    * in tree order, and a name shared by those values' names.
    */
   static class GroupedVariableResultTree
   {
      final Map<Integer, List<Double>> resultsByGroup;
      final Map<Integer, String> commonGroupResultName;

      public GroupedVariableResultTree(Map<Integer,
                                               List<Double>> resultsByGroup,
                                       Map<Integer, String> commonGroupResultName)
      {
         this.resultsByGroup = resultsByGroup;
         this.commonGroupResultName = commonGroupResultName;
      }
   }

   /**
    * Both maps are HashMaps, so callers iterating them see groups in no fixed order. Names merge
    * pairwise through longestCommonSubstrings, so "avg_loop3" and "min_loop3" give "_loop3".
    */
   private static GroupedVariableResultTree getGroupedVariableResultTree(FmGroupedVariable[] tree, int groupIndex)
   {
      Map<Integer, List<Double>> resultsByGroup = new HashMap<>();
      Map<Integer, String> commonGroupResultName = new HashMap<>();
      for (FmGroupedVariable fmGroupedVariable : tree)
      {
         // A groupIndex that is negative or past the end of a variable's groups list skips that
         // variable instead of throwing.
         if(!(groupIndex >= 0 && groupIndex < fmGroupedVariable.groups.size()))
         {
            continue;
         }
         Integer group = fmGroupedVariable.groups.get(groupIndex);
         List<Double> values = resultsByGroup.get(group);
         if(values == null)
         {
            values = new ArrayList<>();
            resultsByGroup.put(group, values);
         }
         values.add(fmGroupedVariable.doubleValue());
         String groupName = commonGroupResultName.get(group);
         if(groupName == null)
         {
            // it is the first variable of this group
            commonGroupResultName.put(group, fmGroupedVariable.getName());
         }
         else
         {
            // there was already a variable in this group, keep common substring of the names.
            commonGroupResultName.put(group, longestCommonSubstrings(groupName, fmGroupedVariable.getName()));
         }
      }

      return new GroupedVariableResultTree(resultsByGroup, commonGroupResultName);
   }

   /**
    * Keeps only loop counts whose first group also appears among validLoopsAvgs, finds the highest
    * count, and among the groups with that count returns the one whose average is highest. Counts
    * 20, 20 and 18 for groups 1, 2 and 3 with averages 55, 60.2 and 70 return 2. Both arrays need
    * a non-empty groups list on every element.
    */
   public static FmVariable winningLoop(FmGroupedVariable[] validLoopsAvgs, FmGroupedVariable[] loopCounts)
   {
      List <FmGroupedVariable> loopsWithHighestCount = new ArrayList<>();

      // The -1 is only a placeholder: the first valid loop count replaces it whatever its value,
      // because the empty-list branch comes first.
      int highestLoopCount = -1;

      for (FmGroupedVariable loopCount : loopCounts)
      {
         boolean isValid = false;

         for (FmGroupedVariable validLoopsAvg : validLoopsAvgs)
         {
            if (loopCount.groups.get(0).equals(validLoopsAvg.groups.get(0)))
            {
               isValid = true;
               break;
            }
         }

         if (!isValid)
         {
            continue;
         }

         if(loopsWithHighestCount.isEmpty())
         {
            loopsWithHighestCount.add(loopCount);
            highestLoopCount = loopCount.intValue();
         }
         else if (loopCount.intValue() == highestLoopCount)
         {
            // Equal counts are all kept, so the tie is settled later by the highest average.
            loopsWithHighestCount.add(loopCount);
         }
         else if (loopCount.intValue() > highestLoopCount)
         {
            // A strictly higher count discards the earlier candidates; lower counts fall through
            // every branch and are ignored.
            loopsWithHighestCount.clear();
            loopsWithHighestCount.add(loopCount);
            highestLoopCount = loopCount.intValue();
         }
      }

      List<Integer> winningGroups = new ArrayList<>();

      if (!loopsWithHighestCount.isEmpty())
      {
         for (FmGroupedVariable fmGroupedVariable : loopsWithHighestCount)
         {
            winningGroups.add(fmGroupedVariable.groups.get(0));
         }
      }

      List<FmGroupedVariable> winningLoops = new ArrayList<>();

      // Every average whose first group is among the winners is kept, so a group listed twice in
      // validLoopsAvgs yields two candidates.
      if (validLoopsAvgs.length > 0)
      {
         for (FmGroupedVariable validLoopsAvg : validLoopsAvgs)
         {
            if (winningGroups.contains(validLoopsAvg.groups.get(0)))
            {
               winningLoops.add(validLoopsAvg);
            }
         }
      }

      FmGroupedVariable highestScoreWinningLoop = null;

      if (!winningLoops.isEmpty())
      {
         for (FmGroupedVariable winningLoop : winningLoops)
         {
            if(highestScoreWinningLoop == null)
            {
               highestScoreWinningLoop = winningLoop;
            }
            else
            {
               // The strict comparison keeps the earlier entry on a tie, so the first of several
               // equal averages in validLoopsAvgs wins.
               if(winningLoop.doubleValue() > highestScoreWinningLoop.doubleValue())
               {
                  highestScoreWinningLoop = winningLoop;
               }
            }
         }
      }

      // -1 is returned when no loop count matched a valid average, which the *OfGroupIndex methods
      // treat as having no group.
      if (highestScoreWinningLoop == null)
      {
         return new FmTemporaryVariable(-1);
      }
      else
      {
         return new FmTemporaryVariable(highestScoreWinningLoop.groups.get(0));
      }
   }

   /**
    * Produces one grouped variable per bucket holding the number of finite values, named "count_"
    * plus the bucket's common name and tagged with that single group number.
    */
   public static FmVariable countThroughGroupIndex(FmGroupedVariable[] tree, int groupIndex)
   {
      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      List<FmGroupedVariable> counts = new ArrayList<>();
      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         List<Double> values = entry.getValue();
         FmVariable count = countNotNaNOrInfinite(unboxDoubleList(values));
         String groupName = resultTree.commonGroupResultName.get(group);
         counts.add(new FmGroupedVariable(count.getNumber(), "count_" + groupName, ImmutableList.of(group)));
      }
      return new FmGroupedArrayVariable(ImmutableList.copyOf(counts));
   }

   /**
    * Per-bucket average with NaN and infinite values left out; a bucket with no finite values
    * yields NaN, named "avg_" plus the common name or an empty string.
    */
   public static FmVariable avgThroughGroupIndex(FmGroupedVariable[] tree, int groupIndex)
   {
      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      List<FmGroupedVariable> avgs = new ArrayList<>();
      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         List<Double> values = entry.getValue();
         FmVariable average = average(unboxDoubleList(values));
         String groupName = resultTree.commonGroupResultName.get(group);
         if(groupName == null)
         {
            groupName = "";
         }
         avgs.add(new FmGroupedVariable(average.getNumber(), "avg_" + groupName, ImmutableList.of(group)));
      }
      return new FmGroupedArrayVariable(ImmutableList.copyOf(avgs));
   }

   /**
    * Per-bucket value at the percentage position of the sorted values, using takeNthWithPercent's
    * index rule, named "nthPerc_" plus the common name.
    */
   public static FmVariable takeNthWithPercentThroughGroupIndex(FmGroupedVariable[] tree, int groupIndex, double percent)
   {
      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      List<FmGroupedVariable> nths = new ArrayList<>();
      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         List<Double> values = entry.getValue();
         FmVariable nth = takeNthWithPercent(percent, unboxDoubleList(values));
         String groupName = resultTree.commonGroupResultName.get(group);
         if(groupName == null)
         {
            groupName = "";
         }
         nths.add(new FmGroupedVariable(nth.getNumber(), "nthPerc_" + groupName, ImmutableList.of(group)));
      }
      return new FmGroupedArrayVariable(ImmutableList.copyOf(nths));
   }

   /**
    * Same as avgThroughGroupIndex but through averageZero, so a bucket with no finite values
    * yields 0 instead of NaN; both use the "avg_" prefix.
    */
   public static FmVariable takeAverageThroughGroupIndex(FmGroupedVariable[] tree, int groupIndex)
   {
      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      List<FmGroupedVariable> avgs = new ArrayList<>();
      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         List<Double> values = entry.getValue();
         FmVariable average = averageZero(unboxDoubleList(values));
         String groupName = resultTree.commonGroupResultName.get(group);
         if(groupName == null)
         {
            groupName = "";
         }
         avgs.add(new FmGroupedVariable(average.getNumber(), "avg_" + groupName, ImmutableList.of(group)));
      }
      return new FmGroupedArrayVariable(ImmutableList.copyOf(avgs));
   }

   /**
    * Find the min of the group index for the specified indexGoal.
    */
   public static FmVariable minOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // An indexGoal of -1 returns a variable built from null at once; when no bucket has
      // indexGoal as its key the result stays 0.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable minNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         // The Integer key is unboxed for the comparison with the int goal, so this compares
         // values rather than references.
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            // minOf skips NaN, so a bucket holding only NaN values yields NaN.
            minNumber = minOf(unboxDoubleList(values));
         }
      }
      return minNumber;
   }

   /**
    * Find the max of the group index for the specified indexGoal.
    */
   public static FmVariable maxOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Same lookup as minOfGroupIndex, using maxOf, which skips NaN values; 0 when no bucket
      // matches indexGoal.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable maxNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a valid loop
         {
            List<Double> values = entry.getValue();
            maxNumber = maxOf(unboxDoubleList(values));
         }
      }
      return maxNumber;
   }

   /**
    * Find the standard deviation of the group index for the specified indexGoal.
    */
   public static FmVariable standardDeviationOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Unlike its siblings, an indexGoal of -1 gives 0 rather than null; a matching bucket with
      // only one value gives NaN from standardDeviation.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(0);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable standardDeviationOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            standardDeviationOfGroupIndexNumber = standardDeviation(unboxDoubleList(values));
         }
      }
      return standardDeviationOfGroupIndexNumber;
   }

   /**
    * Find the count of the group index for the specified indexGoal.
    */
   public static FmVariable countOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Counts every value in the matching bucket, NaN and infinities included, unlike
      // countThroughGroupIndex, which counts only finite values.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable countOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            countOfGroupIndexNumber = count(unboxDoubleList(values));
         }
      }
      return countOfGroupIndexNumber;
   }

   /**
    * Sum the values of the group index for the specified indexGoal.
    */
   public static FmVariable countIdleOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Sums the matching bucket's values; a NaN value makes the sum NaN, and no matching bucket
      // leaves 0.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable countOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            Double countValues = 0d;
            for(Double value : values)
            {
               countValues += value;
            }
            countOfGroupIndexNumber = new FmTemporaryVariable(countValues);
         }
      }
      return countOfGroupIndexNumber;
   }

   /**
    * Find the median of the group index for the specified indexGoal.
    */
   public static FmVariable medianOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Median of the matching bucket's values through median, with its equal-values shortcut and
      // even-length averaging; 0 when no bucket matches.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable medianOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            medianOfGroupIndexNumber = median(unboxDoubleList(values));
         }
      }
      return medianOfGroupIndexNumber;
   }

   /**
    * Find the takeNthWithPercent of the group index for the specified indexGoal.
    */
   public static FmVariable takeNthWithPercentOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal, double percent)
   {
      // Picks the value at the percentage position of the matching bucket's sorted values; 0 when
      // no bucket matches, NaN for an empty bucket.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable takeNthWithPercentOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            takeNthWithPercentOfGroupIndexNumber = takeNthWithPercent(percent, unboxDoubleList(values));
         }
      }
      return takeNthWithPercentOfGroupIndexNumber;
   }

   /**
    * Find the average of the group index for the specified indexGoal.
    */
   public static FmVariable averageOfGroupIndex(FmGroupedVariable[] tree, int groupIndex, int indexGoal)
   {
      // Average of the matching bucket with NaN and infinite values left out; 0 when no bucket
      // matches, NaN when the bucket has no finite values.
      if(indexGoal == -1)
      {
         return new FmTemporaryVariable(null);
      }

      GroupedVariableResultTree resultTree = getGroupedVariableResultTree(tree, groupIndex);
      FmVariable averageOfGroupIndexNumber = new FmTemporaryVariable(0);

      for (Map.Entry<Integer, List<Double>> entry : resultTree.resultsByGroup.entrySet())
      {
         Integer group = entry.getKey();
         if(group == indexGoal)  //indexGoal is allowed to be -1 where we do not have a winning loop
         {
            List<Double> values = entry.getValue();
            averageOfGroupIndexNumber = average(unboxDoubleList(values));
         }
      }
      return averageOfGroupIndexNumber;
   }

   // keeps the variables whose difference to value has the same sign as signumResult, grouping is preserved
   public static FmVariable filterCompareToValue(FmGroupedVariable[] tree, double value, double signumResult)
   {
      List<FmGroupedVariable> filteredVariables = new ArrayList<>();
      for (FmGroupedVariable variable : tree)
      {
         // Only the sign of signumResult matters: value 30 with signumResult -1 or -5 keeps
         // variables below 30, and 0 keeps exact matches. A NaN difference never matches, since
         // NaN equals nothing.
         double actualSignum = Math.signum(variable.getNumber().doubleValue() - value);
         if(actualSignum == Math.signum(signumResult))
         {
            filteredVariables.add(variable);
         }
      }
      return new FmGroupedArrayVariable(ImmutableList.copyOf(filteredVariables));
   }

   /**
    * Extrapolates linearly from the first and last samples only to the time for 100 units of
    * discharge, rounded: times {0, 3600} with battery {90, 80} give 100 / 10 * 3600 = 36000. Empty
    * or mismatched arrays, or zero discharge or time, give -1, and a rising level gives a negative
    * result.
    */
   public static FmVariable estimateBatteryLife(double[] times, double[] batteryValues)
   {
      if(times.length == 0  || batteryValues.length == 0 || times.length != batteryValues.length)
       {
          return new FmTemporaryVariable(-1);
       }
       double totalTime = times[times.length -1] - times[0];
       double totalDischarge = batteryValues[0]- batteryValues[batteryValues.length -1];

       if(totalDischarge == 0 || totalTime == 0)
       {
          return new FmTemporaryVariable(-1);
       }

       return new FmTemporaryVariable(Math.round(100/totalDischarge*totalTime));
    }

   /**
    * Uses the same input checks and first-to-last discharge as estimateBatteryLife, then returns
    * round((discharge + 10) / 20): a discharge of 10 gives 1 and 25 gives round(1.75) = 2.
    */
   public static FmVariable accuracyEstimateBatteryLife(double[] times, double[] batteryValues)
   {
      if(times.length == 0  || batteryValues.length == 0 || times.length != batteryValues.length)
      {
         return new FmTemporaryVariable(-1);
      }
      double totalTime = times[times.length -1] - times[0];
      double totalDischarge = batteryValues[0]- batteryValues[batteryValues.length -1];

      if(totalDischarge == 0 || totalTime == 0)
      {
         return new FmTemporaryVariable(-1);
      }

      return new FmTemporaryVariable(Math.round((totalDischarge+10)/20));
   }

   /**
    * Every value is compared with the first one rather than with its neighbour, so drift cannot
    * build up across the array; empty and single-element arrays give true.
    */
   private static boolean allEqualValues(double[] values)
   {
      for(int i=1; i<values.length; i++)
      {
         if (Math.abs(values[i] - values[0]) > 1e-06)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * True when no entry is strictly below the bound; an empty array gives true, and NaN entries
    * pass since the comparison with NaN is false.
    */
   private static boolean allGreaterOrEqual(double[] values, double than)
   {
      for(int i=0; i<values.length; i++)
      {
         if (values[i] < than)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Requires every entry to be strictly above the bound; an empty array gives true.
    */
   private static boolean allGreater(double[] values, double than)
   {
      for(int i=0; i<values.length; i++)
      {
         if (values[i] <= than)
         {
            return false;
         }
      }

      return true;
   }

   /**
    * True on the first entry strictly above the bound; an empty array gives false.
    */
   private static boolean anyGreater(double[] values, double than)
   {
      for(int i=0; i<values.length; i++)
      {
         if (values[i] > than)
         {
            return true;
         }
      }

      return false;
   }

   /**
    * A null list gives null, and null elements become 0 in the array because a new int array
    * starts zero-filled.
    */
   public static int[] unboxIntList(List<Integer> values)
   {
      if (values == null)
      {
         return null;
      }

      int[] valuesUnBoxed = new int[values.size()];
      for (int i = 0; i < values.size(); i++)
      {
         Integer value = values.get(i);
         if (value != null)
         {
            valuesUnBoxed[i] = value;
         }
      }
      return valuesUnBoxed;
   }

   /**
    * As with the int version, null elements are left at 0 rather than NaN, so they count as real
    * zeros in the statistics above.
    */
   public static double[] unboxDoubleList(List<Double> values)
   {
      if (values == null)
      {
         return null;
      }

      double[] valuesUnBoxed = new double[values.size()];
      for (int i = 0; i < values.size(); i++)
      {
         Double value = values.get(i);
         if (value != null)
         {
            valuesUnBoxed[i] = value;
         }
      }
      return valuesUnBoxed;
   }

   /**
    * table[i][j] holds the length of the common run ending at s[i] and t[j], and cells where the
    * characters differ stay 0 from array creation. "abcde" and "xbcdz" give "bcd". Either string
    * being empty gives "", and a null argument throws when its length is read.
    */
   public static String longestCommonSubstrings(String s, String t)
   {
      int[][] table = new int[s.length()][t.length()];
      int longest = 0;
      Set<String> result = new LinkedHashSet<>();

      for (int i = 0; i < s.length(); i++) {
         for (int j = 0; j < t.length(); j++) {
            if (s.charAt(i) != t.charAt(j)) {
               continue;
            }

            // On the first row or column there is no diagonal cell to extend, so a matching
            // character starts a run of length 1.
            table[i][j] = (i == 0 || j == 0) ? 1
               : 1 + table[i - 1][j - 1];
            // A strictly longer run discards all shorter candidates found so far.
            if (table[i][j] > longest) {
               longest = table[i][j];
               result.clear();
            }
            if (table[i][j] == longest) {
               // The substring is taken from s ending at index i with the current longest length,
               // so equal-length runs are collected in the order they are found.
               result.add(s.substring(i - longest + 1, i + 1));
            }
         }
      }
      // The LinkedHashSet keeps insertion order, so among equally long candidates the one found
      // first, scanning s left to right, is returned.
      return result.isEmpty() ? "" : result.iterator().next();
   }
}
