/*
 * Holds reference scores for one test and preset type and OS version: a maximum, an average and
 * two caps, all as long values, mapped by Jackson with unknown properties ignored.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.TestAndPresetType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaxAndAvgReferenceScoreJson {

	private TestAndPresetType testAndPresetType;
	private long scoreMax;
	private long scoreAverage;
    private long scoreCap;
	private long graphicsScoreCap;
	private String osVersion;

	/**
	 * The four long arguments come in the order max, average, cap, graphics cap, so swapping two
	 * of them still compiles; the OS version comes last.
	 */
	public MaxAndAvgReferenceScoreJson(TestAndPresetType testAndPresetType, long scoreMax, long scoreAverage,
									   long scoreCap, long graphicsScoreCap, String osVersion) {
		this.testAndPresetType = testAndPresetType;
		this.scoreMax = scoreMax;
		this.scoreAverage = scoreAverage;
        this.scoreCap = scoreCap;
		this.graphicsScoreCap = graphicsScoreCap;
        this.osVersion = osVersion;
	}

	/**
	 * Leaves every score at zero and the type and OS version null until the setters run.
	 */
	public MaxAndAvgReferenceScoreJson() {
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public long getScoreMax() {
		return scoreMax;
	}

	public void setScoreMax(long scoreMax) {
		this.scoreMax = scoreMax;
	}

	public long getScoreAverage() {
		return scoreAverage;
	}

	public void setScoreAverage(long scoreAverage) {
		this.scoreAverage = scoreAverage;
	}

    public long getScoreCap() {
        return scoreCap;
    }

    public void setScoreCap(long scoreCap) {
        this.scoreCap = scoreCap;
    }

	public long getGraphicsScoreCap() {
		return graphicsScoreCap;
	}

	public void setGraphicsScoreCap(long graphicsScoreCap) {
		this.graphicsScoreCap = graphicsScoreCap;
	}

	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
}
