/*
 * Jackson-bound record saying whether a test and preset is delisted, with a list of OS version
 * strings; unknown JSON properties are ignored, and osVersions stays null until set.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.TestAndPresetType;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestDelistedJson {
	private TestAndPresetType testAndPresetType;
	private boolean					  delisted;
	private List<String>			  osVersions;

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public boolean isDelisted() {
		return delisted;
	}

	public void setDelisted(boolean delisted) {
		this.delisted = delisted;
	}

	public List<String> getOsVersions() {
		return osVersions;
	}

	public void setOsVersions(List<String> osVersions) {
		this.osVersions = osVersions;
	}

}
