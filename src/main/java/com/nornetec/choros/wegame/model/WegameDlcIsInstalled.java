/*
 * Reports whether one DLC is installed and where, plus a flag for whether a response arrived. Only
 * is_response_ok can change after construction.
 */
package com.nornetec.choros.wegame.model;

public class WegameDlcIsInstalled {
	private String dlc_id;
	private boolean isInstalled;
	private String installed_path;
	
	private boolean is_response_ok;
	
	public WegameDlcIsInstalled() {
		this.dlc_id = "";
		this.isInstalled = false;
		this.installed_path = "";
		this.is_response_ok = false;
	}

	/**
	 * Leaves is_response_ok at the Java default of false, so callers set it through
	 * setIs_response_ok.
	 */
	public WegameDlcIsInstalled(String dlc_id, boolean isInstalled, String installed_path) {
		this.dlc_id = dlc_id;
		this.isInstalled = isInstalled;
		this.installed_path = installed_path;
	}

	public String getDlc_id() {
		return dlc_id;
	}
	
	public boolean getIsInstalled() {
		return isInstalled;
	}
	
	public String getInstalled_path() {
		return installed_path;
	}
	
	public boolean getIs_response_ok() {
		return is_response_ok;
	}

	public void setIs_response_ok(boolean is_response_ok) {
		this.is_response_ok = is_response_ok;
	}
}
