/*
 * Device categories stored in DeviceJson's type field.
 */
package com.nornetec.sereia.model;

public enum DeviceType {
	PHONE,
	TABLET,
	OTHER,
	UNKNOWN
}
