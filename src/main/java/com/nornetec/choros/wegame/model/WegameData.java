/*
 * Registry of InstallState records kept in one list, where a record is created the first time any
 * adding update names its DLC. Every method is synchronized on the instance, so updates and
 * queries from different threads do not interleave on the list. Update methods change the stored
 * records in place, while queries return a cloned record or new lists of names, so callers never
 * hold a stored record.
 */
package com.nornetec.choros.wegame.model;

import java.util.ArrayList;
import java.util.List;

public class WegameData {
	/**
	 * Lookups are linear scans comparing names with equals; each adding update creates a record
	 * only when none matches, so this list holds at most one record per name.
	 */
	private List<InstallState> installingStates = new ArrayList<InstallState>();
    
	/**
	 * Overwrites installed and owned on the matching record and leaves progress, manuallyStarted
	 * and uninstalling untouched. Setting installed true removes a DLC from getInstallingDlcs even
	 * when its progress is above zero.
	 */
	public synchronized void updateInternalInstallState(String dlcName, boolean installed, boolean owned) {
		boolean exists = false;
		for(InstallState installState: installingStates) {
			if(installState.getDlcName().equals(dlcName)) {
				installState.setInstalled(installed);
				installState.setOwned(owned);
				exists = true;
			}
		}
		if(!exists) {
			InstallState installState = new InstallState(dlcName);
			installState.setInstalled(installed);
			installState.setOwned(owned);
			installingStates.add(installState);
		}
	}

	/**
	 * For an existing record, sets the flag to the argument, clears installed and resets progress
	 * to 0. A new record always gets manuallyStarted true whatever the argument, so a call with
	 * false for an unknown name still makes that DLC count as installing.
	 */
	public synchronized void updateInternalInstallStateManuallyStarted(String dlcName, boolean manuallyStarted) {
		boolean exists = false;
		for(InstallState installState: installingStates) {
			if(installState.getDlcName().equals(dlcName)) {
				installState.setManuallyStarted(manuallyStarted);
				installState.setInstalled(false);
				installState.setProgress(0);
				exists = true;
			}
		}
		if(!exists) {
			InstallState installState = new InstallState(dlcName);
			installState.setManuallyStarted(true);
			installingStates.add(installState);
		}
	}

	/**
	 * A progress update always marks the DLC as not installed. Example: progress 40 makes it
	 * appear in getInstallingDlcs, while progress 0 with manuallyStarted false does not.
	 */
	public synchronized void updateInternalInstallState(String dlcName, int progress) {
    	boolean exists = false;
		for(InstallState installState: installingStates) {
			if(installState.getDlcName().equals(dlcName)) {
				installState.setProgress(progress);
				installState.setInstalled(false);
				exists = true;
			}
		}
		if(!exists) {
			InstallState installState = new InstallState(dlcName);
			installState.setProgress(progress);
			installState.setInstalled(false);
			installingStates.add(installState);
		}
    }

	/**
	 * Marks the matching record as uninstalling whatever value is passed, and does nothing when no
	 * record exists for the name.
	 */
	public synchronized void updateInternalInstallStateUninstalling(String dlcName, boolean uninstalling) {
		for(InstallState installState: installingStates) {
			if(installState.getDlcName().equals(dlcName)) {
				installState.setUninstalling();
			}
		}
	}

	/**
	 * Returns a copy, so changes to the result do not reach the stored record; returns null when
	 * the name has no record.
	 */
	public synchronized InstallState getInstallStateByDlcName(String dlcName) {
    	InstallState foundState = null;
    	for(InstallState installState: installingStates) {
    		if(installState.getDlcName().equals(dlcName)) {
    			foundState = (InstallState)installState.clone();
			}
		}
    	return foundState;
	}

	/**
	 * The uninstalling mark is never cleared, so a name stays in this list for as long as its
	 * record exists.
	 */
	public synchronized List<String> getUninstallingDlcs() {
		List<String> uninstallingDlcs = new ArrayList<String>();
		for(InstallState installState: installingStates) {
			if(installState.isUninstalling()) {
				uninstallingDlcs.add(installState.getDlcName());
			}
		}
		return uninstallingDlcs;
	}

	/**
	 * A DLC counts as installing only when it is not installed and was either started manually or
	 * has progress above 0. Example: installed false, manuallyStarted false and progress 0 is left
	 * out.
	 */
	public synchronized List<String> getInstallingDlcs() {
    	List<String> installingDlcs = new ArrayList<String>();
    	for(InstallState installState: installingStates) {
    		if(!installState.isInstalled() && (installState.isManuallyStarted() || installState.getProgress() > 0)) {
    			installingDlcs.add(installState.getDlcName());
    		}
    	}
    	return installingDlcs;
    }

	/**
	 * Lists every recorded DLC whose installed flag is false, including those only touched by
	 * progress or manual-start updates; names that were never recorded are not included.
	 */
	public synchronized List<String> getNotInstalledDlcs() {
		List<String> notInstalledDlcs = new ArrayList<String>();
		for(InstallState installState: installingStates) {
			if(!installState.isInstalled()) {
				notInstalledDlcs.add(installState.getDlcName());
			}
		}
		return notInstalledDlcs;
	}
}
