/*
 * Static helpers for score collections keyed by ResultType: they filter, regroup, re-key or round
 * them, and format values for display. Filters, finders and preset changes look up test families
 * and tests through TestDb, then collect matches into Guava immutable builders. The builders throw
 * on a repeated key, so any method that re-keys entries (by score key or by a changed preset)
 * fails if two entries map to the same key. The rounding methods rebuild every score as a
 * ScoreCustomImpl and round sub-scores recursively to five decimals.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreCustomImpl;
import com.nornetec.arielle.model.scores.ScoreImpl;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.internal.ApiOverheadValueFormatter;
import com.nornetec.arielle.model.types.internal.ResultValueFormatters;
import com.nornetec.arielle.model.types.internal.Unit;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no instance state, so every method depends only on its arguments and on TestDb lookups.
 */
public class ScoreUtility {

    /**
     * Unit written by roundValues onto the storage-bandwidth score after converting its bytes to
     * megabytes.
     */
    private static final String UNIT_MBS = "MB/s";

    /**
     * Unit string that sends a score to the fixed two-decimal branch in round3DMarkValues.
     */
    private static final String UNIT_FPS = "fps";

    /**
     * Finds the value of the first score with the given name
     * 
     * @param name
     *            Name to search by
     * @param scores
     *            Scores to search
     * @return Value of the matching score. 0 returned if no score has the name.
     */
    public static double getValue(String name, List<Score> scores) {
        for (Score score : scores) {
            if (score.getName() != null && score.getName().equals(name)) {
                return score.getValue();
            }
        }
        // Callers cannot tell a missing name apart from a score whose value really is 0.
        return 0;
    }

    public static ImmutableMap<ResultType, Score> filterByBenchmarkTest(Map<ResultType, Score> inputScores,
            BenchmarkTestFamily test) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet()) {
            // A result type can belong to several families, so an entry is kept if any of them
            // matches.
            if (TestDb.getTestFamilies(inputScore.getKey()).contains(test)) {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByStatusAndRemoveSubScores(
            Map<ResultType, Score> inputScores, ImmutableSet<Status> acceptedStatusSet) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScoreEntry : inputScores.entrySet()) {
            Score inputScore = inputScoreEntry.getValue();
            if (acceptedStatusSet.contains(inputScore.getStatus())) {
                // Keys are taken from the score rather than the map entry, so two entries with the
                // same score key make build throw.
                scores.put(inputScore.getScoreKey(),removeSubScores(inputScore));
            }
        }
        return scores.build();
    }

    /**
     * Returns the score itself if it has no sub-scores, otherwise a copy built from its key and value.
     */
    private static Score removeSubScores(Score inputScore) {
        Score noSubScores;
        if (inputScore.getSubScores().size() == 0) {
            noSubScores = inputScore;
        } else {
            noSubScores = new ScoreImpl(inputScore.getScoreKey(), inputScore);
        }
        return noSubScores;
    }

    public static ImmutableList<Score> filterByBenchmarkTest(List<Score> inputScores, BenchmarkTestFamily test) {
        ImmutableList.Builder<Score> scores = new ImmutableList.Builder<Score>();
        for (Score inputScore : inputScores) {
            if (TestDb.getTestFamilies(inputScore.getScoreKey()).contains(test)) {
                scores.add(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByBenchmarkTestAndPreset(Map<ResultType, Score> inputScores,
            BenchmarkTestFamily test, Preset preset) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet()) {
            ResultType resultType = inputScore.getKey();
            // Both conditions must hold; the preset is compared by identity.
            if ((TestDb.getTestFamilies(resultType).contains(test)) && (resultType.getPreset() == preset)) {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByLevel(Map<ResultType, ? extends Score> inputScores,
            ResultLevelType level) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet()) {
            // Matches on the map key's level type, whereas filterByLevels checks the score's own
            // level.
            if (inputScore.getKey().getResultLevelType() == level) {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByLevels(Map<ResultType, ? extends Score> inputScores,
            Set<ResultLevelType> levels) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet()) {
            // Uses the score value's level rather than the key's level type.
            if (levels.contains(inputScore.getValue().getScoreLevel())) {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableList<Score> filterByLevels(Collection<? extends Score> inputScores,
            Set<ResultLevelType> levels) {
        ImmutableList.Builder<Score> scores = new ImmutableList.Builder<Score>();
        for (Score inputScore : inputScores) {
            if (levels.contains(inputScore.getScoreLevel())) {
                scores.add(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByBaseTypes(
            ImmutableMap<ResultType, ? extends Score> inputScores, ImmutableSet<ResultBaseType> baseTypes) {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet()) {
            if (baseTypes.contains(inputScore.getKey().getResultBaseType())) {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    /**
     * Returns null when no score has the level and throws when more than one does, so the result
     * is unique when present.
     */
    public static Score findSingleScoreByLevel(Map<ResultType, ? extends Score> inputScores, ResultLevelType level) {
        ImmutableMap<ResultType, Score> filtered = filterByLevel(inputScores, level);
        if (filtered.size() == 0) {
            return null;
        }
        if (filtered.size() != 1) {
            throw new IllegalArgumentException("Expected 1 score of level " + level + " but got " + filtered);
        }

        return filtered.values().iterator().next();
    }

    /**
     * Has the same contract as findSingleScoreByLevel, but matches on base type: null if absent,
     * IllegalArgumentException on a second match.
     */
    public static Score findSingleScoreByType(Map<ResultType, Score> inputScores, ResultBaseType type) {
        Score result = null;
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet()) {
            if (inputScore.getKey().getResultBaseType() == type) {
                if (result == null) {
                    result = inputScore.getValue();
                } else {
                    throw new IllegalArgumentException("List must contain exactly 1 score with type " + type);
                }
            }
        }
        return result;
    }

    public static double getScoreValueByTypeOrZero(Map<ResultType, Score> inputScores, ResultBaseType type) {
        // A duplicate type still throws here; only absence becomes zero.
        Score score = findSingleScoreByType(inputScores, type);
        if (score == null) {
            return 0.0d;
        }
        return score.getValue();
    }

    public static int getScoreValueAsIntByTypeOrZero(Map<ResultType, Score> inputScores, ResultBaseType type) {
        Score score = findSingleScoreByType(inputScores, type);
        if (score == null) {
            return 0;
        }
        return score.getIntValue();
    }

    /**
     * Null on no match and an exception on a second match, working on result types rather than
     * scores.
     */
    public static ResultType getSingleScoreByLevel(ImmutableCollection<ResultType> scores,
            ResultLevelType resultLevelType) {
        ResultType result = null;
        for (ResultType score : scores) {
            if (score.getResultLevelType() == resultLevelType) {
                if (result == null) {
                    result = score;
                } else {
                    throw new IllegalArgumentException("List must contain exactly 1 score with level "
                            + resultLevelType);
                }
            }
        }
        return result;
    }

    public static ImmutableMap<ResultType, Score> changePreset(TestAndPresetType targetTest, Map<ResultType, ? extends Score> input) {
        ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> scoreEntry : input.entrySet()) {
            Score score = scoreEntry.getValue();
            ResultType resultType = scoreEntry.getKey();

            // Only flat scores can be moved, because the copy below carries no sub-scores; a score
            // with sub-scores throws IllegalArgumentException.
            Preconditions.checkArgument(score.getSubScores().size() == 0);

            ResultType presetChangedResultType = TestDb.changePreset(targetTest, resultType);
            // The new score is keyed by the changed type. Two inputs that map to the same type
            // make build throw.
            builder.put(presetChangedResultType, new ScoreImpl(presetChangedResultType, score));
        }
        return builder.build();
    }

    public static ResultType changePresetToCustom(ResultType sourceResultType) {
        // A result type that already has a custom preset is returned unchanged.
        if (sourceResultType.getPreset().isCustom()) {
            return sourceResultType;
        }
        // The first family that has a custom test wins, in the order TestDb returns the families.
        for (BenchmarkTestFamily benchmarkTestFamily : TestDb.getTestFamilies(sourceResultType)) {
            TestAndPresetType customTest = TestDb.findTest(benchmarkTestFamily, Preset.CUSTOM);
            if (customTest != UnknownTestAndPresetType.UNKNOWN) {
                // The custom test is first pinned to the CUSTOM preset, then used as the target to
                // re-key the source type.
                return TestDb.changePreset(TestDb.changePreset(customTest, Preset.CUSTOM), sourceResultType);
            }
        }
        // If no family defines a custom test, the input comes back unchanged rather than failing.
        return sourceResultType;
    }

    public static ImmutableMap<ResultType, Score> changePresetToCustom(ImmutableMap<ResultType, ? extends Score> input) {
        ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> scoreEntry : input.entrySet()) {
            Score score = scoreEntry.getValue();
            ResultType resultType = scoreEntry.getKey();

            Preconditions.checkArgument(score.getSubScores().size()==0);

            // Delegates to TestDb's conversion rather than the single-type overload in this class.
            ResultType newResultType = TestDb.changePresetToCustom(resultType);
            builder.put(newResultType, new ScoreImpl(newResultType, score));
        }
        return builder.build();
    }

    /**
     * Groups scores under every test their result type belongs to. A score in two tests therefore
     * appears in both inner maps.
     */
    public static <T extends Score> ImmutableMap<TestAndPresetType, ImmutableMap<ResultType, T>> groupByTestAndPresetKey(
            ImmutableMap<ResultType, T> input) {

        // A multimap keeps every score per test. It is backed by a hash map, so the order of the
        // outer map does not follow the input order.
        ArrayListMultimap<TestAndPresetType, T> byTestAndPresetKey = ArrayListMultimap.create();

        for (Entry<ResultType, T> entry : input.entrySet()) {

            for (TestAndPresetType testAndPresetType : TestDb.getTests(entry.getKey())) {
                byTestAndPresetKey.put(testAndPresetType, entry.getValue());
            }
        }

        ImmutableMap.Builder<TestAndPresetType, ImmutableMap<ResultType, T>> keyMapBuilder = new ImmutableMap.Builder<TestAndPresetType, ImmutableMap<ResultType, T>>();

        for (TestAndPresetType key : byTestAndPresetKey.keySet()) {
            ImmutableMap.Builder<ResultType, T> innerMapBuilder = new ImmutableMap.Builder<ResultType, T>();
            for (T score : byTestAndPresetKey.get(key)) {
                // Inner keys come from the score, not the input map key; two scores with the same
                // key in one group make build throw.
                innerMapBuilder.put(score.getScoreKey(), score);
            }
            keyMapBuilder.put(key, innerMapBuilder.build());
        }

        return keyMapBuilder.build();
    }

    public static ImmutableMap<ResultType, Score> filterOutScoreType(ImmutableMap<ResultType, Score> input,
            ResultBaseType resultBaseType) {
        ImmutableMap.Builder<ResultType, Score> output = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> entry : input.entrySet()) {
            if (entry.getKey().getResultBaseType() != resultBaseType) {
                output.put(entry);
            }
        }
        return output.build();
    }

    /**
     * Keeps only entries belonging to a test that has at least one successful test part.
     */
    public static ImmutableMap<ResultType, Score> filterOutTestsWithNoComponentTests(ImmutableMap<ResultType, Score> input) {
        HashSet<TestAndPresetType> testsWithTestPartsPresent = new HashSet<TestAndPresetType>();
        for (Entry<ResultType, Score> scoreEntry : input.entrySet()) {
            // The first pass collects every test that has a TEST_PART entry with status OK.
            if (scoreEntry.getKey().getResultLevelType() == ResultLevelType.TEST_PART && scoreEntry.getValue().getStatus() == Status.OK) {
                testsWithTestPartsPresent.addAll(TestDb.getTests(scoreEntry.getKey()));
            }
        }

        ImmutableMap.Builder<ResultType, Score> output = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> entry : input.entrySet()) {
            // The second pass keeps an entry if any of its tests is in that set. Example: a
            // test-level score of test A survives only if some OK part of A is present; an A part
            // with a failed status alone does not keep it.
            if (Sets.intersection(testsWithTestPartsPresent, ImmutableSet.copyOf(TestDb.getTests(entry.getKey()))).size() > 0) {
                output.put(entry);
            }
        }
        return output.build();
    }

    public static ImmutableList<Score> sortByLevel(Collection<Score> input) {
        Ordering<Score> ordering = new Ordering<Score>() {

            @Override
            public int compare(Score left, Score right) {
                if (left == null && right == null) {
                    return 0;
                }
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                // Orders by score level first, then by score key, which breaks ties within a
                // level.
                return ComparisonChain.start().compare(left.getScoreLevel(), right.getScoreLevel())
                        .compare(left.getScoreKey(), right.getScoreKey()).result();
            }
        };
        return ordering.immutableSortedCopy(input);
    }

    public static ImmutableList<Score> round3DMarkValues(Collection<? extends Score> input) {
        // A null decimal count selects the magnitude-based rounding described below.
        return round3DMarkValues(input, null);
    }

    public static ImmutableList<Score> roundValues(Collection<? extends Score> input) {
        return roundValues(input, null);
    }

    /**
     * Checks branches in order: draw-call formatters, then the fps unit, then the main score
     * types, then the explicit decimal count, then magnitude. Sub-scores are always rounded by
     * roundValues to five decimals.
     */
    public static ImmutableList<Score> round3DMarkValues(Collection<? extends Score> input, Integer subScoreDecimalCount) {
        ImmutableList.Builder<Score> builder = new ImmutableList.Builder<Score>();
        for (Score score : input) {
            boolean useIntegerScore = false;
            double value = 0.0d;
            String unit = score.getUnit();
            Score newScore = null;
            if (score.getScoreType().getFormatter() == ResultValueFormatters.DRAW_CALLS_PER_FRAME_FORMATTER) {
                // Draw-call scores keep their raw value plus a UI string from the overhead
                // formatter, so the rounding below is skipped.
                newScore = new ScoreCustomImpl(0, score.getName(), score.getValue(),
                        new ApiOverheadValueFormatter(Unit.DCPF).formatForUi(score.getValue()), unit,
                        roundValues(score.getSubScores(), 5));
            } else if (score.getScoreType().getFormatter() == ResultValueFormatters.DRAW_CALLS_PER_SECOND_FORMATTER) {
                newScore = new ScoreCustomImpl(0, score.getName(), score.getValue(),
                        new ApiOverheadValueFormatter(Unit.DCPS).formatForUi(score.getValue()), unit,
                        roundValues(score.getSubScores(), 5));
            } else if (score.getUnit().equals(UNIT_FPS)) {
                // Frame rates always get two decimals, whatever decimal count was passed in.
                value = roundScoreValue(score.getValue(), 2);
            } else if (score.getScoreType().equals(ResultBaseType.GRAPHICS_SCORE) ||
                    score.getScoreType().equals(ResultBaseType.CPU_SCORE) ||
                    score.getScoreType().equals(ResultBaseType.PHYSICS_SCORE) ||
                    score.getScoreType().equals(ResultBaseType.COMBINED_SCORE) ||
                    score.getScoreType().equals(ResultBaseType.DM_SCORE)
                    ){
                value = score.getValue();
                // Headline scores are truncated to whole numbers further down: 4567.8 becomes
                // 4567.
                useIntegerScore = true;
            } else
            if (subScoreDecimalCount != null) {
                value = roundScoreValue(score.getValue(), subScoreDecimalCount);
            } else {
                // With no explicit count, small values keep more precision: 7.456 becomes 7.46,
                // while 123.456 becomes 123.5.
                if (Math.abs(score.getValue()) < 10) {
                    value = roundScoreValue(score.getValue(), 2);
                } else {
                    value = roundScoreValue(score.getValue(), 1);
                }
            }
            // newScore is still null only when no draw-call branch ran.
            if (newScore == null) {
                if (useIntegerScore) {
                    // Math.floor rounds downwards, so -2.5 becomes -3, not -2.
                    newScore = new ScoreCustomImpl(0, score.getName(), (int) Math.floor(value), unit,
                            roundValues(score.getSubScores(), 5));
                } else {
                    newScore = new ScoreCustomImpl(0, score.getName(), value, unit, roundValues(score.getSubScores(), 5));
                }
            }
            builder.add(newScore);
        }
        return builder.build();
    }

    /**
     * Rebuilds each score with a rounded value and recurses into its sub-scores with five
     * decimals. The recursion stops at scores whose sub-score collection is empty.
     */
    public static ImmutableList<Score> roundValues(Collection<? extends Score> input, Integer subScoreDecimalCount) {
        ImmutableList.Builder<Score> builder = new ImmutableList.Builder<Score>();
        for (Score score : input) {
            double value = 0.0d;
            String unit = score.getUnit();
            // This one result type is stored in bytes per second. It is converted to megabytes
            // with a divisor of 1048576, so 5242880 becomes 5.0 MB/s.
            if (score.getScoreKey().getJavaConstantName().equals("PCM8_STORAGE_BANDWIDTH")) {
                value = roundScoreValue((score.getValue() / (1024 * 1024)), 2);
                unit = UNIT_MBS;

            } else
            if (subScoreDecimalCount != null) {
                // An explicit decimal count overrides the magnitude rule for all other scores.
                value = roundScoreValue(score.getValue(), subScoreDecimalCount);
            } else {
                if (Math.abs(score.getValue()) < 10) {
                    value = roundScoreValue(score.getValue(), 2);
                } else {
                    value = roundScoreValue(score.getValue(), 1);
                }
            }
            Score newScore = new ScoreCustomImpl(0, score.getName(), value, unit, roundValues(score.getSubScores(), 5));
            builder.add(newScore);
        }
        return builder.build();
    }

    public static double roundScoreValue(double sourceValue, int decimalCount) {
        // Scales, rounds to the nearest long, then scales back. Example: 1.23456 with two decimals
        // gives 123.456, then 123, then 1.23. Because Math.round rounds halves upward, -0.5 at
        // zero decimals gives 0.
        return Math.round(sourceValue * Math.pow(10, decimalCount)) / Math.pow(10, decimalCount);
    }

    /**
     * Convert given input value in seconds to correct time format
     * 
     * @param showHours
     *            If true, hours are calculated to given time value
     * @param duration
     *            Time value in seconds
     * @return Given time value in correct time format
     */
    public static String getFormattedTimeFromSeconds(boolean showHours, double duration) {
        // Without showHours, all whole hours stay in the minute count: 3725 seconds gives "62 min
        // 05 s".
        int hours = showHours ? ((int) duration / 3600) : 0;
        // Integer division drops the remainder; with hours, 3725 seconds gives 1 hour and (3725 -
        // 3600) / 60 = 2 minutes.
        int minutes = ((int) (duration - hours * 3600) / 60);
        // Whatever remains under a minute becomes seconds; here 3725 - 3600 - 120 = 5.
        int seconds = (int) (duration - (3600 * hours) - (60 * minutes));

        // Hours appear only when positive. The example above becomes "1 h 02 min 05 s", with
        // minutes and seconds padded to two digits.
        String formattedTime = (hours > 0) ? (hours + " h ") : "";
        formattedTime += (minutes > 9) ? (minutes + " min ") : ("0" + minutes + " min ");
        formattedTime += (seconds > 9) ? (seconds + " s ") : ("0" + seconds + " s");
        return formattedTime;
    }

    public static String getFormattedValue(double sourceValue) {
        if (sourceValue >= 10.0) {
            // Math.round returns a long, so large values print with no decimal point: 12.6 becomes
            // "13".
            return "" + Math.round(sourceValue);
        } else if (sourceValue >= 1.0) {
            // This branch prints a double, so 3.14159 becomes "3.1" and 2.0 becomes "2.0".
            return "" + roundScoreValue(sourceValue, 1);
        } else {
            // Values under 1, negatives included, keep five decimals: 0.1234567 becomes "0.12346".
            return "" + roundScoreValue(sourceValue, 5);
        }
    }

    public static ImmutableMap<ResultType, Score> convertToMap(ImmutableList<Score> scores) {
        ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (Score score : scores) {
            // A repeated score key makes build throw IllegalArgumentException.
            builder.put(score.getScoreKey(), score);
        }
        return builder.build();
    }

    public static Map<ResultType, Score> convertToMutableMap(ImmutableList<Score> scores) {
        // The TreeMap orders scores by the natural order of their keys. Unlike convertToMap, a
        // repeated key lets the later score overwrite the earlier one.
        TreeMap<ResultType, Score> map = new TreeMap<ResultType, Score>();
        for (Score score : scores) {
            map.put(score.getScoreKey(), score);
        }
        return map;
    }

    public static boolean isScoreIsSelectedToBeRun(ResultType resultType, ImmutableSet<TestAndPresetType> testsSelectedToRun) {
        // Uses getTestsByResultType, a different TestDb lookup from the getTests calls above.
        ImmutableSet<TestAndPresetType> tests = ImmutableSet.copyOf(TestDb.getTestsByResultType(resultType));
        // True if at least one test producing this result type is among the selected tests.
        return (Sets.intersection(testsSelectedToRun, tests).size() > 0);
    }

    public static ImmutableSet<ResultLevelType> getLevelTypes(ImmutableSet<ResultType> resultTypes) {
        ImmutableSet.Builder<ResultLevelType> b = new ImmutableSet.Builder<ResultLevelType>();
        for (ResultType resultType : resultTypes) {
            // The set drops repeats and keeps levels in the order they are first seen.
            b.add(resultType.getResultLevelType());
        }
        return b.build();
    }

}
