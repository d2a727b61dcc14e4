/*
 * Bundles the options that decide which result levels and which output formatting a benchmark
 * result extraction or export uses, along with a pluggable settings extractor. Static level sets
 * are built from every ResultLevelType minus some exclusions, and static presets pair one of those
 * sets with four flags for HTML, XML, PDF and structured output. Instances are fixed apart from
 * the settings extractor. withUnknownScoresIncluded derives a modified copy, and isExcelFriendly
 * tells presets apart by reference rather than by their field values.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.model.types.ResultLevelType;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public final class BenchmarkResultConfig {

    /**
     * Sets.difference returns a live view, so copyOf snapshots it into an ImmutableSet whose
     * iteration follows the enum's declaration order.
     */
    public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES_BUT_OVERALL =
            ImmutableSet.copyOf(Sets.difference(ImmutableSet.copyOf(ResultLevelType.values()),
                    ImmutableSet.of(ResultLevelType.OVERALL)));

    /**
     * Drops only TEST_SECONDARY, so OVERALL stays; the XML, PDF and excel-friendly presets all use
     * this set.
     */
    public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES_BUT_LOWEST =
            ImmutableSet.copyOf(Sets.difference(ImmutableSet.copyOf(ResultLevelType.values()),
                    ImmutableSet.of(ResultLevelType.TEST_SECONDARY)));

    public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES_BUT_LOWEST_AND_COMPLEMENTARY =
            ImmutableSet.copyOf(Sets.difference(ImmutableSet.copyOf(ResultLevelType.values()),
                    ImmutableSet.of(ResultLevelType.TEST_SECONDARY, ResultLevelType.COMPLEMENTARY)));

    public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES =
    		ImmutableSet.copyOf(ResultLevelType.values());

    /**
     * Removes both TEST_SECONDARY and TEST_PART, keeping every other level, including OVERALL and
     * COMPLEMENTARY.
     */
    public static final ImmutableSet<ResultLevelType> PCMARK10_BATTERY =
            ImmutableSet.copyOf(Sets.difference(ImmutableSet.copyOf(ResultLevelType.values()),
                    ImmutableSet.of(ResultLevelType.TEST_SECONDARY, ResultLevelType.TEST_PART)));

    /**
     * Arguments in order are the level set, accept only explicitly run tests, include unknown
     * scores, XML formatting and PDF formatting; this preset differs from ALL_TESTS_HTML_DEFAULTS
     * only in the second flag.
     */
    public static final BenchmarkResultConfig HTML_DEFAULTS = new BenchmarkResultConfig(ALL_LEVEL_TYPES_BUT_OVERALL,
            true, false, false, false);

    public static final BenchmarkResultConfig ALL_TESTS_HTML_DEFAULTS = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_OVERALL, false, false, false, false);

    public static final BenchmarkResultConfig ALL_TESTS_XML_DEFAULTS = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST, false, false, true, false);

    public static final BenchmarkResultConfig PCMARK10_BATTERY_XML = new BenchmarkResultConfig(
            PCMARK10_BATTERY, false, false, true, false);

    public static final BenchmarkResultConfig VRMARK_XML_DEFAULTS = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST_AND_COMPLEMENTARY, false, false, true, false);

    public static final BenchmarkResultConfig ALL_TESTS_PDF_DEFAULTS = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST, false, false, false, true);

    /**
     * Holds the same field values as ALL_TESTS_XML_DEFAULTS but is a separate instance, so
     * isExcelFriendly returns true for this one and false for that one.
     */
    public static final BenchmarkResultConfig ALL_TESTS_XML_EXCEL_FRIENDLY = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST, false, false, true, false);

    public static final BenchmarkResultConfig ALL_TESTS_XML_EXCEL_FRIENDLY_PRO = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST, true, false, true, false);

    public static final BenchmarkResultConfig ALL_TESTS_XML_EXCEL_FRIENDLY_DEV = new BenchmarkResultConfig(
            ALL_LEVEL_TYPES_BUT_LOWEST, false, true, true, false);

	public static final BenchmarkResultConfig STRUCTURED_DATA =
			new BenchmarkResultConfig(ALL_LEVEL_TYPES, true, false, true, false);

	/**
	 * The only preset with every level type and all four flags set to true.
	 */
	public static final BenchmarkResultConfig STRUCTURED_DATA_AND_DEBUGS =
			new BenchmarkResultConfig(ALL_LEVEL_TYPES, true, true, true, true);

    private final ImmutableSet<ResultLevelType> levelTypes;
    private final boolean acceptOnlyExplicitlyRunTests;
    private final boolean unknownScoresIncluded;
    private final boolean xmlExportFormatting;
    private final boolean pdfExportFormatting;

    /**
     * The only mutable field. Each instance starts with its own GenericSettingsExtractor, and
     * setting an extractor on a shared static preset changes it for every caller that uses that
     * preset.
     */
    private SettingsExtractor settingsExtractor = new GenericSettingsExtractor();

    /**
     * levelTypes is stored as given, with no null check.
     */
    public BenchmarkResultConfig(ImmutableSet<ResultLevelType> levelTypes,
            boolean acceptOnlyExplicitlyRunTests, boolean unknownScoresIncluded,
            boolean xmlExportFormatting, boolean pdfExportFormatting) {
        super();
        this.levelTypes = levelTypes;
        this.acceptOnlyExplicitlyRunTests = acceptOnlyExplicitlyRunTests;
        this.unknownScoresIncluded = unknownScoresIncluded;
        this.xmlExportFormatting = xmlExportFormatting;
        this.pdfExportFormatting = pdfExportFormatting;
    }

    /**
     * @return a set of {@link ResultLevelType}s supported by this config
     */
    public ImmutableSet<ResultLevelType> getLevelTypes() {
        return levelTypes;
    }

    /**
     * @return whether this config accepts only explicitly requested test results
     */
    public boolean isAcceptOnlyExplicitlyRunTests() {
        return acceptOnlyExplicitlyRunTests;
    }

    /**
     * @return If true, unknown scores are included in the data set
     */
    public boolean isUnknownScoresIncluded() {
        return unknownScoresIncluded;
    }

    public BenchmarkResultConfig withUnknownScoresIncluded(boolean unknownScoresIncluded) {
        // The copy is a new instance, so it starts with a fresh GenericSettingsExtractor instead
        // of any custom one, and isExcelFriendly returns false for it even when it comes from an
        // excel-friendly preset.
        return new BenchmarkResultConfig(levelTypes, acceptOnlyExplicitlyRunTests, unknownScoresIncluded,
                xmlExportFormatting, pdfExportFormatting);
    }

    /**
     * @return If true, output is formatted for XML export
     */
    public boolean isXmlExportFormatting() {
        return xmlExportFormatting;
    }

    public boolean isPdfExportFormatting() { return pdfExportFormatting; }

    /**
     * Identity check: only the three shared excel-friendly constants qualify; an equal config
     * built with new returns false.
     */
    public boolean isExcelFriendly() {
        return this == ALL_TESTS_XML_EXCEL_FRIENDLY_DEV || this == ALL_TESTS_XML_EXCEL_FRIENDLY
                || this == ALL_TESTS_XML_EXCEL_FRIENDLY_PRO;
    }

    /**
     * Specify custom settings extractor for this config.
     */
    public void setSettingsExtractor(SettingsExtractor settingsExtractor) {
        this.settingsExtractor = settingsExtractor;
    }

    /**
     * Returns custom settings extractor or generic extractor if none is set.
     */
    public SettingsExtractor getSettingsExtractor() {
        return settingsExtractor;
    }
}
