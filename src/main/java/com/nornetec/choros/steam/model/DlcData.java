/*
 * Immutable record of one DLC's Steam name, chops test name, owned, installed and upgradeable
 * flags, plus an optional state that collectDlcData sets only on a Time Spy entry needing an
 * upgrade.
 */
package com.nornetec.choros.steam.model;

import com.nornetec.choros.model.type.SteamDlcStateType;

public class DlcData {
    private final String dlcName;
    private final String chopsName;
    private final boolean installed;
    private final boolean owned;
    private final boolean upgradeable;
    private final SteamDlcStateType dlcState;

    /**
     * Parameters take owned before installed, the reverse of the field order.
     */
    public DlcData(String dlcName, String chopsName, boolean owned, boolean installed, boolean upgradeable, SteamDlcStateType dlcState) {
        this.dlcName = dlcName;
        this.chopsName = chopsName;
        this.installed = installed;
        this.owned = owned;
        this.upgradeable = upgradeable;
        this.dlcState = dlcState;
    }

    /**
     * Leaves dlcState null, the value used for entries with no forced state.
     */
    public DlcData(String dlcName, String chopsName, boolean owned, boolean installed, boolean upgradeable) {
        this(dlcName, chopsName, owned, installed, upgradeable, null);
    }

    public String getDlcName() {
        return dlcName;
    }

    public String getChopsName() {
        return chopsName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isUpgradeable() {
        return upgradeable;
    }

    public SteamDlcStateType getDlcState() {
        return dlcState;
    }
}
