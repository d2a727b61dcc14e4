/*
 * Holds a view URL and a store URL that are fixed once built.
 */
package com.nornetec.choros.wegame.model;

public class WegameGetState {
	private String viewUrl;
	private String storeUrl;
	
	/**
	 * Leaves both URLs null.
	 */
	public WegameGetState(){
	}
	public WegameGetState(String viewUrl, String storeUrl){
		this.viewUrl = viewUrl;
		this.storeUrl = storeUrl;
	}
	
	public String getViewUrl(){
		return this.viewUrl;
	}
	
	public String getStoreUrl(){
		return this.storeUrl;
	}
}
