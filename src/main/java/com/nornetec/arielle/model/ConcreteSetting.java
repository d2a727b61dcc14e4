/*
 * Holds one typed setting value with optional units and an optional raw name, and converts that
 * value when asked. The float, double, int, long and boolean getters all parse the text from
 * getStringValue, which turns arrays and lists into comma-joined text or JSON. The two array
 * getters read the raw value directly. Equality depends on type and raw name only, and deepEquals
 * adds a comparison of the string forms.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConcreteSetting implements Setting {

	/**
	 * With these defaults, a no-arg instance reports type UNKNOWN and an empty string for both
	 * value and units.
	 */
	private SettingType type = SettingType.UNKNOWN;
	private Object value = "";
	private String units = "";
	/**
	 * While this is null, getRawName falls back to the type's name.
	 */
	private String rawName = null;

	public ConcreteSetting() {
		super();
	}

	public ConcreteSetting(SettingType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public ConcreteSetting(SettingType type, Object value, UnitType unitType) {
		this.type = type;
		this.value = value;
		// unitType must be non-null, because its name field is read.
		units = unitType.name;
	}

	public ConcreteSetting(SettingType type, Object value, String unitType) {
		this.type = type;
		this.value = value;
		units = unitType;
	}

	/**
	 * Stores the pair as Integer[]{width, height}, so for 1920 and 1080 getStringValue gives
	 * "1920,1080" and getIntegerArrayValue returns both numbers.
	 */
	public ConcreteSetting(SettingType type, int width, int height) {
		this(type, new Integer[]{width, height});
	}

	@Override
	public SettingType getType() {
		return type;
	}

	public void setType(SettingType type) {
		this.type = type;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		// A null value is rejected here with a NullPointerException, though the constructors
		// accept any value.
		Preconditions.checkNotNull(value);
		this.value = value;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	@Override
	public String getRawName() {
		if (rawName != null) {
			return rawName;
		} else {
			return type.getName();
		}
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}

	/**
	 * A Map array, or an array or list whose first element is a Map, becomes JSON; only that first
	 * element is checked. Other arrays and lists are comma-joined, so [1, 2, 3] gives "1,2,3". A
	 * null value gives "".
	 */
	@Override
	public String getStringValue() {
		final Object value = getValue();
		if (value instanceof Map<?, ?>[]) {
			return JsonUtil.serialize(value);
		} else if (value instanceof Object[]) {
			final Object[] array= (Object[]) value;
			if (array.length > 0 && array[0] instanceof Map) {
				return JsonUtil.serialize(value);
			} else {
				return Joiner.on(",").join(array);
			}

		} else if (value instanceof List<?>) {
			@SuppressWarnings("unchecked")
			final List<Object> array = (List<Object>) value;
			if (array.size() > 0 && array.get(0) instanceof Map) {
				return JsonUtil.serialize(value);
			} else {
				return Joiner.on(",").join(array);
			}
		} else if (value != null) {
			return String.valueOf(value);
		} else {
			return "";
		}
	}

	/**
	 * Arrays are returned as they are and lists as a new array. Strings are split on commas, so
	 * "a,b" yields {"a","b"}. Any other value yields an empty array.
	 */
	@JsonIgnore
	@Override
	public Object[] getArrayValue() {
		final Object value = getValue();
		if (value instanceof Object[]) {
			return (Object[]) value;
		} else if (value instanceof List<?>) {
			return ((List<?>) value).toArray();
		} else if (value instanceof String) {
			return ((String) value).split(",");
		} else {
			return new Object[0];
		}
	}

	/**
	 * Array elements are cast to Integer. Strings are split on commas and each part is trimmed
	 * before parsing, so "1, 2" gives {1, 2}. An ArrayList is copied into a new Integer array, and
	 * anything else gives an empty array.
	 */
	@JsonIgnore
	@Override
	public Integer[] getIntegerArrayValue() {
		final Object value = getValue();
		if (value instanceof Object[]) {
			Object[] objArr = (Object[]) value;
			Integer[] intArr = new Integer[objArr.length];
			for (int i = 0; i < objArr.length; i++) {
				intArr[i] = (Integer) objArr[i];
			}
			return intArr;
		} else if (value instanceof String) {
			String[] split = ((String) value).split(",");
			Integer[] intArr = new Integer[split.length];
			for (int i = 0; i < split.length; i++) {
				intArr[i] = Integer.parseInt(split[i].trim());
			}
			return intArr;
		} else if (value instanceof ArrayList) {
			ArrayList<?> arrList = (ArrayList<?>) value;
			Integer[] intArr = new Integer[arrList.size()];
			arrList.toArray(intArr);
			return intArr;
		} else {
			return new Integer[0];
		}
	}

	/**
	 * Parses the string form, and an empty string gives 0. A comma-joined array such as "1,2" is
	 * not a number and throws NumberFormatException, as in the int, long and double getters.
	 */
	@JsonIgnore
	@Override
	public float getFloatValue() {
		final String stringValue = getStringValue();
		if (StringUtils.isNotEmpty(stringValue)) {
			return Float.parseFloat(stringValue);
		} else {
			return 0;
		}
	}

	@JsonIgnore
	@Override
	public double getDoubleValue() {
		final String stringValue = getStringValue();
		if (StringUtils.isNotEmpty(stringValue)) {
			return Double.parseDouble(getStringValue());
		} else {
			return 0;
		}
	}

	@JsonIgnore
	@Override
	public int getIntValue() {
		final String stringValue = getStringValue();
		if (StringUtils.isNotEmpty(stringValue)) {
			return Integer.parseInt(getStringValue());
		} else {
			return 0;
		}
	}

	@JsonIgnore
	@Override
	public long getLongValue() {
		final String stringValue = getStringValue();
		if (StringUtils.isNotEmpty(stringValue)) {
			return Long.parseLong(getStringValue());
		} else {
			return 0;
		}
	}

	/**
	 * Boolean.parseBoolean accepts only "true" in any case, so any other non-empty text yields
	 * false, as does an empty string.
	 */
	@JsonIgnore
	@Override
	public boolean getBooleanValue() {
		final String stringValue = getStringValue();
		if (StringUtils.isNotEmpty(stringValue)) {
			return Boolean.parseBoolean(getStringValue());
		} else {
			return false;
		}
	}

	public static ConcreteSetting of(SettingType type, Object value) {
		return new ConcreteSetting(type, value);
	}

	/**
	 * Hashes only the type, or the raw name when the type is null, which stays consistent with
	 * equals ignoring value and units.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? rawName.hashCode() : type.hashCode());
		return result;
	}

	/**
	 * Two settings with the same type are equal even if their values differ. Raw names are
	 * compared only when both are set, so a null raw name matches any.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConcreteSetting other = (ConcreteSetting) obj;
		if (type != other.type)
			return false;
		if (rawName != null && other.rawName != null && !rawName.equals(other.rawName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ConcreteSetting [type=" + type + ", value=" + value + ", " + "units=" + units + "]";
	}

	/*
	 * Compare both object and string values for equality
	 */
	public boolean deepEquals(ConcreteSetting setting) {
		// Compares string forms rather than objects, so Integer[]{1, 2} and the string "1,2" under
		// the same type and raw name count as deep-equal.
		if (equals(setting)) {
			final String value = getStringValue();
			final String value2 = setting.getStringValue();
			if (value.equals(value2)) {
				return true;
			}
		}
		return false;
	}
}
