/*
 * Holds a list of asset entries and a flag telling whether the user owns the application.
 */
package com.nornetec.choros.wegame.model;

import java.util.ArrayList;
import java.util.List;

public class WegameAsset {

    List<WegameAssetInfo> wegameAsset;
    /**
     * The field initializer makes the flag false for every constructor, including the one that
     * takes a list.
     */
    Boolean userOwnApplication = false;

    public WegameAsset() {
        this.wegameAsset = new ArrayList<WegameAssetInfo>();
        this.userOwnApplication = false;
    }

    /**
     * Stores the given list reference itself, null included, and keeps userOwnApplication false.
     */
    public WegameAsset(List<WegameAssetInfo> wegameAsset) {
        this.wegameAsset = wegameAsset;
    }

    public List<WegameAssetInfo> getWegameAsset() {
        return wegameAsset;
    }

    public void setWegameAsset(List<WegameAssetInfo> wegameAsset) {
        this.wegameAsset = wegameAsset;
    }

    public Boolean getUserOwnApplication() {
        return userOwnApplication;
    }

    public void setUserOwnApplication(Boolean userOwnApplication) {
        this.userOwnApplication = userOwnApplication;
    }    
}
