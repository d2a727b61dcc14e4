/*
 * Mutable install record for one DLC, identified by dlcName, with installed, owned,
 * manually-started, uninstalling and progress values. The clone method gives callers a separate
 * copy to read without touching the stored instance.
 */
package com.nornetec.choros.wegame.model;

public class InstallState implements Cloneable {
	private boolean installed;
	private boolean owned;
	private boolean manuallyStarted;
	/**
	 * Only setUninstalling writes this field and it only sets true, so once marked an instance
	 * stays uninstalling.
	 */
	private boolean uninstalling;
	/**
	 * Like the boolean fields, this starts at its default (0 or false) until a setter runs.
	 */
	private int progress;
	private String dlcName;

	public InstallState(String dlcName) {
		this.dlcName = dlcName;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	public void setManuallyStarted(boolean manuallyStarted) {
		this.manuallyStarted = manuallyStarted;
	}

	public String getDlcName() {
		return dlcName;
	}

	public boolean isManuallyStarted() {
		return manuallyStarted;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isOwned() {
		return owned;
	}

	public void setUninstalling() {
		this.uninstalling = true;
	}

	public boolean isUninstalling() {
		return this.uninstalling;
	}

	@Override
	public Object clone() {
		InstallState state = null;
		try {
			state = (InstallState)super.clone();
		} catch(CloneNotSupportedException ce) {
			// Shouldn't happen
			state = null;
		}
		return state;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return this.progress;
	}
}
