/*
 * Lists a smaller group of result problems as its own OrderedAnomaly, each with a severity and an
 * affected subsystem set. Every constant repeats the name, severity and subsystems of the
 * same-named AnomalyEnum constant, so changing one without the other makes them disagree.
 * Constants compare only with each other, by declaration order.
 */
package com.nornetec.choros.model.online.proxycon;

import static com.nornetec.arielle.model.types.ResultTargetSubsystem.CPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.GPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.NONE;
import static com.nornetec.choros.model.online.proxycon.AnomalySeverity.SCORE_POTENTIALLY_NOT_COMPARABLE;
import static com.google.common.collect.ImmutableSet.of;

import com.nornetec.arielle.model.types.ResultTargetSubsystem;
import com.google.common.collect.ImmutableSet;

public enum ValidationProblem implements OrderedAnomaly<ValidationProblem> {
    /**
     * conflateToAnomalyEnumOrUnknown turns any of these into UNKNOWN, whereas
     * AnomalyEnum.parseByNameOrUnknown(name()) yields the matching AnomalyEnum constant.
     */
    NON_DEFAULT_SETTINGS_USED_SCORE_ZERO(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    NON_DEFAULT_SETTINGS_USED_SCORE_NONZERO(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    NOT_APPROVED_GPU_DRIVER(AnomalySeverity.WARNING, of(GPU)),
    GPU_NOT_DETECTED(AnomalySeverity.WARNING, of(GPU)),
    CPU_NOT_DETECTED(AnomalySeverity.WARNING, of(CPU)),
    BENCHMARK_OLD_VERSION_NOT_COMPARABLE(SCORE_POTENTIALLY_NOT_COMPARABLE, NONE),
    PCM7_UNSUPPORTED_ON_VISTA(AnomalySeverity.WARNING, NONE),
    SYSTEM_INFO_VERSION_OLD_4_11(AnomalySeverity.WARNING, NONE),
    SYSTEM_INFO_VERSION_OLD_4_20(AnomalySeverity.WARNING, NONE);

    private final ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems;

    private final AnomalySeverity severity;

    ValidationProblem(AnomalySeverity severity, ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems) {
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

}
