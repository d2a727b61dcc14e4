/*
 * Result of a DLSS check: no error, or which requirement failed.
 */
package com.nornetec.choros.model.type;

public enum DlssErrorState {

	NO_ERRORS,
	NOT_HARDWARE_COMPATIBLE,
	NOT_DRIVER_COMPATIBLE,
	NOT_DRIVER_V21_COMPATIBLE;

}
