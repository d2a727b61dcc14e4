/*
 * Keeps a registry of InstallState entries keyed by DLC name. The update methods create an entry
 * the first time a name is seen and otherwise change it in place. Every public method is
 * synchronized on the instance, so updates and queries from different threads never interleave
 * over the list. The query methods filter that same list into new name lists: DLCs being
 * installed, DLCs being uninstalled, and DLCs not yet installed.
 */
package com.nornetec.choros.steam.model;

import java.util.ArrayList;
import java.util.List;

public class SteamData {

	/**
	 * Holds at most one entry per DLC name as long as entries are added only through the update
	 * methods, which add only after a full scan finds no match.
	 */
	private List<InstallState> installingStates;

	public SteamData() {
		installingStates = new ArrayList<>();
	}
	
	/**
	 * Records the ownership and installed flags for a DLC; the loop does not stop at the first
	 * match, and a new entry is appended only when no name matched.
	 */
	public synchronized void updateInternalInstallState(String dlcName, boolean bool, boolean owned) {
		boolean contains = false;
		for (InstallState installState : installingStates) {
			if (installState.getDlcName().equals(dlcName)) {
				installState.setInstalled(bool);
				installState.setOwned(owned);
				contains = true;
			}
		}
		if (contains == false) {
			InstallState installState = new InstallState(dlcName);
			installState.setInstalled(bool);
			installState.setOwned(owned);
			installingStates.add(installState);
		}
	}
	
	/**
	 * Marks an install as started by hand and resets an existing entry to not installed with
	 * progress 0, so getInstallingDlcs lists it even before any progress arrives.
	 */
	public synchronized void updateInternalInstallStateManuallyStarted(String dlcName, boolean bool) {
		boolean contains = false;
		for (InstallState installState : installingStates) {
			if (installState.getDlcName().equals(dlcName)) {
				installState.setManuallyStarted(bool);
				installState.setInstalled(false);
				installState.setProgress(0);
				contains = true;
			}
		}
		if (contains == false) {
			InstallState installState = new InstallState(dlcName);
			installState.setManuallyStarted(true);			
			installingStates.add(installState);
		}
	}	
	
	/**
	 * Any progress report, even 100, clears the installed flag; only the boolean overload above
	 * sets it again.
	 */
	public synchronized void updateInternalInstallState(String dlcName, int progress) {
		boolean contains = false;
		for (InstallState installState : installingStates) {
			if (installState.getDlcName().equals(dlcName)) {
				installState.setProgress(progress);
				installState.setInstalled(false);
				contains = true;
			}
		}
		if (contains == false) {
			InstallState installState = new InstallState(dlcName);
			installState.setProgress(progress);
			installState.setInstalled(false);
			installingStates.add(installState);
		}
	}
	
	/**
	 * Unlike the other updates, this one ignores an unknown name rather than adding it.
	 */
	public synchronized void updateInternalInstallStateUninstalling(String dlcName, boolean bool) {
		for (InstallState installState : installingStates) {
			if (installState.getDlcName().equals(dlcName)) {
				installState.setUninstalling();
			}
		}
	}

	/**
	 * Returns null when the name is unknown, otherwise the result of calling clone() on the last
	 * matching entry.
	 */
	public synchronized InstallState getInstallStateByDlcName(String dlcName) {
		InstallState foundState = null;
		for (InstallState installState : installingStates) {
			if (installState.getDlcName().equals(dlcName)) {
				foundState = (InstallState)installState.clone();
			}
		}
		return foundState;
	}
	
	public synchronized List<String> getUninstallingDlcs() {
		List<String> uninstallingDlcs = new ArrayList<String>();
		for (InstallState installState : installingStates) {
			if (installState.isUninstalling()) {
				uninstallingDlcs.add(installState.getDlcName());
			}			
		}
		return uninstallingDlcs;
	}
	
	public synchronized List<String> getInstallingDlcs() {
		List<String> installingDlcs = new ArrayList<String>();
		for (InstallState installState : installingStates) {
			// For example, an entry that is not installed, not manually started and at progress 0
			// is left out, while the same entry at progress 5 is listed.
			if (installState.isInstalled() == false && (installState.isManuallyStarted() || installState.getProgress() > 0)) {
				installingDlcs.add(installState.getDlcName());
			}			
		}
		return installingDlcs;
	}
	
	public synchronized List<String> getNotInstalledDlcs() {
		List<String> notInstalledDlcs = new ArrayList<String>();
		for (InstallState installState : installingStates) {
			if (installState.isInstalled() == false) {
				notInstalledDlcs.add(installState.getDlcName());
			}			
		}
		return notInstalledDlcs;
	}
			


}
