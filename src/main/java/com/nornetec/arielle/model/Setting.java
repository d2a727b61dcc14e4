/*
 * Read-only view of a setting: its type, raw name and value, plus conversions to text, numbers,
 * booleans and arrays.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.SettingType;

public interface Setting {
	
	SettingType getType();

	Object getValue();

	String getRawName();

	String getStringValue();

	float getFloatValue();

	double getDoubleValue();

	int getIntValue();

	long getLongValue();

	boolean getBooleanValue();

	Object[] getArrayValue();

	Integer[] getIntegerArrayValue();
}
