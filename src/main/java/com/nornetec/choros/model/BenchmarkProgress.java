/*
 * Mutable snapshot of a benchmark run's progress, exchanged as JSON. The run, benchmark and test
 * names, the elapsed and remaining times, and the percentage are carried as ready-made strings.
 * Test position and battery levels are ints. runStarted is a Joda DateTime converted by the
 * JsonUtil offset date-time serializer pair. MessageType tags whether the snapshot is a plain
 * progress update or a battery, idle or finalising state. The short constructor always produces a
 * non-battery PROGRESS message; other combinations come from the long constructor or the setters.
 */
package com.nornetec.choros.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nornetec.arielle.util.JsonUtil;

import org.joda.time.DateTime;

@JsonDeserialize
public class BenchmarkProgress {
	@JsonSerialize
	private String runType;
	@JsonSerialize
	private String benchmark;
	@JsonSerialize
	private String testName;
	/**
	 * Both directions use the JsonUtil converters, so changing the wire format on one side needs
	 * the matching change on the other.
	 */
	@JsonSerialize(using = JsonUtil.OffsetDateTimeSerializer.class)
	@JsonDeserialize(using = JsonUtil.OffsetDateTimeDeserializer.class)
	private DateTime runStarted;
	/**
	 * Durations are stored as display strings exactly as supplied; nothing in this class parses or
	 * computes them.
	 */
	@JsonSerialize
	private String runTime;
	@JsonSerialize
	private String estimatedRunTime;
	@JsonSerialize
	private String remainingRunTime;
	@JsonSerialize
	private String remainingTotalTime;
	/**
	 * Kept as a string like the times, so any formatting such as decimals or a percent sign is the
	 * caller's choice.
	 */
	@JsonSerialize
	private String percent;
	/**
	 * Neither the constructors nor the setters check these counters, so any range or relation
	 * between index and count is up to the caller.
	 */
	@JsonSerialize
	private int testCount;
	@JsonSerialize
	private int testIndex;
	/**
	 * Both battery levels default to 0 when unset, which cannot be told apart from a real reading
	 * of 0.
	 */
	@JsonSerialize
	private int batteryLevel;
	@JsonSerialize
	private int targetBatteryLevel;

	/**
	 * Tag carried in the JSON that tells the receiver which kind of state this snapshot reports.
	 */
	public static enum MessageType {
		PLUGGED_IN,
		PLUGGED_IN_READY,
		LOW_BATTERY,
		PROGRESS,
		IDLE,
		FINALIZING_RESULT;
	}

	/**
	 * Defaults to false, which is also the value the short constructor passes on.
	 */
	@JsonSerialize
	private boolean batteryRun = false;
	@JsonSerialize
	private MessageType messageType;

	/**
	 * Leaves every field at its Java default, except that batteryRun is explicitly false, so
	 * deserialisation can fill in whatever properties the JSON contains.
	 */
	public BenchmarkProgress() {
	};

	/**
	 * Shorthand for ordinary updates: for example, new BenchmarkProgress("run", "bench", "test",
	 * start, "42") gives batteryRun false and messageType PROGRESS, leaving times, counters and
	 * battery levels unset.
	 */
	public BenchmarkProgress(String runType, String benchmark, String testName, DateTime runStarted, String percent) {
		this(runType, benchmark, testName, runStarted, percent, false, MessageType.PROGRESS);
	}

	/**
	 * Even the full constructor leaves the run times, test counters and battery levels for the
	 * setters to fill in.
	 */
	public BenchmarkProgress(String runType, String benchmark, String testName, DateTime runStarted, String percent, boolean batteryRun, MessageType messageType) {
		super();
		this.runType = runType;
		this.benchmark = benchmark;
		this.testName = testName;
		this.runStarted = runStarted;
		this.percent = percent;
		this.batteryRun = batteryRun;
		this.messageType = messageType;
	}

	public String getRunType() {
		return this.runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}

	public String getBenchmark() {
		return benchmark;
	}

	public void setBenchmark(String benchmark) {
		this.benchmark = benchmark;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public DateTime getRunStarted() {
		return runStarted;
	}

	public void setRunStarted(DateTime runStarted) {
		this.runStarted = runStarted;
	}

	public String getRunTime() {
		return this.runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getEstimatedRunTime() {
		return this.estimatedRunTime;
	}

	public void setEstimatedRunTime(String estimatedRunTime) {
		this.estimatedRunTime = estimatedRunTime;
	}

	public String getRemainingRunTime() {
		return this.remainingRunTime;
	}

	public void setRemainingRunTime(String remainingRunTime) {
		this.remainingRunTime = remainingRunTime;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getTestCount() {
		return this.testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	public int getTestIndex() {
		return this.testIndex;
	}

	public void setTestIndex(int testIndex) {
		this.testIndex = testIndex;
	}

	public boolean isBatteryRun() {
		return batteryRun;
	}

	public void setBatteryRun(boolean batteryRun) {
		this.batteryRun = batteryRun;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getBatteryLevel() {
		return this.batteryLevel;
	}

	public void setTargetBatteryLevel(int targetBatteryLevel) {
		this.targetBatteryLevel = targetBatteryLevel;
	}

	public int getTargetBatteryLevel() {
		return this.targetBatteryLevel;
	}

	public MessageType getMessageType() {
		return this.messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}
}
