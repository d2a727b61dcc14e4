/*
 * Holds one stored benchmark result as a JSON-mapped bean: an id, the capture instant, a file
 * path, test and Android versions, a settings flag, and a ResultJson with sub-scores. Under
 * Jackson, the local date string derived from the instant is written out, while the deprecated
 * score accessors are skipped. Those accessors all read through a single sub-score lookup, and
 * their setters ignore their argument. Equality and hashing cover the seven stored fields.
 */
package com.nornetec.choros.resultdb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.model.SubScoreJson;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public class BenchmarkResultDbEntry {

	private long id;

	/**
	 * Defaults to the moment the entry is constructed; setUtcDate replaces it.
	 */
	private Instant utcDate = new Instant();

	private String resultFilePath;

	private String testVersion;

	private String androidVersion;

	private boolean defaultSettingsUsed;

	private ResultJson result;

	public String getResultFilePath() {
		return resultFilePath;
	}

	public void setResultFilePath(String resultFilePath) {
		this.resultFilePath = resultFilePath;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUtcDate(Instant utcDate) {
		this.utcDate = utcDate;
	}

	public Instant getUtcDate() {
		return utcDate;
	}

	/**
	 * The body is empty: the local date is always derived from utcDate by getLocalDateTime, so a
	 * passed string has no effect.
	 */
	@JsonIgnore
	public void setLocalDateTime(String dateTime) {

	}

	/**
	 * Converts utcDate to the JVM default time zone and formats it as abbreviated month, day,
	 * four-digit year and 24-hour time, so the same entry prints differently on hosts in different
	 * zones.
	 */
	@JsonProperty
	public String getLocalDateTime() {
		return new DateTime(utcDate, DateTimeZone.getDefault()).toString("MMM d yyyy HH:mm");

	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public boolean isDefaultSettingsUsed() {
		return defaultSettingsUsed;
	}

	public void setDefaultSettingsUsed(boolean defaultSettingsUsed) {
		this.defaultSettingsUsed = defaultSettingsUsed;
	}

	public void setResult(ResultJson result) {
		this.result = result;
	}

	public ResultJson getResult() {
		return result;
	}

	/**
	 * Scans sub-scores in list order and returns the first whose result type maps to the requested
	 * base type, narrowed to float; result must be set before calling. Example: with sub-scores of
	 * types GT_1 then GT_2, a GT_2 request returns the second one's score, and a DEMO request
	 * returns 0.
	 */
	private float getScoreWithBaseType(ResultBaseType resultBaseType) {
		for (SubScoreJson subScore : result.getSubScores()) {
			if (subScore.getResultType().getResultBaseType().equals(resultBaseType)) {
				return (float) subScore.getScore();
			}
		}
		return 0f; // no sub score of that type
	}

	/**
	 * Each deprecated getter below asks getScoreWithBaseType for one fixed base type and is hidden
	 * from JSON; the paired setters discard their argument, so these values change only by
	 * replacing result.
	 */
	@JsonIgnore
	@Deprecated
	public float getDemoFps() {
		return getScoreWithBaseType(ResultBaseType.DEMO);
	}

	@Deprecated
	@JsonIgnore
	public void setDemoFps(float demoFps) {

	}

	@JsonIgnore
	@Deprecated
	public float getGt1Fps() {
		return getScoreWithBaseType(ResultBaseType.GT_1);
	}

	@Deprecated
	@JsonIgnore
	public void setGt1Fps(float gt1Fps) {

	}

	@JsonIgnore
	@Deprecated
	public float getGt2Fps() {
		return getScoreWithBaseType(ResultBaseType.GT_2);
	}

	@Deprecated
	@JsonIgnore
	public void setGt2Fps(float gt2Fps) {

	}

	@JsonIgnore
	@Deprecated
	public float getPhysicsFps() {
		return getScoreWithBaseType(ResultBaseType.PHYSICS_TEST);
	}

	@Deprecated
	@JsonIgnore
	public void setPhysicsFps(float physicsFps) {

	}

	@JsonIgnore
	@Deprecated
	public float getMarkScore() {
		return getScoreWithBaseType(ResultBaseType.DM_SCORE);
	}

	@JsonIgnore
	@Deprecated
	public void setMarkScore(float markScore) {

	}

	@Deprecated
	@JsonIgnore
	public float getGraphicsScore() {
		return getScoreWithBaseType(ResultBaseType.GRAPHICS_SCORE);
	}

	@Deprecated
	@JsonIgnore
	public void setGraphicsScore(float graphicsScore) {

	}

	@Deprecated
	@JsonIgnore
	public float getPhysicsScore() {
		return getScoreWithBaseType(ResultBaseType.PHYSICS_SCORE);
	}

	@Deprecated
	@JsonIgnore
	public void setPhysicsScore(float physicsScore) {

	}

	public void setTestVersion(String testVersion) {
		this.testVersion = testVersion;
	}

	public String getTestVersion() {
		return testVersion;
	}

	/**
	 * Compares all seven fields and requires the exact same runtime class, so a subclass instance
	 * never equals a base-class instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BenchmarkResultDbEntry that = (BenchmarkResultDbEntry) o;

		if (defaultSettingsUsed != that.defaultSettingsUsed) return false;
		if (id != that.id) return false;
		if (androidVersion != null ? !androidVersion.equals(that.androidVersion) : that.androidVersion != null)
			return false;
		if (result != null ? !result.equals(that.result) : that.result != null) return false;
		if (resultFilePath != null ? !resultFilePath.equals(that.resultFilePath) : that.resultFilePath != null)
			return false;
		if (testVersion != null ? !testVersion.equals(that.testVersion) : that.testVersion != null) return false;
		if (utcDate != null ? !utcDate.equals(that.utcDate) : that.utcDate != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high half into its low half, then mixes
		// in the same fields equals compares, so equal entries hash alike.
		int result1 = (int) (id ^ (id >>> 32));
		result1 = 31 * result1 + (utcDate != null ? utcDate.hashCode() : 0);
		result1 = 31 * result1 + (resultFilePath != null ? resultFilePath.hashCode() : 0);
		result1 = 31 * result1 + (testVersion != null ? testVersion.hashCode() : 0);
		result1 = 31 * result1 + (androidVersion != null ? androidVersion.hashCode() : 0);
		result1 = 31 * result1 + (defaultSettingsUsed ? 1 : 0);
		result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
		return result1;
	}

	@Override
	public String toString() {
		return "BenchmarkResultDbEntry{" +
				"id=" + id +
				", utcDate=" + utcDate +
				", resultFilePath='" + resultFilePath + '\'' +
				", testVersion='" + testVersion + '\'' +
				", androidVersion='" + androidVersion + '\'' +
				", defaultSettingsUsed=" + defaultSettingsUsed +
				", result=" + result +
				'}';
	}
}
