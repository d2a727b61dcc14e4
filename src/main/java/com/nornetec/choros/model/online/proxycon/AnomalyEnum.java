/*
 * Enumerates the known result anomalies, each with an AnomalySeverity and the set of
 * ResultTargetSubsystem values it affects, and offers two ways to turn outside input into a
 * constant. parseByNameOrUnknown looks a string up in a name map built once when the enum loads,
 * while conflateToAnomalyEnumOrUnknown narrows any Anomaly. Both fall back to UNKNOWN instead of
 * failing. Because the enum is its own OrderedAnomaly, constants compare by declaration order, so
 * moving or inserting a constant changes how anomalies sort.
 */
package com.nornetec.choros.model.online.proxycon;

import static com.nornetec.arielle.model.types.ResultTargetSubsystem.ALL;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.CPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.GPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.NONE;
import static com.nornetec.choros.model.online.proxycon.AnomalySeverity.RESULT_REJECTED;
import static com.nornetec.choros.model.online.proxycon.AnomalySeverity.SCORE_CONFIRMED_NOT_COMPARABLE;
import static com.nornetec.choros.model.online.proxycon.AnomalySeverity.SCORE_POTENTIALLY_NOT_COMPARABLE;
import static com.nornetec.choros.model.online.proxycon.AnomalySeverity.WARNING;
import static com.google.common.collect.ImmutableSet.of;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.ResultTargetSubsystem;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.google.common.collect.ImmutableSet;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum AnomalyEnum implements OrderedAnomaly<AnomalyEnum> {
    /**
     * NONE and ALL are passed directly as sets, while single subsystems such as GPU and CPU are
     * wrapped with ImmutableSet.of.
     */
    INVALID_LICENSE_KEY(AnomalySeverity.RESULT_REJECTED, NONE),
    ATI_TESSELLATION_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    DM11_ATI_TESSELLATION_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    NVIDIA_LOD_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    NVIDIA_LOD_PROFILE_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    NVIDIA_ANTIALIASING_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    NVIDIA_ANTIALIASING_PROFILE_SETTINGS(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    VIRTU_MVP_HYPERFORMANCE(SCORE_CONFIRMED_NOT_COMPARABLE, of(GPU)),
    DMV_INVALID_PHYSICS(SCORE_CONFIRMED_NOT_COMPARABLE, of(CPU)),
    RTC_CLOCK_DEVIATION(SCORE_CONFIRMED_NOT_COMPARABLE, NONE),
    TIME_MEASUREMENTS_INCONSISTENT(SCORE_CONFIRMED_NOT_COMPARABLE, ALL),
    TIME_MEASUREMENTS_SUSPICIOUS(SCORE_CONFIRMED_NOT_COMPARABLE, ALL),
    NVIDIA_FRAME_RATE_LIMITER_ON(SCORE_CONFIRMED_NOT_COMPARABLE, ALL),
    RUN_LENGTH_DEVIATION(SCORE_CONFIRMED_NOT_COMPARABLE, NONE),
    /**
     * Deprecated constants stay declared, so their names still parse and their positions still
     * count in the declaration order.
     */
    @Deprecated BENCHMARK_OLDER_VERSION(SCORE_CONFIRMED_NOT_COMPARABLE, NONE),
    FPS_TOO_HIGH(SCORE_CONFIRMED_NOT_COMPARABLE, NONE),
    HWBOT_INVALID(SCORE_CONFIRMED_NOT_COMPARABLE, ALL),
    NOT_SUPPORTED_PRODUCT_VERSION(SCORE_CONFIRMED_NOT_COMPARABLE, ALL),

    /**
     * UNKNOWN is the fallback that both lookup methods return, so it has to stay declared.
     */
    UNKNOWN(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    GPU_CONFIGURATION_NOT_SUPPORTED_BY_BENCHMARK_VERSION(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    @Deprecated DM11_ATI_TESSELLATION_SETTING_NOT_CHECKED(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    VIRTU_MVP_SCAN_UNCERTAIN(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    VIRTU_MVP_TOO_OLD(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    @Deprecated VIRTU_MVP_SI_TOO_OLD(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    VIRTU_MVP_TOO_NEW(SCORE_POTENTIALLY_NOT_COMPARABLE, of(GPU)),
    TIME_MEASUREMENTS_NOT_AVAILABLE(SCORE_POTENTIALLY_NOT_COMPARABLE, ALL),
    NO_SYSTEM_INFO(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    SYSTEM_INFO_ERROR(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    DEBUG(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    NON_DEFAULT_SETTINGS_USED_SCORE_ZERO(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    NON_DEFAULT_SETTINGS_USED_SCORE_NONZERO(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),

    NOT_APPROVED_GPU_DRIVER(WARNING, of(GPU)),
    GPU_NOT_DETECTED(WARNING, of(GPU)),
    CPU_NOT_DETECTED(WARNING, of(CPU)),
    BENCHMARK_OLD_VERSION_NOT_COMPARABLE(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    PCM7_UNSUPPORTED_ON_VISTA(WARNING, NONE),
    SYSTEM_INFO_VERSION_OLD_4_11(WARNING, NONE),
    SYSTEM_INFO_VERSION_OLD_4_20(WARNING, NONE),
    VRMARK_ERROR(RESULT_REJECTED, NONE),
    VRMARK_WARNING(WARNING, NONE),
    MONITORING_DATA_MISSING(WARNING, ALL);

    /**
     * Keyed by each constant's exact name(), so lookups are case-sensitive.
     */
    private static final ImmutableMap<String, AnomalyEnum> ANOMALIES_BY_NAME;

    private final ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems;

    private final AnomalySeverity severity;

    static {
        // Runs after all constants exist, so values() returns the full list; enum names are
        // unique, so build() never meets a duplicate key.
        Builder<String, AnomalyEnum> builder = new ImmutableMap.Builder<>();
        for (AnomalyEnum a : values()) {
            builder.put(a.name(), a);
        }
        ANOMALIES_BY_NAME = builder.build();
    }

    AnomalyEnum(AnomalySeverity severity, ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems) {
        this.severity = severity;
        this.anomalyAffectedSubsystems = anomalyAffectedSubsystems;
    }

    @Override
    public ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems() {
        return anomalyAffectedSubsystems;
    }

    @Override
    public AnomalySeverity getAnomalySeverity() {
        return severity;
    }

    /**
     * Needs an exact name match: "NVIDIA_LOD_SETTINGS" gives that constant, while
     * "nvidia_lod_settings" or a name no longer declared gives UNKNOWN. This differs from valueOf,
     * which throws.
     */
    public static AnomalyEnum parseByNameOrUnknown(String anomalyName) {
        if (ANOMALIES_BY_NAME.containsKey(anomalyName)) {
            return ANOMALIES_BY_NAME.get(anomalyName);
        }
        return UNKNOWN;
    }

    /**
     * Only an AnomalyEnum passes through unchanged. Any other Anomaly, such as
     * ValidationProblem.NOT_APPROVED_GPU_DRIVER, becomes UNKNOWN even though a constant of the
     * same name exists here, and null also gives UNKNOWN because instanceof is false for null.
     */
    public static AnomalyEnum conflateToAnomalyEnumOrUnknown(Anomaly anomaly) {
        if (anomaly instanceof AnomalyEnum) {
            return (AnomalyEnum) anomaly;
        }
        return UNKNOWN;
    }
}
