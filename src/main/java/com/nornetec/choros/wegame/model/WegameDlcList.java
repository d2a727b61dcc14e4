/*
 * Holds a list of WegameDlcInfo entries with a separate count and a response flag, all replaceable
 * through setters.
 */
package com.nornetec.choros.wegame.model;

import java.util.List;

public class WegameDlcList {
	private List<WegameDlcInfo> dlcs_list;
	private Integer dlcs_number;
	
	private boolean is_response_ok;
	
	public WegameDlcList() {
		// The default list is null rather than empty, so readers check for null before iterating.
		this.dlcs_list = null;
		this.dlcs_number = 0;
		this.is_response_ok = false;
	}
	
	public WegameDlcList(List<WegameDlcInfo> dlcs_list, Integer dlcs_number, boolean is_response_ok) {
		this.dlcs_list = dlcs_list;
		// dlcs_number is stored as given and is not checked against the list's size.
		this.dlcs_number = dlcs_number;
		this.is_response_ok = is_response_ok;
	}
	
	public List<WegameDlcInfo> getDlcs_list() {
		return dlcs_list;
	}
	
	public void setDlcs_list(List<WegameDlcInfo> dlcs_list) {
		this.dlcs_list = dlcs_list;
	}

	public Integer getDlcs_number() {
		return dlcs_number;
	}
	
	public void setDlcs_number(Integer dlcs_number) {
		this.dlcs_number = dlcs_number;
	}
	
	public boolean getIs_response_ok() {
		return is_response_ok;
	}

	public void setIs_response_ok(boolean is_response_ok) {
		this.is_response_ok = is_response_ok;
	}
}
