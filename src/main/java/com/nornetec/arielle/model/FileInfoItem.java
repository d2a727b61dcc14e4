/*
 * Exposes an item's name and its checksum as strings.
 */
package com.nornetec.arielle.model;

public interface FileInfoItem {

	String getName();

	String getChecksum();
}
