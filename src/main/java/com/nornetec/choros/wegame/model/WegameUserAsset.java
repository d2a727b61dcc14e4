/*
 * Wraps the user's list of WegameUserAssetItem entries, which can be replaced through the setter.
 */
package com.nornetec.choros.wegame.model;

import java.util.List;

public class WegameUserAsset {
	List<WegameUserAssetItem >wegameUserAsset;
	
	public WegameUserAsset(){
		// Starts with a null list, so readers check for null before iterating.
		this.wegameUserAsset = null;
	}
	
	public WegameUserAsset( List<WegameUserAssetItem> wegameUserAsset ) {
		this.wegameUserAsset = wegameUserAsset;
	}

	public List<WegameUserAssetItem> getWegameUserAsset() {
		return wegameUserAsset;
	}

	public void setWegameUserAsset(List<WegameUserAssetItem> wegameUserAsset) {
		this.wegameUserAsset = wegameUserAsset;
	}
}
