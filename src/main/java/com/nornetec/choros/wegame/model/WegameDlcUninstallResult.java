/*
 * Carries the outcome of one DLC uninstall request: the DLC id, a numeric result and a response
 * flag. The default form is an empty id, result 0 and false, and only the response flag can change
 * later.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcUninstallResult {
	private String dlc_id;
	private Integer result;
	private boolean is_response_ok;
	
	public WegameDlcUninstallResult(){
		this.dlc_id = "";
		this.result = 0;
		this.is_response_ok = false;
	}
	public WegameDlcUninstallResult(String dlc_id, Integer result, boolean is_response_ok){
		this.dlc_id = dlc_id;
		this.result = result;
		this.is_response_ok = is_response_ok;
	}
	
	public String getDlc_id() {
		return this.dlc_id;
	}
	
	public Integer getResult() {
		return this.result;
	}
	
	public boolean getIs_response_ok() {
		return this.is_response_ok;
	}

	public void setIs_response_ok(boolean is_response_ok) {
		this.is_response_ok = is_response_ok;
	}
}
