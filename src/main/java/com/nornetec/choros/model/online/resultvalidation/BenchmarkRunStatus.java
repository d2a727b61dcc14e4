/*
 * Outcome categories that checkBenchmarkRunStatus assigns to each per-test validation result.
 */
package com.nornetec.choros.model.online.resultvalidation;

public enum BenchmarkRunStatus {
	OK,
	CANCELLED,
	CUSTOM,
	FEATURE_TEST,
	ERROR;
}
