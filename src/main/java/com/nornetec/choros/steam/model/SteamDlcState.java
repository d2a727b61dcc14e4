/*
 * Describes one DLC's install status as Jackson serializes it to JSON, with each getter's
 * annotation fixing the property name and the Steam name left out of the output. The shorter
 * constructors all delegate to the full one and fill in empty store URLs, a version of 0.0,
 * progress 0 and upgradeable false wherever a value is not given. State, version, URLs, progress
 * and the upgradeable flag can change after construction, while both names are fixed. equals looks
 * only at the Steam name, the state type and the version text, which is why hashCode is a
 * constant.
 */
package com.nornetec.choros.steam.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.choros.model.type.SteamDlcStateType;

public class SteamDlcState {

	/**
	 * Serialized as dlcName and used by SteamState as the lookup key for entries.
	 */
	private final String chopsName;
	private final String steamName;
	private Version version;
	private SteamDlcStateType state;
	private String freeVersionStoreUrl;
	private String fullVersionStoreUrl;
	private int progress;
	private boolean upgradeable;	
	
	public SteamDlcState(String chopsName, String steamName, SteamDlcStateType state, Version version, String freeVersionStoreUrl, String fullVersionStoreUrl, int progress, boolean upgradeable) {
		this.chopsName = chopsName;
		this.steamName = steamName;		
		this.state = state;
		this.version = version;
		this.freeVersionStoreUrl = freeVersionStoreUrl;
		this.fullVersionStoreUrl = fullVersionStoreUrl;
		this.progress = progress;
		this.upgradeable = upgradeable;
	}	
	
	public SteamDlcState(String chopsName, String steamName, SteamDlcStateType state, Version version, String freeVersionStoreUrl, String fullVersionStoreUrl, int progress) {
		this(chopsName, steamName, state, version, freeVersionStoreUrl, fullVersionStoreUrl, progress, false);
	}
	
	public SteamDlcState(String chopsName, String steamName, SteamDlcStateType state, Version version, int progress) {
		this(chopsName, steamName, state, version, "", "", progress);
	}
	
	/**
	 * Chains through the five-argument constructor, so the result also has empty store URLs and
	 * upgradeable false.
	 */
	public SteamDlcState(String chopsName, String steamName, SteamDlcStateType state, int progress) {
		this(chopsName, steamName, state, new Version("0.0"), progress);
	}
	
	public SteamDlcState(String chopsName, String steamName, SteamDlcStateType state, String freeVersionStoreUrl, String fullVersionStoreUrl, boolean upgradeable) {
		this(chopsName, steamName, state, new Version("0.0"), freeVersionStoreUrl, fullVersionStoreUrl, 0, upgradeable);
	}	
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	@JsonProperty("progress")
	public int getProgress() {
		return this.progress;
	}

	/**
	 * Always reports 0; this class stores no estimate.
	 */
	@JsonProperty("estimate")
	public int getEstimate() {
		return 0;
	}


	/**
	 * Always 0.0, published under the property name currentSpeed.
	 */
	@JsonProperty("currentSpeed")
	public double getDownloadSpeed() {
		return 0.0;
	}

	@JsonProperty("dlcName")
	public String getChopsName() {
		return this.chopsName;
	}
	
	@JsonIgnore
	public String getSteamName() {
		return this.steamName;
	}
	
	public void setVersion(Version version) {
		this.version = version;
	}
	
	@JsonProperty("version")
	public Version getVersion() {
		return this.version;
	}
	
	public void setState(SteamDlcStateType state) {
		this.state = state;
	}

	@JsonProperty("installState")
	public SteamDlcStateType getState() {
		return this.state;
	}

	public void setFreeVersionStoreUrl(String freeVersionStoreUrl) {
		this.freeVersionStoreUrl = freeVersionStoreUrl;
	}
	
	public void setFullVersionStoreUrl(String fullVersionStoreUrl) {
		this.fullVersionStoreUrl = fullVersionStoreUrl;
	}

	@JsonProperty("freeVersionStoreUrl")
	public String getFreeUrl() {
		return this.freeVersionStoreUrl;
	}
	
	@JsonProperty("fullVersionStoreUrl")
	public String getFullUrl() {
		return this.fullVersionStoreUrl;
	}
	
	@JsonProperty("upgradeable")
	public boolean isUpgradeable() {
		return this.upgradeable;
	}
	
	public void setUpgradeable(boolean upgradeable) {
		this.upgradeable = upgradeable;
	}
	
	@Override
	public String toString() {		
		return "SteamDlcState [steamName=" + this.steamName + ", chopsName=" + this.chopsName + ", state =" + this.state + ", version = " + getVersionString() +"]";
	}

	@Override
	public boolean equals(Object other) {
		// Two states match when the Steam name, the state type and the version text agree; the
		// chops name, URLs, progress and upgradeable flag are ignored, so a change in progress
		// alone does not make two states unequal.
		if (other != null && other instanceof SteamDlcState) {			
			SteamDlcState otherDlcState = (SteamDlcState)other;
			return this.steamName.equals(otherDlcState.getSteamName()) && 
				   this.state == otherDlcState.getState() &&
				   this.getVersionString().equals(otherDlcState.getVersionString());
		}
		return false;
	}
	
	/**
	 * Maps a null version to an empty string so that toString and equals still work when no
	 * version is set; as a result, a null version equals any version whose text is empty.
	 */
	private String getVersionString() {
		return this.version == null ? "" : this.version.getVersionString();
	}
	
	@Override
	// Constant hash, since equals compares mutable fields
	public int hashCode() {
		return 42;
	}
}
