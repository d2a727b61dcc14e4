package com.nornetec.choros.model.online.proxycon;

/**
 * Anomalies that are mutually comparable.
 */
public interface OrderedAnomaly<T> extends Anomaly, Comparable<T> {

}
