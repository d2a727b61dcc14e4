/*
 * Carries a device list's timestamp string, reference scores and two result counts as a
 * Jackson-mapped bean that ignores unknown properties.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListMetadata {

	public DeviceListMetadata() {
	}

	/**
	 * The scores list is stored by reference; without this constructor referenceScores starts as
	 * an empty list and both counts start at zero.
	 */
	public DeviceListMetadata(String timestamp, List<MaxAndAvgReferenceScoreJson> referenceScores,
							  int resultCount, int totalResultCount) {
		this.timestamp = timestamp;
		this.referenceScores = referenceScores;
		this.resultCount = resultCount;
		this.totalResultCount = totalResultCount;
	}

	/**
	 * Kept as text exactly as given; no date parsing happens here.
	 */
	private String timestamp;
	private List<MaxAndAvgReferenceScoreJson> referenceScores = new ArrayList<>();
	private int resultCount;
	private int totalResultCount;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<MaxAndAvgReferenceScoreJson> getReferenceScores() {
		return referenceScores;
	}

	public void setReferenceScores(List<MaxAndAvgReferenceScoreJson> referenceScores) {
		this.referenceScores = referenceScores;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public int getTotalResultCount() {
		return totalResultCount;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
