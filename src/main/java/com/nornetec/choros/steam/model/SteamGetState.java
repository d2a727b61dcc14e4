/*
 * Carries a view URL and a store URL and has no setters, so an instance made with the empty
 * constructor keeps both as null.
 */
package com.nornetec.choros.steam.model;

public class SteamGetState {
	private String viewUrl;
	private String storeUrl;
	
	public SteamGetState() { }
	public SteamGetState(String viewUrl, String storeUrl) {
		this.viewUrl = viewUrl;
		this.storeUrl = storeUrl;
	}
	
	public String getViewUrl() {
		return this.viewUrl;
	}
	
	public String getStoreUrl() {
		return this.storeUrl;
	}
}
