/*
 * Three states for a GPU display: OK, no display connected, or error.
 */
package com.nornetec.choros.model.type;

public enum GpuDisplayMode {

	OK,
	DISPLAY_NOT_CONNECTED,
	ERROR
}
