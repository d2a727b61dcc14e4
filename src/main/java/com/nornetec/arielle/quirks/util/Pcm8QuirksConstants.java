/*
 * String names and values looked for in legacy user-setting entries: the compute-mode setting name
 * and its two values, the run-mode setting name and its two values, and the prefixes of
 * test-setting names.
 */
package com.nornetec.arielle.quirks.util;

public class Pcm8QuirksConstants {
    //Legacy user setting information to look for
    public static final String USERSETTING_RUN_MODE = "usersetting_run_mode";
    public static final String USERSETTING_COMPUTE_MODE = "usersetting_compute_mode";
    public static final String COMPUTE_MODE_CONVENTIONAL = "conventional";
    public static final String COMPUTE_MODE_CUSTOM = "custom";
    public static final String USERSETTING_TEST_PREFIX = "usersetting_test_";
    /**
     * Built by concatenation, so it always starts with the general test prefix and reads
     * "usersetting_test_partial_".
     */
    public static final String USERSETTING_PARTIAL_TEST_PREFIX = USERSETTING_TEST_PREFIX + "partial_";
    public static final String RUN_MODE_BATTERY = "battery_life";
    public static final String RUN_MODE_BENCHMARK = "benchmark";
}
