/*
 * Contract for supplying raw bytes and an image path.
 */
package com.nornetec.sereia.service;

public interface DataProvider {
	public byte[] getData();

	String getImagePath();
}
