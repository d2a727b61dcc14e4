/*
 * Mutable status for one Steam DLC name: owned, installed, manually started and uninstalling
 * flags, plus a progress value with no range check.
 */
package com.nornetec.choros.steam.model;

public class InstallState implements Cloneable {
    private boolean installed;
    private boolean owned;
    private boolean manuallyStarted;
    private boolean uninstalling;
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

    /**
     * One-way: nothing here clears the flag, so only a new instance resets it, and clone carries
     * it over.
     */
    public void setUninstalling() {
        this.uninstalling = true;
    }

    public boolean isUninstalling() {
        return this.uninstalling;
    }

    /**
     * super.clone copies every field, and since all of them are primitives or a String, the copy
     * shares no mutable state. Because the class implements Cloneable, the catch branch does not
     * fire here.
     */
    public Object clone() {
        InstallState state = null;
        try {
            state = (InstallState)super.clone();
        }catch(CloneNotSupportedException ce) {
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
