/*
 * Holds the install status of one DLC for a JSON client. The id and both names are fixed when the
 * object is built, while state, version, progress, store URLs and the upgradeable flag can be
 * changed in place through setters. Five constructors chain into the full one and fill the fields
 * they don't take with defaults. Jackson annotations rename several getters and hide the id and
 * wegameName, and equals compares only wegameName, state and version.
 */
package com.nornetec.choros.wegame.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.choros.model.type.WegameDlcStateType;

public class WegameDlcState {
    private final WegameDlcId  dlcId;
    private final String       chopsName;
    private final String       wegameName;
    private Version            version;
    private WegameDlcStateType state;
    private String             freeVersionStoreUrl;
    private String             fullVersionStoreUrl;
    private int                progress;
    private boolean            upgradeable;
    
    /**
     * Full constructor that every other constructor ends in; it stores each argument as given,
     * without checks.
     */
    public WegameDlcState( WegameDlcId dlcId,
            String chopsName,
            String wegameName,
            WegameDlcStateType state,
            Version version,
            String freeVersionStoreUrl,
            String fullVersionStoreUrl,
            int progress,
            boolean upgradeable ){
        this.dlcId = dlcId;
        this.chopsName = chopsName;
        this.wegameName = wegameName;
        this.state = state;
        this.version = version;
        this.freeVersionStoreUrl = freeVersionStoreUrl;
        this.fullVersionStoreUrl = fullVersionStoreUrl;
        this.progress = progress;
        this.upgradeable = upgradeable;
    }
    
    /**
     * Sets upgradeable to false.
     */
    public WegameDlcState( WegameDlcId dlcId,
            String chopsName,
            String wegameName,
            WegameDlcStateType state,
            Version version,
            String freeVersionStoreUrl,
            String fullVersionStoreUrl,
            int progress){
        this( dlcId, chopsName, wegameName, state, version, freeVersionStoreUrl, fullVersionStoreUrl, progress, false );
    }
    
    /**
     * Sets both store URLs to empty strings, then reaches upgradeable false through the
     * eight-argument form.
     */
    public WegameDlcState( WegameDlcId dlcId,
            String chopsName,
            String wegameName,
            WegameDlcStateType state,
            Version version,
            int progress){
        this( dlcId, chopsName, wegameName, state, version, "", "", progress);
    }
    
    /**
     * Starts the version at 0.0. For example, a call with progress 40 ends in the full constructor
     * with Version("0.0"), two empty URLs, progress 40 and upgradeable false.
     */
    public WegameDlcState( WegameDlcId dlcId,
            String chopsName,
            String wegameName,
            WegameDlcStateType state,
            int progress) {
        this( dlcId, chopsName, wegameName, state, new Version("0.0"), progress);
    }
    
    /**
     * For entries known by their store URLs: it fills in version 0.0 and progress 0 and keeps the
     * given upgradeable flag.
     */
    public WegameDlcState( WegameDlcId dlcId,
            String chopsName,
            String wegameName,
            WegameDlcStateType state,
            String freeVersionStoreUrl,
            String fullVersionStoreUrl,
            boolean upgradeable ){
        this( dlcId, chopsName, wegameName, state, new Version("0.0"), freeVersionStoreUrl, fullVersionStoreUrl, 0, upgradeable);
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @JsonIgnore
    public WegameDlcId getDlcId() {
        return dlcId;
    }
    
    @JsonProperty( "progress" )
    public int getProgress() {
        return progress;
    }
    
    /**
     * Written to JSON as estimate; it always returns 0, as currentSpeed below does.
     */
    @JsonProperty( "estimate" )
    public int getEstimate() {
        return 0;
    }

    @JsonProperty( "currentSpeed" )
    public double getDownloadSpeed() {
        return 0;
    }
    
    /**
     * Written to JSON as dlcName, while wegameName stays out of JSON through JsonIgnore;
     * WegameState looks up entries by this name.
     */
    @JsonProperty( "dlcName" )
    public String getChopsName() {
        return chopsName;
    }
    
    @JsonIgnore
    public String getWegameName() {
        return wegameName;
    }
    
    public void setVersion(Version version) {
        this.version = version;
    }
    
    @JsonProperty( "version" )
    public Version getVersion() {
        return version;
    }
    
    public void setState( WegameDlcStateType state ){
        this.state = state;
    }
    
    @JsonProperty( "installState" )
    public WegameDlcStateType getState(){
        return state;
    }
    
	public void setFreeVersionStoreUrl(String freeVersionStoreUrl) {
		this.freeVersionStoreUrl = freeVersionStoreUrl;
	}

	public void setFullVersionStoreUrl(String fullVersionStoreUrl) {
		this.fullVersionStoreUrl = fullVersionStoreUrl;
	}
	
	@JsonProperty( "freeVersionStoreUrl" )
    public String getFreeUrl() {
        return freeVersionStoreUrl;
    }
    
    @JsonProperty( "fullVersionStoreUrl" )
    public String getFullUrl() {
        return fullVersionStoreUrl;
    }
    
	@JsonProperty( "upgradeable" )
	public boolean isUpgradeable () {
		return upgradeable;
	}
	
	public void setUpgradeable (boolean upgradeable) {
		this.upgradeable = upgradeable;
	}
	
    /**
     * Calls getVersionString on version, so version must be non-null when this runs.
     */
    @Override
    public String toString() {
        return "WegameDlcState [wegameName=" + wegameName + ", chopsName=" + chopsName + ", state =" + state + ", version = " + version.getVersionString() + "]";
    }
    
    /**
     * Two states are equal when wegameName, state and version match; dlcId, chopsName, progress,
     * URLs and upgradeable are not compared. wegameName and version of this object must be
     * non-null.
     */
    @Override
    public boolean equals( Object other ) {
        if ( other == null )
            return false;
        if ( !(other instanceof WegameDlcState ) )
            return false;
        WegameDlcState otherDlcState = (WegameDlcState)other;
        return wegameName.equals( otherDlcState.getWegameName() )
            && state == otherDlcState.getState()
            && version.equals( otherDlcState.getVersion() );
    }
    
    /**
     * Every instance returns the same constant, so equal objects always share a hash code, as the
     * field-based equals requires.
     */
    @Override
    public int hashCode() {
        return 42;
    }
}
