/*
 * Jackson wrapper whose single property is read from and written to the JSON key
 * "Mini_System_Info" and holds an ArmSystemInfo object.
 */
package com.nornetec.choros.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.izzy.results.systeminfo.ArmSystemInfo;

public class ArmSystemInfoHolder {
	@JsonProperty("Mini_System_Info")
	private ArmSystemInfo content;

	public ArmSystemInfo getContent() {
		return content;
	}

	public void setContent(ArmSystemInfo content) {
		this.content = content;
	}
}
