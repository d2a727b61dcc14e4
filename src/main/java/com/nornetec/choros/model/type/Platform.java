/*
 * Platforms the program distinguishes: WINDOWS and ARM.
 */
package com.nornetec.choros.model.type;

public enum Platform {

	WINDOWS,
	ARM
}
