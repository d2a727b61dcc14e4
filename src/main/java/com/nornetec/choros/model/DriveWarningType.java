/*
 * Kinds of drive warning; DriveInfo.getWarnings produces NOT_ENOUGH_SPACE from this set.
 */
package com.nornetec.choros.model;

public enum DriveWarningType {
	SYSTEM_DRIVE,
	APPLICATION_INSTALLATION_DRIVE,
	NOT_ENOUGH_SPACE,
	EXTERNAL_DRIVE,
	NOT_EXTERNAL_DRIVE;
}
