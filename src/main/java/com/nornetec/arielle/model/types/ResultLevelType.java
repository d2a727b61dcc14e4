package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EnumSet;

public enum ResultLevelType
{
    UNKNOWN,
    /**
     * Top level result that contains all sub-tests results that contribute to final overall.
     */
    OVERALL,
    /**
     * For example 3DMark Battery Test Total result.
     */
    COMPLEMENTARY_OVERALL,
    /**
     * For example 3DMark Fire Strike result.
     */
    TEST_OVERALL_SINGLE_PASS,
    /**
     * For example 3DMark GPU result.
     */
    COMPONENT_TEST,
    /**
     * Much like test overall single pass, but one level above.
     */
    COMPONENT_TEST_SINGLE_PASS,
    /**
     * Physics & Combined.
     */
    TEST_PART,
    /**
     * When overall/tests/parts can have complementary scores.
     */
    COMPLEMENTARY,
    /**
     * Complementary score of a test part.
     */
    TEST_PART_COMPLEMENTARY,
    /**
     * If we can have multiple passes per test this would be appropriate for second and later passes.
     */
    TEST_SECONDARY;
    
    /**
     * Holds every level, UNKNOWN included.
     */
    public static final ImmutableSet<ResultLevelType> ALL = Sets.immutableEnumSet( Arrays.asList( values() ) );
    
    /**
     * Result levels that should usually be shown to user in the result tree: all except TEST_SECONDARY.
     */
    public static final ImmutableSet<ResultLevelType> USER_VISIBLE_LEVELS = Sets.immutableEnumSet( Sets.difference( ALL, EnumSet.of( TEST_SECONDARY ) ) );
}
