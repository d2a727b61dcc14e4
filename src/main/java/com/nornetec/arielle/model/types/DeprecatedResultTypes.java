/*
 * Records which result type names are deprecated and which newer names replace each one. The table
 * is written from each replacement to the name it supersedes, then inverted so a deprecated name
 * leads to all of its replacements. isDeprecated tests a ResultType's constant name against the
 * inverted keys. nonDeprecatedOptions turns those replacement names back into ResultType objects
 * through TestDb.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.testdb.TestDb;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

public class DeprecatedResultTypes {
    /**
     * Keyed by replacement name, valued by the deprecated name it supersedes; one deprecated name
     * can sit under several keys, as PCM8_CREATIVE_SCORE does under its CONVENTIONAL, ACCELERATED
     * and CUSTOM variants. Battery scores from both PCM8 and PCM85 all point at
     * PCM8_ESTIMATED_BATTERY_LIFE.
     */
    private static final ImmutableMultimap<String,String> GOOD_RESULT_TYPES_TO_DEPRECATED_TYPES = ImmutableMultimap.<String,String>builder()
        .put("PCM8_CREATIVE_SCORE_CONVENTIONAL","PCM8_CREATIVE_SCORE")
        .put("PCM8_CREATIVE_SCORE_ACCELERATED","PCM8_CREATIVE_SCORE")
        .put("PCM8_CREATIVE_SCORE_CUSTOM","PCM8_CREATIVE_SCORE")

        .put("PCM8_HOME_SCORE_CONVENTIONAL","PCM8_HOME_SCORE")
        .put("PCM8_HOME_SCORE_ACCELERATED","PCM8_HOME_SCORE")
        .put("PCM8_HOME_SCORE_CUSTOM","PCM8_HOME_SCORE")

        .put("PCM85_CREATIVE_SCORE_CONVENTIONAL","PCM85_CREATIVE_SCORE")
        .put("PCM85_CREATIVE_SCORE_ACCELERATED","PCM85_CREATIVE_SCORE")
        .put("PCM85_CREATIVE_SCORE_CUSTOM","PCM85_CREATIVE_SCORE")

        .put("PCM85_HOME_SCORE_CONVENTIONAL","PCM85_HOME_SCORE")
        .put("PCM85_HOME_SCORE_ACCELERATED","PCM85_HOME_SCORE")
        .put("PCM85_HOME_SCORE_CUSTOM","PCM85_HOME_SCORE")

        .put("PCM85_WORK_SCORE_CONVENTIONAL","PCM85_WORK_SCORE")
        .put("PCM85_WORK_SCORE_ACCELERATED","PCM85_WORK_SCORE")
        .put("PCM85_WORK_SCORE_CUSTOM","PCM85_WORK_SCORE")

        .put("PCM8_ADOBE_CREATIVE_SUITE_BATTERY_SCORE","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_ADOBE_CREATIVE_CLOUD_BATTERY_SCOREV2", "PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_MICROSOFT_OFFICE_BATTERY_SCORE","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_CREATIVE_BATTERY_SCORE_CONVENTIONAL","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_CREATIVE_BATTERY_SCORE_ACCELERATED","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_HOME_BATTERY_SCORE_CONVENTIONAL","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_HOME_BATTERY_SCORE_ACCELERATED","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM8_WORK_BATTERY_SCORE","PCM8_ESTIMATED_BATTERY_LIFE")

        .put("PCM85_CREATIVE_BATTERY_SCORE_CONVENTIONAL","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_CREATIVE_BATTERY_SCORE_ACCELERATED","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_HOME_BATTERY_SCORE_CONVENTIONAL","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_HOME_BATTERY_SCORE_ACCELERATED","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_WORK_BATTERY_SCORE_CONVENTIONAL","PCM8_ESTIMATED_BATTERY_LIFE")
        .put("PCM85_WORK_BATTERY_SCORE_ACCELERATED","PCM8_ESTIMATED_BATTERY_LIFE")
    .build();

    /**
     * Inverting makes each deprecated name a key holding every replacement, e.g. PCM85_WORK_SCORE
     * leads to its CONVENTIONAL, ACCELERATED and CUSTOM forms.
     */
    private static final ImmutableMultimap<String, String> DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES = GOOD_RESULT_TYPES_TO_DEPRECATED_TYPES.inverse();

    /**
     * Must stay below the inverse: static fields are set in textual order, and reading the inverse
     * before it is assigned would find null.
     */
    private static final ImmutableSet<String> DEPRECATED_RESULT_TYPES = DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES.keySet();

    /**
     * Matching is by Java constant name, so any ResultType whose constant name is a deprecated key
     * counts as deprecated.
     */
    public static boolean isDeprecated(ResultType presentResultType) {
        return DEPRECATED_RESULT_TYPES.contains(presentResultType.getJavaConstantName());
    }

    public static ImmutableSet<ResultType> nonDeprecatedOptions(ResultType presentResultType) {
        // A name that is not deprecated gives an empty collection here, so the method returns an
        // empty set instead of failing.
        ImmutableCollection<String> optionNames = DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES.get(presentResultType.getJavaConstantName());

        ImmutableSet.Builder<ResultType> resultBuilder = new ImmutableSet.Builder<>();

        for (String optionName : optionNames) {
            // Each replacement name is resolved through TestDb, and the set builder drops any
            // duplicates.
            resultBuilder.add(TestDb.getResultTypeByJavaConstantName(optionName));
        }

        return resultBuilder.build();
    }
}
