/*
 * Tracks the state of every DLC by chops name and exposes the entries to JSON under the property
 * benchmarks. Each updateDlcState overload finds the entry through getDlcState and either creates
 * it or overwrites only the fields that overload carries. It then repeats the same call for each
 * linked child named by DlcUtil, so children mirror the parent. Public methods lock the instance,
 * and the overloads reenter that lock through recursion and through getDlcState. equals compares
 * entries regardless of order together with the owned summary, and clone rebuilds a new list from
 * the stored entries.
 */
package com.nornetec.choros.steam.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.choros.model.type.SteamDlcStateType;
import com.nornetec.choros.util.DlcUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SteamState implements Cloneable {

	private static final Logger logger = LoggerFactory.getLogger(SteamState.class);

	/**
	 * Entries are kept in insertion order; the update methods keep one entry per chops name
	 * because they add only after getDlcState returns null.
	 */
	private List<SteamDlcState> steamDlcStates;

	public SteamState() {
		steamDlcStates = new ArrayList<>();
	}

	public synchronized void updateDlcState(String steamDlcName, String chopsDlcName, SteamDlcStateType stateType,
			int progress) {

		// Lookup is by chops name, so the Steam name of an existing entry is never changed; a
		// child entry created by the recursion below receives the parent's Steam name.
		SteamDlcState dlcState = getDlcState(chopsDlcName);
		if (dlcState == null) {
			steamDlcStates.add(new SteamDlcState(chopsDlcName, steamDlcName, stateType, progress));
		} else {
			dlcState.setState(stateType);
			// This overload leaves the version and store URLs of an existing entry untouched.
			dlcState.setProgress(progress);
		}

		// Linked child DLCs share the parent's state
		for (String linkedDlc : DlcUtil.getLinkedChildDlcs(chopsDlcName)) {
			updateDlcState(steamDlcName, linkedDlc, stateType, progress);
		}
	}

	public synchronized void updateDlcState(String steamDlcName, String chopsDlcName, SteamDlcStateType stateType,
			Version version) {
		SteamDlcState dlcState = getDlcState(chopsDlcName);
		if (dlcState == null) {
			steamDlcStates.add(new SteamDlcState(chopsDlcName, steamDlcName, stateType, version, 0));
		} else {
			dlcState.setState(stateType);
			dlcState.setVersion(version);
		}

		for (String linkedDlc : DlcUtil.getLinkedChildDlcs(chopsDlcName)) {
			updateDlcState(steamDlcName, linkedDlc, stateType, version);
		}
	}

	public synchronized void updateDlcState(String steamDlcName, String chopsDlcName, SteamDlcStateType stateType,
			Version version, String freeVersionUrl, String fullVersionUrl, boolean upgradeable) {
		SteamDlcState dlcState = getDlcState(chopsDlcName);
		if (dlcState == null) {
			steamDlcStates.add(new SteamDlcState(chopsDlcName, steamDlcName, stateType, version, freeVersionUrl,
					fullVersionUrl, 0, upgradeable));
		} else {
			dlcState.setState(stateType);
			dlcState.setVersion(version);
			dlcState.setFreeVersionStoreUrl(freeVersionUrl);
			dlcState.setFullVersionStoreUrl(fullVersionUrl);
			dlcState.setUpgradeable(upgradeable);
		}

		for (String linkedDlc : DlcUtil.getLinkedChildDlcs(chopsDlcName)) {
			updateDlcState(steamDlcName, linkedDlc, stateType, version, freeVersionUrl, fullVersionUrl, upgradeable);
		}
	}

	public synchronized void updateDlcState(String steamDlcName, String chopsDlcName, SteamDlcStateType stateType,
			String freeVersionUrl, String fullVersionUrl, boolean upgradeable) {
		// Same as the overload above except that it leaves an existing entry's version alone; a
		// new entry gets version 0.0 and progress 0.
		SteamDlcState dlcState = getDlcState(chopsDlcName);
		if (dlcState == null) {
			steamDlcStates.add(new SteamDlcState(chopsDlcName, steamDlcName, stateType, freeVersionUrl, fullVersionUrl,
					upgradeable));
		} else {
			dlcState.setState(stateType);
			dlcState.setFreeVersionStoreUrl(freeVersionUrl);
			dlcState.setFullVersionStoreUrl(fullVersionUrl);
			dlcState.setUpgradeable(upgradeable);
		}

		for (String linkedDlc : DlcUtil.getLinkedChildDlcs(chopsDlcName)) {
			updateDlcState(steamDlcName, linkedDlc, stateType, freeVersionUrl, fullVersionUrl, upgradeable);
		}
	}

	@JsonProperty("benchmarks")
	public synchronized List<SteamDlcState> getDlcStates() {
		// Returns the list field itself, not a copy, so changes made by callers reach this state.
		return this.steamDlcStates;
	}

	public synchronized boolean getNoDlcsOwned() {
		// These five states count as owning a DLC; if no entry is in any of them, including when
		// the list is empty, the result stays true, while a single INSTALLED entry makes it false.
		ImmutableList<SteamDlcStateType> DLC_OWNED_STATES = ImmutableList.of(SteamDlcStateType.INSTALL_AVAILABLE,
				SteamDlcStateType.INSTALLING, SteamDlcStateType.INSTALLED, SteamDlcStateType.UNINSTALL_PENDING,
				SteamDlcStateType.FIXED_INSTALL);

		boolean noDlcsOwned = true;
		for (SteamDlcState steamDlcState : steamDlcStates) {
			if (DLC_OWNED_STATES.contains(steamDlcState.getState())) {
				noDlcsOwned = false;
			}
		}
		return noDlcsOwned;
	}

	@JsonIgnore
	public synchronized SteamDlcState getDlcState(String chopsDlcName) {
		// Returns null for an unknown name; the loop scans every entry, so if there are duplicates
		// the last one wins.
		SteamDlcState state = null;
		for (SteamDlcState dlcState : this.steamDlcStates) {
			if (dlcState.getChopsName().equals(chopsDlcName)) {
				state = dlcState;
			}
		}
		return state;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SteamState [");
		for (SteamDlcState dlcState : this.steamDlcStates) {
			buffer.append(dlcState.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof SteamState) {
			SteamState otherState = (SteamState) other;
			// After the size check, each entry here must have an equal entry in the other list, in
			// any order.
			if (this.steamDlcStates.size() != otherState.steamDlcStates.size()) {
				return false;
			}

			boolean areEqual = true;
			for (SteamDlcState dlcState : this.steamDlcStates) {
				if (otherState.containsDlcState(dlcState) == false) {
					areEqual = false;
				}
			}

			// Both sides must also agree on whether any DLC is owned.
			areEqual = areEqual && (otherState.getNoDlcsOwned() == getNoDlcsOwned());
			return areEqual;
		}
		return false;
	}

	private boolean containsDlcState(SteamDlcState dlcState) {
		boolean contains = false;
		for (SteamDlcState otherState : this.steamDlcStates) {
			if (otherState.equals(dlcState)) {
				contains = true;
			}
		}
		return contains;
	}

	@Override
	public Object clone() {
		SteamState state = null;
		try {
			state = (SteamState) super.clone();
		} catch (CloneNotSupportedException ce) {
			state = new SteamState(); // This should never happen
		}

		// Replaces the list reference copied by super.clone so the clone does not share it with
		// this instance.
		state.steamDlcStates = new ArrayList<SteamDlcState>();
		for (SteamDlcState dlcState : steamDlcStates) {
			// Only the Steam name, chops name, state and version are carried over, which are the
			// fields equals compares; URLs come back empty, progress 0 and upgradeable false, and
			// the recursion updates linked children again.
			state.updateDlcState(dlcState.getSteamName(), dlcState.getChopsName(), dlcState.getState(),
					dlcState.getVersion());
		}

		return state;
	}

	@Override
	// Constant hash, since equals compares mutable fields
	public int hashCode() {
		return 42;
	}

}
