/*
 * Common view of a detected result anomaly: its name, the result subsystems it affects and its
 * severity.
 */
package com.nornetec.choros.model.online.proxycon;

import com.nornetec.arielle.model.types.ResultTargetSubsystem;
import com.google.common.collect.ImmutableSet;

public interface Anomaly {

    String name();

    ImmutableSet<ResultTargetSubsystem> anomalyAffectedSubsystems();

    AnomalySeverity getAnomalySeverity();

}
