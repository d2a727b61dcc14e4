/*
 * Unchecked exception thrown when a TestDb lookup finds no matching item.
 */
package com.nornetec.arielle.model.testdb;

public class TestDbItemNotFoundException extends RuntimeException {
	public TestDbItemNotFoundException(String s) {
		super(s);
	}
}
