/*
 * Severity levels an Anomaly can carry; compareTo follows this declaration order.
 */
package com.nornetec.choros.model.online.proxycon;

public enum AnomalySeverity {
    RESULT_REJECTED,
    SCORE_CONFIRMED_NOT_COMPARABLE,
    SCORE_POTENTIALLY_NOT_COMPARABLE,
    WARNING
}
