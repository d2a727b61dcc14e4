/*
 * Distribution variants: desktop, Steam and two WeGame forms.
 */
package com.nornetec.choros.model.type;

public enum ProductFlavor {
	DESKTOP,
	STEAM,
	WEGAME_EXPERIENCE,
	WEGAME_ADVANCE
}
