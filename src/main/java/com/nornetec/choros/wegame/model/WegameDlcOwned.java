/*
 * Reports whether the user owns one DLC, plus a flag for whether a response arrived.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcOwned {
	private String dlc_id;
	private boolean isOwned;
	
	private boolean is_response_ok;
	
	public WegameDlcOwned() {
		this.dlc_id = "";
		this.isOwned = false;
		this.is_response_ok = false;
	}
	
	/**
	 * Leaves is_response_ok at the Java default of false until setIs_response_ok is called.
	 */
	public WegameDlcOwned(String dlc_id, boolean isOwned) {
		this.dlc_id = dlc_id;
		this.isOwned = isOwned;
	}
	
	public String getDlc_id() {
		return dlc_id;
	}
	
	public boolean getIsOwned() {
		return isOwned;
	}
	
	public boolean getIs_response_ok() {
		return is_response_ok;
	}

	public void setIs_response_ok(boolean is_response_ok) {
		this.is_response_ok = is_response_ok;
	}
}
