/*
 * Holds shared formatter instances, created once at class load, that pair each result unit with a
 * decimal count and a formatting style. Grouping formatters put spaces between thousands.
 * IntegerToDecimal formatters divide stored integers before showing them in a display unit. The
 * scaling formatter converts bytes per second to megabytes per second before formatting. Callers
 * reuse these instances rather than building their own.
 */
package com.nornetec.arielle.model.types.internal;

public class ResultValueFormatters {

    /**
     * Example: 1234.5 gives 1 234.50 followed by the FPS suffix.
     */
    public static final ResultValueFormatter FPS_FORMATTER = new GroupingSimpleDecimalFormatter(Unit.FPS, 2);
    public static final ResultValueFormatter FPS_FORMATTER_NO_DECIMALS = new GroupingSimpleDecimalFormatter(Unit.FPS, 0);
    public static final ResultValueFormatter FPS_FORMATTER_NO_SPACES = new SimpleDecimalFormatter(Unit.FPS, 2);
    /**
     * Whole numbers with space grouping and no suffix because the unit is UNITLESS, e.g. 12345.6
     * gives 12 346.
     */
    public static final ResultValueFormatter SCORE_FORMATTER = new GroupingSimpleDecimalFormatter(Unit.UNITLESS, 0);
    public static final ResultValueFormatter SCORE_FORMATTER_NO_SPACES = new SimpleDecimalFormatter(Unit.UNITLESS, 0);
    public static final ResultValueFormatter POINTS_FORMATTER = new SimpleDecimalFormatter(Unit.POINTS, 0);
    public static final ResultValueFormatter MB_S_FORMATTER = new SimpleDecimalFormatter(Unit.MB_S, 2);
    public static final ResultValueFormatter TPS_FORMATTER = new SimpleDecimalFormatter(Unit.TPS, 2);
    /**
     * Both draw-call formatters round to whole numbers with no suffix. They carry DCPS or DCPF
     * only for the unit getters.
     */
    public static final ResultValueFormatter DRAW_CALLS_PER_SECOND_FORMATTER = new ApiOverheadValueFormatter(Unit.DCPS);
    public static final ResultValueFormatter DRAW_CALLS_PER_FRAME_FORMATTER = new ApiOverheadValueFormatter(Unit.DCPF);
    public static final ResultValueFormatter SECONDS_NO_DECIMALS_FORMATTER = new SimpleDecimalFormatter(Unit.SECONDS, 0);
    public static final ResultValueFormatter SECONDS_FORMATTER = new SimpleDecimalFormatter(Unit.SECONDS, 3);
    public static final ResultValueFormatter MILLISECONDS_FORMATTER = new SimpleDecimalFormatter(Unit.MILLISECONDS, 1);
    public static final ResultValueFormatter SECONDS_5DEC_FORMATTER = new SimpleDecimalFormatter(Unit.SECONDS, 5);
    public static final ResultValueFormatter MILLISECONDS_5DEC_FORMATTER = new SimpleDecimalFormatter(Unit.MILLISECONDS, 5);
    public static final ResultValueFormatter MICROSECONDS_5DEC_FORMATTER = new SimpleDecimalFormatter(Unit.MICROSECONDS, 5);
    public static final ResultValueFormatter MICROSECONDS_2DEC_FORMATTER = new SimpleDecimalFormatter(Unit.MICROSECONDS, 2);
    /**
     * Stored in basis points and shown as percent: divider 100 turns 1234 into 12.34 before the
     * percent suffix is added.
     */
    public static final ResultValueFormatter VRMARK_PERCENTAGE_2DEC_FORMATTER = new IntegerToDecimalFormatter(Unit.BASIS_POINT, Unit.PERCENTAGE, 2, 100);
    /**
     * FP100S values are divided by 100 and labelled with the FPS unit, e.g. 6000 becomes 60.
     */
    public static final ResultValueFormatter VRMARK_FPS_2DEC_FORMATTER = new IntegerToDecimalFormatter(Unit.FP100S, Unit.FPS, 2, 100);
    /**
     * PERMILLE values are divided by 10 and shown as percent with one decimal, e.g. 955 becomes
     * 95.5.
     */
    public static final ResultValueFormatter STRESS_TEST_PERCENTAGE_1DEC_FORMATTER = new IntegerToDecimalFormatter(Unit.PERMILLE, Unit.PERCENTAGE, 1, 10);
    public static final ResultValueFormatter BYTES_PER_S_FORMATTER = new SimpleDecimalFormatter(Unit.BYTES_PER_S, 0);
    public static final ResultValueFormatter PERCENTAGE_FORMATTER = new SimpleDecimalFormatter(Unit.PERCENTAGE, 1);

    public static final ResultValueFormatter SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER = new SecondsToHmsFormatter(true);

    public static final ResultValueFormatter SECONDS_TO_HOUR_MINUTE = new SecondsToHmsFormatter(false);

    public static final ResultValueFormatter SECONDS_TO_MINUTE_ROUNDED = new SecondsToMinutesFormatter(true);

    /**
     * Stored bytes per second are divided by 1024*1024 first, e.g. 2097152 becomes 2, then
     * formatted with 2 decimals in MB_S.
     */
    public static final ResultValueFormatter BYTES_PER_S_AS_MB_S_FORMATTER = new ScalingDecimalFormatter(Unit.MB_S, 2, Scaling.BYTES_TO_MBS);

    public static final ResultValueFormatter BYTES_FORMATTER = new SimpleDecimalFormatter(Unit.BYTES, 2);
    public static final ResultValueFormatter DECIBEL_FORMATTER = new SimpleDecimalFormatter(Unit.DECIBEL, 2);

    public static final ResultValueFormatter KBPS_FORMATTER = new GroupingSimpleDecimalFormatter(Unit.KBPS, 0);

    public static final ResultValueFormatter ANDROID_SUBSCORE_FORMATTER = new SimpleDecimalFormatter(Unit.UNITLESS, 2);

    /**
     * Bandwidth in GB_S with two decimals and space grouping.
     */
    public static final ResultValueFormatter BANDWIDTH_FORMATTER = new GroupingSimpleDecimalFormatter(Unit.GB_S, 2);

    /**
     * Access times in microseconds shown as whole numbers with space grouping.
     */
    public static final ResultValueFormatter ACCESS_TIME_FORMATTER = new GroupingSimpleDecimalFormatter(Unit.MICROSECONDS, 0);


}
