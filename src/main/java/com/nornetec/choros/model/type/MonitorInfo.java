/*
 * Plain Jackson bean for one display: device identifiers and description, resolution, and three
 * flags. Properties missing from the JSON keep Java defaults (null strings, 0 sizes, false flags),
 * and unknown properties are skipped, so extra fields in a reply do not fail the read.
 */
package com.nornetec.choros.model.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson model of one display connected to a graphics adapter, as reported by the adapter tools.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorInfo {
	/**
	 * The three string names are kept exactly as the adapter tools give them; this class neither
	 * parses nor checks any of them.
	 */
	private String deviceId;
	private String deviceName;
	private String deviceString;
	/**
	 * Width and height stay 0 when the reply omits them, which cannot be told apart from a
	 * reported 0.
	 */
	private int width;
	private int height;
	private boolean primaryDisplay;
	private boolean attachedToDesktop;
	private boolean hdrSupported;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceString() {
		return deviceString;
	}

	public void setDeviceString(String deviceString) {
		this.deviceString = deviceString;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Jackson maps the is-prefixed getters to properties named primaryDisplay, attachedToDesktop
	 * and hdrSupported.
	 */
	public boolean isPrimaryDisplay() {
		return primaryDisplay;
	}

	public void setPrimaryDisplay(boolean primaryDisplay) {
		this.primaryDisplay = primaryDisplay;
	}

	public boolean isAttachedToDesktop() {
		return attachedToDesktop;
	}

	public void setAttachedToDesktop(boolean attachedToDesktop) {
		this.attachedToDesktop = attachedToDesktop;
	}

	public boolean isHdrSupported() {
		return hdrSupported;
	}

	public void setHdrSupported(boolean hdrSupported) {
		this.hdrSupported = hdrSupported;
	}
}
