/*
 * Immutable table row pairing a platform DLC id and name with an internal chops test name, plus
 * owned, installed and upgradeable flags and an optional state. WegameConstants builds its lookup
 * table from these rows and matches on the name and id fields.
 */
package com.nornetec.choros.wegame.model;

import com.nornetec.choros.model.type.WegameDlcStateType;

public class WegameDlcData {

    /**
     * May hold the -1 placeholder id; lookups by id compare its Integer value, not the object.
     */
    private final WegameDlcId dlcId;
	private final String wegameDlcName;
    private final String chopsDlcName;
    private final boolean installed;
    private final boolean owned;
    private final boolean upgradeable;
    private final WegameDlcStateType dlcState;

    /**
     * The parameter list puts owned before installed, as in DlcData, so the third flag argument is
     * owned.
     */
    public WegameDlcData(WegameDlcId dlcId, String wegamedlcName, String chopsDlcName, boolean owned, boolean installed, boolean upgradeable, WegameDlcStateType dlcState) {
        this.dlcId = dlcId;
		this.wegameDlcName = wegamedlcName;
		this.chopsDlcName = chopsDlcName;
        this.installed = installed;
        this.owned = owned;
		this.upgradeable = upgradeable;
        this.dlcState = dlcState;
    }

    /**
     * The form used by the WegameConstants table; it leaves dlcState null, so getDlcState returns
     * null for those rows.
     */
    public WegameDlcData(WegameDlcId dlcId, String dlcName, String chopsName, boolean owned, boolean installed, boolean upgradeable) {
        this(dlcId, dlcName, chopsName, owned, installed, upgradeable, null);
    }

    public WegameDlcId getDlcId() {
    	return this.dlcId;
	}

	public String getWegameDlcName() {
		return wegameDlcName;
	}

	public String getChopsDlcName() {
		return chopsDlcName;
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
