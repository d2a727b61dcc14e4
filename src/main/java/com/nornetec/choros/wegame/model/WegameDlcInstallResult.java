/*
 * Carries the outcome of one DLC install request: the DLC id, a numeric result and whether a
 * response arrived. The default form is an empty id, result 0 and is_response_ok false, and only
 * is_response_ok can change after construction.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcInstallResult {
	private String dlc_id;
	private Integer result;
	
	private boolean is_response_ok;
	
	public WegameDlcInstallResult() {
		this.dlc_id = "";
		this.result = 0;
		this.is_response_ok = false;
	}
	
	public WegameDlcInstallResult(String dlc_id, Integer result, boolean is_response_ok) {
		this.dlc_id = dlc_id;
		this.result = result;
		this.is_response_ok = is_response_ok;
	}
	
	public String getDlc_id() {
		return dlc_id;
	}
	
	public Integer getResult() {
		return result;
	}
	
	public boolean getIs_response_ok() {
		return is_response_ok;
	}

	public void setIs_response_ok(boolean is_response_ok) {
		this.is_response_ok = is_response_ok;
	}
}
