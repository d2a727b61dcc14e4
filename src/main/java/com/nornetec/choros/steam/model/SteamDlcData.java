/*
 * Pairs a DLC's Steam name with its chops name and its store links, all held in final fields; the
 * constructor bundles the free, get and upgrade URLs into one StoreUrls object and keeps the
 * search URL on its own.
 */
package com.nornetec.choros.steam.model;

public class SteamDlcData {

	private final String steamdlcName;
	private final String chopsDlcName;
	private final StoreUrls storeUrls;
	private final String storeSearchUrl;
	
	
	public SteamDlcData(String steamdlcName, String chopsDlcName, String storeFreeUrl, String storeGetUrl, String storeUpgradeUrl, String storeSearchUrl) {
		this.steamdlcName = steamdlcName;
		this.chopsDlcName = chopsDlcName;
		this.storeUrls = new StoreUrls(storeFreeUrl, storeGetUrl, storeUpgradeUrl);
		this.storeSearchUrl = storeSearchUrl;
	}

	public String getSteamDlcName() {
		return this.steamdlcName;
	}

	public String getChopsDlcName() {
		return this.chopsDlcName;
	}
	
	public StoreUrls getStoreUrls() {
		return this.storeUrls;
	}

	public String getStoreSearchUrl() {
		return this.storeSearchUrl;
	}
}
