/*
 * Holds the outcome of a client-side result check as a set of anomalies and a grandfathering
 * cutoff date for system info, and answers questions about that outcome. The constructors chain to
 * the two-argument one, which stores the set as an ImmutableSet and the date as a fresh Date.
 * Because the getter also returns a fresh Date, no caller can change the stored cutoff. A result
 * counts as valid only when the set is empty.
 */
package com.nornetec.choros.model.online.proxycon;

import com.google.common.collect.ImmutableSet;

import java.util.Date;

/**
 * Immutable result object for result validation from client.
 */
public class ValidationResult {
	private final ImmutableSet<Anomaly> problems;
	private final Date systemInfoGrandfatheringLimitUtc;

	/**
	 * Creates valid ValidationResult with no problems.
	 */
	public ValidationResult() {
		this(ImmutableSet.<Anomaly> of(), new Date(0));
	}

	/**
	 * Convenience constructor that sets the grandfather limit UTC time to
	 * 1970-01-01 00:00:00.000.
	 */
	public ValidationResult(ImmutableSet<? extends Anomaly> problems) {
		this(problems, new Date(0));
	}

	public ValidationResult(ImmutableSet<? extends Anomaly> problems, Date systemInfoGrandfatheringLimitUtc) {
		this.problems = ImmutableSet.copyOf(problems);
		// Copying the Date keeps later changes to the caller's object out of this instance; a null
		// date throws NullPointerException here.
		this.systemInfoGrandfatheringLimitUtc = new Date(systemInfoGrandfatheringLimitUtc.getTime());
	}

	public boolean isValid() {
		return problems.size() == 0;
	}

	public boolean isDriverApproved() {
		return !hasProblem(ValidationProblem.NOT_APPROVED_GPU_DRIVER);
	}

	public ImmutableSet<Anomaly> getProblems() {
		return problems;
	}

	public boolean hasProblem(Anomaly problem) {
		return problems.contains(problem);
	}

	/**
	 * True only for a one-element set holding this anomaly, so {X} gives true and {X, Y} gives
	 * false.
	 */
	public boolean isOnlyProblem(Anomaly problem) {
		return problems.contains(problem) && problems.size() == 1;
	}

	public Date getSystemInfoGrandfatheringLimit() {
		return new Date(systemInfoGrandfatheringLimitUtc.getTime());
	}

	@Override
	public String toString() {
		return "ValidationResult [problems=" + problems + ", systemInfoGrandfatheringLimit="
				+ systemInfoGrandfatheringLimitUtc + "]";
	}
}
