/*
 * Immutable run status made of a show flag, a description and, optionally, a group of tests with
 * their completion state. The full constructor turns each (name, done) pair into a TestStatus with
 * an empty score and wraps the results, together with the group, in RunStatusData. The show-only
 * constructor leaves that data null and the description empty.
 */
package com.nornetec.choros.model;

import com.nornetec.arielle.util.Pair;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class RunStatus {
	private final boolean show;
	private final String description;
	private final RunStatusData runStatusData;

	private static class TestStatus {
		private final String test;
		private final boolean complete;
		private final String score;

		public TestStatus(final String test, final boolean complete, final String score) {
			this.test = test;
			this.complete = complete;
			this.score = score;
		}

		public String getTest() {
			return this.test;
		}

		public boolean isComplete() {
			return this.complete;
		}

		public String getScore() {
			return this.score;
		}
	}

	private static class RunStatusData {
		private final String group;
		private final List<TestStatus> tests;

		public RunStatusData(final String group, final List<TestStatus> tests) {
			this.group = group;
			this.tests = tests;
		}

		public String getGroup() {
			return this.group;
		}

		public List<TestStatus> getTests() {
			return this.tests;
		}
	}

	/**
	 * Copies the pairs into an immutable list, so later changes to the caller's list do not affect
	 * this status; an empty list yields a group with no tests.
	 */
	public RunStatus(final boolean show, final String group, final String description, final List<Pair<String, Boolean>> tests) {
		this.show = show;
		this.description = description;
		final ImmutableList.Builder<TestStatus> builder = ImmutableList.builder();
		for (final Pair<String, Boolean> test : tests) {
			// first becomes the test name and second its completion flag; a null second throws
			// NullPointerException when unboxed to boolean.
			builder.add(new TestStatus(test.first, test.second, ""));
		}
		this.runStatusData = new RunStatusData(group, builder.build());
	}

	public RunStatus(final boolean show) {
		this.show = show;
		this.description = "";
		// getData returns null for statuses built this way, so callers must handle a missing
		// group.
		this.runStatusData = null;
	}

	public boolean getShow() {
		return this.show;
	}

	public RunStatusData getData() {
		return this.runStatusData;
	}

	public String getDescription() {
		// Covers a null description passed to the full constructor by returning an empty string
		// instead.
		return this.description != null ? this.description : "";
	}
}
