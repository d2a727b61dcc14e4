/*
 * Pairs an InfoItemType with its value as a string.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.InfoItemType;

public interface InfoItem {

	InfoItemType getType();

	String getValue();
}
