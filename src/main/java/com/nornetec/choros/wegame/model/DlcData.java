/*
 * Immutable snapshot of one DLC: a display name, a chops name, owned, installed and upgradeable
 * flags, and an optional state. Every field is final and set once in a constructor, and there are
 * no setters.
 */
package com.nornetec.choros.wegame.model;

import com.nornetec.choros.model.type.WegameDlcStateType;

public class DlcData {

    private final String dlcName;
    private final String chopsName;
    private final boolean installed;
    private final boolean owned;
    private final boolean upgradeable;
    private final WegameDlcStateType dlcState;

    /**
     * The parameter list puts owned before installed, while the fields are declared installed
     * first, so callers must pass owned as the third argument.
     */
    public DlcData(String dlcName, String chopsName, boolean owned, boolean installed, boolean upgradeable, WegameDlcStateType dlcState) {
        this.dlcName = dlcName;
        this.chopsName = chopsName;
        this.installed = installed;
        this.owned = owned;
        this.upgradeable = upgradeable;
        this.dlcState = dlcState;
    }

    /**
     * This constructor leaves dlcState null, so callers of getDlcState must handle null.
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
        return this.installed;
    }

    public boolean isOwned() {
        return this.owned;
    }

    public boolean isUpgradeable() {
        return this.upgradeable;
    }

    public WegameDlcStateType getDlcState() {
        return this.dlcState;
    }
}
