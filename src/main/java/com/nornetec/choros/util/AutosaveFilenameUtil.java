/*
 * Builds the suffix for an autosaved result file name from a finished benchmark run: a compact
 * label for the run's first explicit test, then one figure framed by dashes.
 * getExtraInfoForFileName looks up the test's constant name in three static tables in turn:
 * labels, then stress-test results, then feature-test results. It falls back to the test's overall
 * score. A run with errors stops early with a FAILED marker, and any exception yields an empty
 * string.
 */
package com.nornetec.choros.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutosaveFilenameUtil {

    private static final Logger log = LoggerFactory.getLogger(AutosaveFilenameUtil.class);

    /**
     * Put on both sides of the figure, so a result reads label-figure- and a bare label ends
     * label-.
     */
    private static final String INFIX = "-";
    /**
     * Compared with the overall result type's constant name; a match is treated as no overall
     * score to add.
     */
    private static final String UNKNOWN = "UNKNOWN";
    private static final String FAILED = "FAILED";

    /**
     * Maps a test-and-preset constant name to the label that starts the file name. Several keys
     * share one label, e.g. SLING_SHOT_DX_11 and SLING_SHOT_VULCAN both give SlingShotExtreme, so
     * the label alone does not tell them apart. ImmutableMap.Builder.build throws on a repeated
     * key, so a duplicate key would fail class initialisation.
     */
    private static final Map<String, String> NAMES_MAP = ImmutableMap.<String, String> builder()
            .put("ICE_STORM_PERFORMANCE", "IceStorm")
            .put("ICE_STORM_EXTREME", "IceStormExtreme")
            .put("ICE_STORM_UNLIMITED", "IceStormUnlimited")
            .put("ICE_STORM_CUSTOM", "IceStormCustom")
            .put("CLOUD_GATE_PERFORMANCE", "CloudGate")
            .put("CLOUD_GATE_CUSTOM", "CloudGateCustom")
            .put("SLING_SHOT_DX_11", "SlingShotExtreme")
            .put("SLING_SHOT_DX_11_UNLIMITED", "SlingShotExtremeUnlimited")
            .put("SLING_SHOT_VULCAN", "SlingShotExtreme")
            .put("SLING_SHOT_CUSTOM", "SlingShotCustom")
            .put("SKY_DIVER_PERFORMANCE", "SkyDiver")
            .put("SKY_DIVER_CUSTOM", "SkyDiverCustom")
            .put("FIRE_STRIKE_PERFORMANCE", "FireStrike")
            .put("FIRE_STRIKE_EXTREME", "FireStrikeExtreme")
            .put("FIRE_STRIKE_ULTRA", "FireStrikeUltra")
            .put("FIRE_STRIKE_CUSTOM", "FireStrikeCustom")
            .put("TIME_SPY_PERFORMANCE", "TimeSpy")
            .put("TIME_SPY_EXTREME", "TimeSpyExtreme")
            .put("TIME_SPY_CUSTOM", "TimeSpyCustom")
            .put("TIME_SPY_EXTREME_CUSTOM", "TimeSpyExtremeCustom")
            .put("FARANDOLE_CUSTOM", "APIOverheadFeatureTest")
            .put("VRMARK_LATENCY_VR_DEFAULT", "VRlatencytest")
            .put("VRMARK_LATENCY_OCULUS_VR_DEFAULT", "OculusVRlatencytest")
            .put("VRMARK_LATENCY_DISPLAY_DEFAULT", "Monitorlatencytest")
            .put("VRMARK_PERFORMANCE", "VRperformancetest")
            .put("VR_TEASER_CUSTOM", "VRMarkVRPreview")
            .put("VR_DESKTOP_TEASER_CUSTOM", "VRMarkMonitorPreview")
            .put("VR_HMD_PERFORMANCE_LEVEL_1", "VRMarkPreview")
            .put("VR_HMD_PERFORMANCE_LEVEL_2", "VRMarkPreviewscene2")
            .put("VR_DESKTOP_PERFORMANCE_LEVEL_1", "VRMarkPreviewscene1")
            .put("VR_DESKTOP_PERFORMANCE_LEVEL_2", "VRMarkPreviewscene2")
            .put("FIRE_STRIKE_PERFORMANCE_STRESS_TEST", "FireStrikeStressTest")
            .put("FIRE_STRIKE_EXTREME_STRESS_TEST", "FireStrikeExtremeStressTest")
            .put("FIRE_STRIKE_ULTRA_STRESS_TEST", "FireStrikeUltraStressTest")
            .put("SKY_DIVER_PERFORMANCE_STRESS_TEST", "SkyDiverStressTest")
            .put("TIME_SPY_PERFORMANCE_STRESS_TEST", "TimeSpyStressTest")
            .put("TIME_SPY_EXTREME_STRESS_TEST", "TimeSpyExtremeStressTest")
            .put("NIGHT_RAID_PERFORMANCE", "NightRaid")
            .put("NIGHT_RAID_CUSTOM", "NightRaidCustom")
            .put("NIGHT_RAID_PERFORMANCE_STRESS_TEST", "NightRaidStressTest")
            .put("PORT_ROYAL_PERFORMANCE", "PortRoyal")
            .put("PORT_ROYAL_CUSTOM", "PortRoyalCustom")
            .put("NVIDIA_DLSS_PERFORMANCE", "NVIDIADLSSFeatureTest")
            .put("PORT_ROYAL_PERFORMANCE_STRESS_TEST", "PortRoyalStressTest")
            .put("PCI_EXPRESS_PERFORMANCE", "PCIExpressFeatureTest")
            .put("VRS_PERFORMANCE", "VRSFeatureTestTier1")
            .put("VRS_INTERACTIVE", "VRSFeatureTestTier1InteractiveMode")
            .put("VRS2_PERFORMANCE", "VRSFeatureTestTier2")
            .put("VRS2_INTERACTIVE", "VRSFeatureTestTier2InteractiveMode")
            .put("WILD_LIFE_PERFORMANCE", "WildLife")
            .put("WILD_LIFE_EXTREME", "WildLifeExtreme")
            .put("WILD_LIFE_EXTREME_DX12", "WildLifeExtreme")
            .put("WILD_LIFE_EXTREME_DX12_UNLIMITED", "WildLifeExtremeUnlimited")
            .put("WILD_LIFE_SUSTAINED_EXTREME_DX12", "WildLifeExtremeStressTest")
            .put("WILD_LIFE_SUSTAINED_EXTREME_DX12_UNLIMITED", "WildLifeExtremeUnlimitedStressTest")
            .put("WILD_LIFE_EXTREME_UNLIMITED", "WildLifeExtremeUnlimited")
            .put("WILD_LIFE_CUSTOM", "WildLifeCustom")
            .put("WILD_LIFE_EXTREME_CUSTOM", "WildLifeExtremeCustom")
            .put("WILD_LIFE_SUSTAINED_PERFORMANCE", "WildLifeStressTest")
            .put("WILD_LIFE_SUSTAINED_EXTREME", "WildLifeExtremeStressTest")
            .put("WILD_LIFE_SUSTAINED_EXTREME_UNLIMITED", "WildLifeExtremeUnlimitedStressTest")
            .put("WILD_LIFE_UNLIMITED", "WildLifeUnlimited")
            .put("WILD_LIFE_SUSTAINED_UNLIMITED", "WildLifeUnlimitedStressTest")
            .put("DIRECTX_RAYTRACING_FT_PERFORMANCE", "DirectXRaytracingFeatureTest")
            .put("SAMPLER_FEEDBACK_FT_PERFORMANCE", "SamplerFeedbackFeatureTest")
            .put("MESH_SHADER_FT_PERFORMANCE", "MeshShaderFeatureTest")
            .put("CPU_PROFILE_PERFORMANCE", "CPUProfile")
            .put("CPU_PROFILE_CUSTOM", "CPUProfileCustom")
            .build();

    /**
     * Maps a stress test's constant name to a result-type constant name that is passed to
     * TestDb.findResultTypeByJavaConstantName. Keys are matched with equals against the test's
     * constant name, so they must match it exactly.
     */
    private static final Map<String, String> STRESS_TEST_TO_RESULT_MAP = ImmutableMap.<String, String> builder()
            .put("TIME_SPY_PERFORMANCE_STRESS_TEST", "TIME_SPY_STRESS_TEST_FPS_STABILITY_P")
            .put("TIME_SPY_EXTREME_STRESS_TEST", "TIME_SPY_STRESS_TEST_FPS_STABILITY_X")
            .put("PORT_ROYAL_STRESS_TEST", "PORT_ROYAL_STRESS_TEST_FPS_STABILITY_P")
            .put("NIGHT_RAID_PERFORMANCE_STRESS_TEST", "NIGHT_RAID_STRESS_TEST_FPS_STABILITY_P")
            .put("WILD_LIFE_SUSTAINED_PERFORMANCE", "WILD_LIFE_SUSTAINED_STABILITY_P")
            .put("WILD_LIFE_SUSTAINED_UNLIMITED", "WILD_LIFE_SUSTAINED_STABILITY_U")
            .put("WILD_LIFE_SUSTAINED_EXTREME", "WILD_LIFE_SUSTAINED_STABILITY_X")
            .put("FIRE_STRIKE_PERFORMANCE_STRESS_TEST", "FIRE_STRIKE_STRESS_TEST_FPS_STABILITY_P")
            .put("FIRE_STRIKE_EXTREME_STRESS_TEST", "FIRE_STRIKE_STRESS_TEST_FPS_STABILITY_E")
            .put("FIRE_STRIKE_ULTRA_STRESS_TEST", "FIRE_STRIKE_STRESS_TEST_FPS_STABILITY_U")
            .put("SKY_DIVER_PERFORMANCE_STRESS_TEST", "SKY_DIVER_STRESS_TEST_FPS_STABILITY_P")
            .build();

    /**
     * Feature tests whose figure is one named score rather than the overall result, written as a
     * whole number.
     */
    private static final Map<String, String> FEATURE_TEST_TO_RESULT_MAP = ImmutableMap.<String, String> builder()
            .put("CPU_PROFILE_PERFORMANCE", "CPU_PROFILE_UNLIMITED_THREADS_SCORE_P")
            .put("PCI_EXPRESS_PERFORMANCE", "PCI_EXPRESS_BANDWIDTH_P")
            .build();


    public static String getExtraInfoForFileName(BenchmarkRunState benchmarkRunState) {
        try {
            StringBuilder builder = new StringBuilder();
            // Only the first explicit test item is used. An exception here or later, including a
            // NullPointerException if this lookup yields null, is caught at the end and gives an
            // empty string.
            TestAndPresetType testAndPresetType = benchmarkRunState.findFirstExplicitBenchmarkTestInfoitem().getTestAndPresetType();
            // Filtering on an equal key leaves at most one entry because map keys are unique, so
            // the size test below amounts to a containsKey check.
            Map<String, String> foundName = NAMES_MAP.entrySet().stream().filter(x -> x.getKey().equals(testAndPresetType.getJavaConstantName())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            if (!foundName.isEmpty() && foundName.size() == 1) {
                builder.append(foundName.get(testAndPresetType.getJavaConstantName()));
            } else {
                // Without a table label the UI name is used with all whitespace removed, e.g. a UI
                // name of Time Spy Extreme becomes TimeSpyExtreme.
                builder.append(testAndPresetType.getUiName().replaceAll("\\s+", ""));
            }
            // Errors take precedence over any score: the result is the label plus -FAILED-, e.g.
            // TimeSpy-FAILED-, and no result table is consulted.
            if (!benchmarkRunState.getRunErrors().isEmpty()) {
                builder.append(INFIX).append(FAILED).append(INFIX);
                return builder.toString();
            }
            Map<String, String> foundStress = STRESS_TEST_TO_RESULT_MAP.entrySet().stream().filter(x -> x.getKey().equals(testAndPresetType.getJavaConstantName())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            if (!foundStress.isEmpty() && foundStress.size() == 1) {
                String name = foundStress.get(testAndPresetType.getJavaConstantName());
                // If the stress result is missing, control falls through to the feature table and
                // then to the overall score instead of returning.
                if (name != null && benchmarkRunState.getResult(TestDb.findResultTypeByJavaConstantName(name)) != null) {
                    String p = "";
                    // Wild Life stability values are printed as stored with one decimal, e.g.
                    // 98.46 becomes 98.5 and then 98-5. String.format uses the default locale, so
                    // where that locale writes a decimal comma there is no dot to replace.
                    if (name.contains("WILD_LIFE"))  {
                        double percent = benchmarkRunState.getResult(TestDb.findResultTypeByJavaConstantName(name)).getValue();
                        p = String.format("%.1f", percent).replace(".", "-");
                    } else {
                        // Other stress values are truncated to an int and read as tenths: 973.8
                        // becomes 973, then 97.3, then 97-3, giving e.g. TimeSpyStressTest-97-3-.
                        int percent = (int) benchmarkRunState.getResult(TestDb.findResultTypeByJavaConstantName(name)).getValue();
                        p = String.format("%.1f", percent / 10f).replace(".", "-");
                    }
                    builder.append(INFIX + p + INFIX);
                    return builder.toString();
                }
            } else {
                log.trace("There is either no entry or more than one for stress test auto filename extra    info generation.");
            }
            Map<String, String> foundFeature = FEATURE_TEST_TO_RESULT_MAP.entrySet().stream().filter(x -> x.getKey().equals(testAndPresetType.getJavaConstantName())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            if (!foundFeature.isEmpty() && foundFeature.size() == 1) {
                String name = foundFeature.get(testAndPresetType.getJavaConstantName());
                if (name != null && benchmarkRunState.getResult(TestDb.findResultTypeByJavaConstantName(name)) != null) {
                    // The feature score is truncated, not rounded, so 5123.9 is written as 5123,
                    // giving e.g. CPUProfile-5123-.
                    int score = (int) benchmarkRunState.getResult(TestDb.findResultTypeByJavaConstantName(name)).getValue();
                    builder.append(INFIX + Integer.toString(score) + INFIX);
                    return builder.toString();
                }
            } else {
                log.trace("There is either no entry or more than one for feature test auto filename extra info generation.");
            }
            // As a last resort, the overall-level result type for this test is used; its value,
            // truncated to an int, becomes the figure, e.g. TimeSpy-12345-.
            ResultType overallScoreType = TestDb.findResultTypeByTestAndLevel(testAndPresetType, ResultLevelType.OVERALL);
            if (!overallScoreType.getJavaConstantName().equals(UNKNOWN)) {
                if (benchmarkRunState.getResult(overallScoreType) != null) {
                    int overallScore = (int) benchmarkRunState.getResult(overallScoreType).getValue();
                    builder.append(INFIX + Integer.toString(overallScore) + INFIX);
                    return builder.toString();
                }
            } else {
                log.trace("No overall score found for the test for auto filename extra info generation.");
            }

            // Reached when no table entry and no overall result gave a figure; the trailing dash
            // keeps the label-dash shape, e.g. TimeSpy-.
            return builder.toString() + INFIX;
        } catch (Exception e) {
            // Failures are logged with their stack trace and become an empty suffix, so callers
            // get no label at all rather than an exception.
            log.error("Cannot generate extra values for autosave filename!", e);
            return "";
        }
    }
}
