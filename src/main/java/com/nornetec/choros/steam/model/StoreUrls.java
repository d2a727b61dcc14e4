/*
 * Holds a DLC's three store links (free, get and upgrade) in final fields, as SteamDlcData builds
 * them from its constructor arguments, and returns them through plain getters.
 */
package com.nornetec.choros.steam.model;

public class StoreUrls {
	private final String freeUrl;
	private final String getUrl;
	private final String upgradeUrl;
	
	public StoreUrls(String freeUrl, String getUrl, String upgradeUrl) {
		this.freeUrl = freeUrl;
		this.getUrl = getUrl;
		this.upgradeUrl = upgradeUrl;
	}
	
	public String getFreeUrl() {
		return this.freeUrl;
	}
	
	public String getGetUrl() {
		return this.getUrl;
	}
	
	public String getUpgradeUrl() {
		return upgradeUrl;
	}
}
