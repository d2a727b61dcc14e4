/*
 * Keeps a synchronized list of per-DLC states keyed by the name from getChopsName, and callers add
 * or change entries through the overloaded updateDlcState methods. Each update first looks up the
 * name with getDlcState. It creates a new WegameDlcState when none exists and otherwise changes
 * the matching entry in place. The list is written to JSON under benchmarks, getNoDlcsOwned
 * reports whether any entry is in an owned state, and clone rebuilds the list through
 * updateDlcState so the copy holds its own entry objects.
 */
package com.nornetec.choros.wegame.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.choros.model.type.WegameDlcStateType;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WegameState implements Cloneable {
    private final static Logger         logger = LoggerFactory
                                                       .getLogger( WegameState.class );
    /**
     * Entries in insertion order; the update methods add one only when no entry has the same name,
     * so updates made through them keep names unique.
     */
    private List<WegameDlcState>        wegameDlcStates;

    public WegameState() {
        wegameDlcStates = new ArrayList<WegameDlcState>();
    }

    /**
     * Adds or updates by chopsDlcName. A new entry gets version 0.0 and empty store URLs, while an
     * existing one has only its state and progress replaced and keeps its version and URLs.
     */
    synchronized public void updateDlcState( WegameDlcId dlcId,
            String wegameDlcName,
            String chopsDlcName,
            WegameDlcStateType stateType,
            int progress)
    {
        WegameDlcState dlcState = getDlcState(chopsDlcName);
        
        if( dlcState == null )
        {
            wegameDlcStates.add(new WegameDlcState(
                    dlcId,
                    chopsDlcName,
                    wegameDlcName,
                    stateType,
                    progress));
        }
        else
        {
            dlcState.setState(stateType);
            dlcState.setProgress(progress);
        }
    }
    
    /**
     * Same lookup, but with a version. New entries start at progress 0, and existing entries keep
     * their progress and URLs while their state and version change.
     */
    synchronized public void updateDlcState( WegameDlcId dlcId,
            String wegameDlcName,
            String chopsDlcName,
            WegameDlcStateType stateType,
            Version version )
    {
        WegameDlcState dlcState = getDlcState(chopsDlcName);
        
        if( dlcState == null )
        {
            wegameDlcStates.add(new WegameDlcState(
                    dlcId,
                    chopsDlcName,
                    wegameDlcName,
                    stateType,
                    version,
                    0));
        }
        else
        {
            dlcState.setState(stateType);
            dlcState.setVersion(version);
        }
    }
    
    /**
     * Full update that clone uses: it sets state, version, both URLs and upgradeable on an
     * existing entry and leaves its progress as it was; a new entry starts at progress 0.
     */
    synchronized public void updateDlcState( WegameDlcId dlcId,
    	    String wegameDlcName,
    	    String chopsDlcName,
    	    WegameDlcStateType stateType,
    	    Version version,
    	    String freeVersionUrl,
    	    String fullVersionUrl,
    	    boolean upgradeable )
        {
            WegameDlcState dlcState = getDlcState(chopsDlcName);
            
            if( dlcState == null )
            {
                wegameDlcStates.add(new WegameDlcState(
                        dlcId,
                        chopsDlcName,
                        wegameDlcName,
                        stateType,
                        version,
                        freeVersionUrl,
                        fullVersionUrl,
                        0,
                        upgradeable));
            }
            else
            {
                dlcState.setState(stateType);
                dlcState.setVersion(version);
                dlcState.setFreeVersionStoreUrl( freeVersionUrl );
                dlcState.setFullVersionStoreUrl( fullVersionUrl );
                dlcState.setUpgradeable(upgradeable);
            }
        }
    
    /**
     * Like the overload above but without a version: new entries get version 0.0 and existing ones
     * keep theirs.
     */
    synchronized public void updateDlcState( WegameDlcId dlcId,
    	    String wegameDlcName,
    	    String chopsDlcName,
    	    WegameDlcStateType stateType,
    	    String freeVersionUrl,
    	    String fullVersionUrl,
    	    boolean upgradeable )
        {
            WegameDlcState dlcState = getDlcState(chopsDlcName);
            
            if( dlcState == null )
            {
                wegameDlcStates.add(new WegameDlcState(
                        dlcId,
                        chopsDlcName,
                        wegameDlcName,
                        stateType,
                        freeVersionUrl,
                        fullVersionUrl,
                        upgradeable));
            }
            else
            {
                dlcState.setState(stateType);
                dlcState.setFreeVersionStoreUrl( freeVersionUrl );
                dlcState.setFullVersionStoreUrl( fullVersionUrl );
                dlcState.setUpgradeable(upgradeable);
            }
        }
    
    /**
     * Changes only the state of an entry that already exists; when the name is unknown, nothing is
     * added.
     */
    synchronized public void updateDlcState( WegameDlcId dlcId,
    	    String wegameDlcName,
    	    String chopsDlcName,
    	    WegameDlcStateType stateType,
    	    boolean isInstalled)
        {
            WegameDlcState dlcState = getDlcState(chopsDlcName);
            
            if( dlcState != null )
            {
                dlcState.setState(stateType);
            }
        }

    /**
     * Returns the internal list itself rather than a copy, so callers see later updates and any
     * change they make alters this state; the lock covers only the return.
     */
    @JsonProperty("benchmarks")
    synchronized public List<WegameDlcState> getDlcStates() {
        return wegameDlcStates;
    }

    /**
     * Returns true when no entry is in one of the five listed states, and an empty list also gives
     * true. For example, an INSTALLED entry next to any other entry gives false, because the
     * INSTALLED entry matches.
     */
    synchronized public boolean getNoDlcsOwned() {
        ImmutableList<WegameDlcStateType> DLC_OWNED_STATES = ImmutableList
                .of(
                        WegameDlcStateType.INSTALL_AVAILABLE,
                        WegameDlcStateType.INSTALLING, 
                        WegameDlcStateType.INSTALLED,
                        WegameDlcStateType.UNINSTALL_PENDING, 
                        WegameDlcStateType.FIXED_INSTALL );
        boolean noDlcsOwned = true;
        for ( WegameDlcState wegameDlcState : wegameDlcStates ) {
            if ( DLC_OWNED_STATES.contains( wegameDlcState.getState() ) ) {
                noDlcsOwned = false;
            }
        }
        return noDlcsOwned;
    }

    /**
     * Scans the whole list and returns the last entry whose chopsName equals the argument, or null
     * when none does; it does not look up by dlcId or wegameName.
     */
    @JsonIgnore
    synchronized public WegameDlcState getDlcState( String chopsDlcName ) {
        WegameDlcState state = null;
        for ( WegameDlcState dlcState : wegameDlcStates ) {
            if ( dlcState.getChopsName().equals( chopsDlcName ) ) {
                state = dlcState;
            }
        }
        return state;
    }

    @Override
    public String toString()
    {
        // Entry strings are appended back to back, with no separators.
        StringBuffer str = new StringBuffer();
        str.append( "WegameState [" );
        for ( WegameDlcState dlcState : wegameDlcStates ) {
            str.append( dlcState.toString() );
        }
        str.append( "]" );
        return str.toString();
    }
    
    /**
     * Two states are equal when both lists have the same size, each entry here has an equal entry
     * in the other by WegameDlcState.equals, and both give the same getNoDlcsOwned; list order
     * does not matter.
     */
    @Override
    public boolean equals( Object other )
    {
        if ( other == null )
            return false;
        if ( !(other instanceof WegameState ) )
            return false;
        WegameState otherState = (WegameState)other;
        if ( wegameDlcStates.size() != otherState.wegameDlcStates.size() )
            return false;
        boolean areEqual = true;
        for ( WegameDlcState dlcState : wegameDlcStates ) {
            if ( !otherState.containsDlcState( dlcState ) ) {
                areEqual = false;
            }
        }
        areEqual = areEqual &&            
                (otherState.getNoDlcsOwned() == getNoDlcsOwned());
                
        return areEqual;
    }
    
    /**
     * Linear search with WegameDlcState.equals, so a match needs only the same wegameName, state
     * and version.
     */
    private boolean containsDlcState( WegameDlcState dlcState )
    {
        boolean contains=false;
        for ( WegameDlcState otherState : wegameDlcStates ) {
            if ( otherState.equals( dlcState ) ) {
                contains = true;
            }
        }
        return contains;
    }
    
    /**
     * Starts from a shallow Object.clone and falls back to an empty WegameState if that throws. It
     * then gives the copy a fresh list, so entries added to one state never appear in the other.
     */
    @Override
    public Object clone() {
        WegameState state = null;
        try {
            state = (WegameState)super.clone();
        } catch ( CloneNotSupportedException ce ) {
            state = new WegameState();
        }
        // re-instantiate the flat content and the updateDlcState() will take care
        state.wegameDlcStates = new ArrayList<WegameDlcState>();
        for ( WegameDlcState dlcState : wegameDlcStates ) {

            // Each copied entry is a new WegameDlcState built with progress 0 that holds the same
            // WegameDlcId and Version references as the source.
            state.updateDlcState( dlcState.getDlcId(),
                    dlcState.getWegameName(),
                    dlcState.getChopsName(),
                    dlcState.getState(),
                    dlcState.getVersion(),
                    dlcState.getFreeUrl(),
                    dlcState.getFullUrl(),
                    dlcState.isUpgradeable() );
            // The update method does not carry progress, so it is copied afterwards; this step
            // relies on getDlcState finding the entry just added by its chopsName.
            state.getDlcState( dlcState.getChopsName() ).setProgress( dlcState.getProgress() );
        }
        return state;
    }
    
    /**
     * A constant hash, so equal states always share a hash code, as equals requires.
     */
    @Override
    public int hashCode() {
        return 42;
    }
}
