/*
 * Describes one benchmark test that a downloadable package provides. Jackson builds it from JSON,
 * and curated settings are loaded in a second step. The constructor validates the test type and
 * version and fills defaults for the missing optional values. Only comparableGroup,
 * testVariantGroup, customTest, defaultStressTest and testDuration may stay null. Curated settings
 * start empty until deserializeCuratedSettings reads each listed resource or setCuratedSettings
 * supplies a list, so one of these must run before getCuratedSettings means anything.
 * getLicenseRequirement derives the license from the flag set, and value equality covers every
 * field.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.structure.CuratedSettings;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DlcProvidedBenchmarkTest {

    private static final Logger logger = LoggerFactory.getLogger(DlcProvidedBenchmarkTest.class);

    private final TestAndPresetType benchmarkTest;

    private final String version;

    private final Double recommendation;

    private final Boolean hidden;

    /**
     * Resource paths exactly as written under the JSON key "curatedSettings". They are joined to a
     * base path only inside deserializeCuratedSettings.
     */
    private final ImmutableList<String> curatedSettingsPaths;

    /**
     * Not final: it starts as an empty list, is replaced by deserializeCuratedSettings or
     * setCuratedSettings, and takes part in equals and hashCode.
     */
    private ImmutableList<CuratedSettings> curatedSettings;

    /**
     * Never null after construction; an absent JSON value becomes a CompatibilityRequirements with
     * all five fields null.
     */
    private final CompatibilityRequirements requirements;

    private final ImmutableSet<DlcProvidedTestFlag> flags;

    private TestAndPresetType customTest;

    private String defaultStressTest;

    private final String comparableGroup;

    private final String testVariantGroup;

    /**
     * Left null when the JSON omits it, because no default is applied.
     */
    @Nullable private final Long testDuration;

    @JsonCreator
    public DlcProvidedBenchmarkTest(
            @JsonProperty("benchmarkTest") TestAndPresetType benchmarkTest,
            @JsonProperty("version") String version,
            @JsonProperty("comparableGroup") String comparableGroup,
            @JsonProperty("customTest") TestAndPresetType customTest,
            @JsonProperty("defaultStressTest") String defaultStressTest,
            @JsonProperty("testVariantGroup") String testVariantGroup,
            @JsonProperty("recommendation") Double recommendation,
            @JsonProperty("hidden") Boolean hidden,
            @JsonProperty("curatedSettings") ImmutableList<String> curatedSettingsPaths,
            @JsonProperty("requirements") CompatibilityRequirements requirements,
            @JsonProperty("flags") ImmutableSet<DlcProvidedTestFlag> flags,
            @JsonProperty("testDuration") Long testDuration
    ){
        // benchmarkTest must be present and must not be UnknownTestAndPresetType.UNKNOWN, or an
        // IllegalArgumentException is thrown. version must also be present, and the
        // NullPointerException message for a missing version names the test.
        Preconditions.checkNotNull(benchmarkTest);
        Preconditions.checkArgument(benchmarkTest != UnknownTestAndPresetType.UNKNOWN);
        Preconditions.checkNotNull(version,"version null for test %s", benchmarkTest);
        this.customTest = customTest;
        this.defaultStressTest = defaultStressTest;
        this.testVariantGroup = testVariantGroup;
        // Defaults for absent JSON values are no requirements, no flags, a recommendation of 0.0,
        // not hidden and no curated settings paths. These let equals and hashCode dereference
        // recommendation directly and let getFlags be iterated without a null check.
        if (requirements == null) {
            requirements = new CompatibilityRequirements(null, null, null, null, null);
        }
        if (flags == null) {
            flags = new ImmutableSet.Builder<DlcProvidedTestFlag>().build();
        }
        if (recommendation == null) {
            recommendation = 0.0d;
        }
        if (hidden == null) {
            hidden = false;
        }
        if (curatedSettingsPaths == null) {
            curatedSettingsPaths = new ImmutableList.Builder<String>().build();
        }
        // Always empty here, even when paths were given; loading happens later in
        // deserializeCuratedSettings.
        this.curatedSettings = new ImmutableList.Builder<CuratedSettings>().build();
        this.benchmarkTest = benchmarkTest;
        this.version = version;
        this.comparableGroup = comparableGroup;
        this.recommendation = recommendation;
        this.hidden = hidden;
        this.curatedSettingsPaths = curatedSettingsPaths;
        this.requirements = requirements;
        this.flags = flags;
        this.testDuration = testDuration;
    }

    /**
     * basePath is prepended by plain concatenation, so it must bring its own trailing slash:
     * "/settings/" plus "low.json" gives "/settings/low.json". Class.getResourceAsStream resolves
     * a name without a leading slash against this class's package. The list is rebuilt on each
     * call, not appended to.
     */
    public void deserializeCuratedSettings(String basePath){
        // Each curated settings path is resolved as a class resource under the base path.
        ImmutableList.Builder<CuratedSettings> builder = new ImmutableList.Builder<>();
        for(String path : curatedSettingsPaths){
            String completePath = basePath + path;
            try {
                builder.add(
                        JsonUtil.getCommonCommonMapper().readValue(
                                this.getClass().getResourceAsStream(completePath),
                                CuratedSettings.class
                        )
                );
            } catch (IOException e) {
                // Logging instead of rethrowing lets the remaining paths still load. The result
                // can therefore hold fewer entries than curatedSettingsPaths.
                logger.warn("Failed to deserialize curated settings from: " + completePath,e);
            }
        }
        this.curatedSettings = builder.build();
    }

    /**
     * Bypasses the paths entirely. Whatever list is given, null included, is what
     * getCuratedSettings, equals and hashCode then see.
     */
    public void setCuratedSettings(ImmutableList<CuratedSettings> curatedSettings){
        this.curatedSettings = curatedSettings;
    }

    public String getTestVariantGroup() {
        return testVariantGroup;
    }

    public String getComparableGroup() {
        return comparableGroup;
    }

    public TestAndPresetType getCustomTest() {
        return customTest;
    }

    public String getDefaultStressTest() {
        return defaultStressTest;
    }

    public TestAndPresetType getBenchmarkTest() {
        return benchmarkTest;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The boxed value is never null after construction; it is false when the JSON omitted it.
     */
    public Boolean isHidden() {
        return hidden;
    }

    /**
     * Returns 0.0 when the JSON omitted it.
     */
    public Double getRecommendation() {
        return recommendation;
    }

    public ImmutableList<CuratedSettings> getCuratedSettings() {
        return curatedSettings;
    }

    public CompatibilityRequirements getRequirements() {
        return requirements;
    }

    public ImmutableSet<DlcProvidedTestFlag> getFlags() {
        return flags;
    }

    public ImmutableList<String> getCuratedSettingsPaths() {
        return curatedSettingsPaths;
    }

    @Nullable public Long getTestDuration() {
        return testDuration;
    }

    @Override
    public String toString() {
        return com.google.common.base.Objects.toStringHelper(this)
                .add("benchmarkTest",benchmarkTest)
                .add("version", version)
                .add("requirements",requirements)
                .add("hidden",hidden)
                .add("customTest", customTest)
                .add("defaultStressTest",defaultStressTest)
                .add("flags",flags)
                .add("testDuration",testDuration)
                .toString();
    }

    /**
     * Scans the flags in the set's iteration order, which is insertion order for an ImmutableSet,
     * and returns the first license flag among the four in the switch. For example, {BENCHMARK,
     * ADVANCED_LICENSE} gives ADVANCED_LICENSE. A set holding none of the four, even one with
     * WEGAME_BASIC_LICENSE, gives BASIC_LICENSE.
     */
    public DlcProvidedTestFlag getLicenseRequirement() {
        for (DlcProvidedTestFlag dlcProvidedTestFlag : getFlags()) {
            switch (dlcProvidedTestFlag) {
                case ADVANCED_LICENSE:
                case BASIC_LICENSE:
                case PROFESSIONAL_LICENSE:
                case DEVELOPER_LICENSE:
                    return dlcProvidedTestFlag;
                default:
                    continue;
            }
        }
        return DlcProvidedTestFlag.BASIC_LICENSE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DlcProvidedBenchmarkTest that = (DlcProvidedBenchmarkTest) o;

        // These three fields are dereferenced without a null check because the constructor
        // guarantees them; the rest are compared null-aware.
        if (!benchmarkTest.equals(that.benchmarkTest)) return false;
        if (!version.equals(that.version)) return false;
        if (!recommendation.equals(that.recommendation)) return false;
        if (hidden != null ? !hidden.equals(that.hidden) : that.hidden != null) return false;
        if (curatedSettingsPaths != null ? !curatedSettingsPaths.equals(that.curatedSettingsPaths) : that.curatedSettingsPaths != null)
            return false;
        if (curatedSettings != null ? !curatedSettings.equals(that.curatedSettings) : that.curatedSettings != null)
            return false;
        if (requirements != null ? !requirements.equals(that.requirements) : that.requirements != null) return false;
        if (flags != null ? !flags.equals(that.flags) : that.flags != null) return false;
        if (customTest != null ? !customTest.equals(that.customTest) : that.customTest != null) return false;
        if (defaultStressTest != null ? !defaultStressTest.equals(that.defaultStressTest) : that.defaultStressTest != null)
            return false;
        if (comparableGroup != null ? !comparableGroup.equals(that.comparableGroup) : that.comparableGroup != null)
            return false;
        if (testVariantGroup != null ? !testVariantGroup.equals(that.testVariantGroup) : that.testVariantGroup != null)
            return false;
        return testDuration != null ? testDuration.equals(that.testDuration) : that.testDuration == null;

    }

    @Override
    public int hashCode() {
        // Folds all thirteen fields with the 31-multiplier pattern, counting null as 0, to match
        // equals. Because curatedSettings is included, the hash can change once
        // deserializeCuratedSettings or setCuratedSettings replaces it.
        int result = benchmarkTest.hashCode();
        result = 31 * result + version.hashCode();
        result = 31 * result + recommendation.hashCode();
        result = 31 * result + (hidden != null ? hidden.hashCode() : 0);
        result = 31 * result + (curatedSettingsPaths != null ? curatedSettingsPaths.hashCode() : 0);
        result = 31 * result + (curatedSettings != null ? curatedSettings.hashCode() : 0);
        result = 31 * result + (requirements != null ? requirements.hashCode() : 0);
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + (customTest != null ? customTest.hashCode() : 0);
        result = 31 * result + (defaultStressTest != null ? defaultStressTest.hashCode() : 0);
        result = 31 * result + (comparableGroup != null ? comparableGroup.hashCode() : 0);
        result = 31 * result + (testVariantGroup != null ? testVariantGroup.hashCode() : 0);
        result = 31 * result + (testDuration != null ? testDuration.hashCode() : 0);
        return result;
    }
}
