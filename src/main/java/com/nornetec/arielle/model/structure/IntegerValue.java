package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.io.IOException;

/**
 * IntegerValue describes a value of type int.
 */
public class IntegerValue extends AbstractValueSet<Integer> {
	private int min;
	private int max;

	public IntegerValue() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Creates an IntegerValue with a minimum and maximum. Value is never
	 * immutable.
	 * 
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 */
	public IntegerValue(int minValue, int maxValue) {
		this(null, false, minValue, maxValue, ImmutableList.<SelectableValue<Integer>> of());
	}

	/**
	 * Creates an IntegerValue with a given value, mutability, min and max
	 * 
	 * @param value
	 *            the value
	 * @param immutable
	 *            if the value is immutable or not
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 * @param allowedValues
	 *            the allowed values
	 */
	public IntegerValue(Integer value, boolean immutable, int minValue, int maxValue,
			ImmutableList<SelectableValue<Integer>> allowedValues) {
		this(value, null, immutable, minValue, maxValue,
				ImmutableMultimap.<String, SelectableValue<Integer>> builder().putAll("allowedValues", allowedValues).build());
	}

	/**
	 * Creates an IntegerValue with a given value, disabled value, mutability, min and max
	 * 
	 * @param value
	 *            the value
	 * @param disabledValue
	 *            the disabled value
	 * @param immutable
	 *            if the value is immutable or not
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 * @param allowedValues
	 *            a map of allowed values
	 */
	public IntegerValue(Integer value, Integer disabledValue, boolean immutable, int minValue, int maxValue,
			ImmutableMultimap<String, SelectableValue<Integer>> allowedValues) {
		super(value, disabledValue, immutable, allowedValues, "allowedValues");

		min = minValue;
		max = maxValue;
	}

	@Override
	public ValueSet copy() {
		return new IntegerValue(getValue(), disabledValue, isImmutable(), min, max, getAllAllowedValues());
	}

	@Override
	public ValueSet copyMutable() {
		return new IntegerValue(getValue(), disabledValue, false, min, max, getAllAllowedValues());
	}

	@JsonValue
	public String toEncodedValue() {
		return (getValue() + "," + isImmutable() + "," + min + "," + max);
	}

	@Override
	public Number getMinValue() {
		return min;
	}

	@Override
	public Number getMaxValue() {
		return max;
	}

	@Override
	public boolean isAllowedValue(Integer val) {
		if (!super.isAllowedValue(val)) {
			return false;
		}
		
		// When a disabled value is set, val equal to it passes without a range check.
		if(disabledValue != null && val.intValue() == disabledValue.intValue())
			return true;

		return (val >= min) && (val <= max);
	}

	/**
	 * Checks whether the given <code>val</code> is within range of the allowed
	 * values.
	 * 
	 * @param val
	 *            the value to check against this value.
	 * @return true if <code>val</code> is valid
	 */
	@Override
	@JsonIgnore
	public boolean isValid(Integer val) {
		// The superclass check runs first; the range check below adds to it and cannot widen what
		// the superclass rejects.
		if (!super.isValid(val)) {
			return false;
		}
		
		if(disabledValue != null && val.intValue() == disabledValue.intValue())
			return true;

		// Bounds are inclusive: with min 0 and max 10, both 0 and 10 are valid.
		return (val >= min) && (val <= max);
	}

	@Override
	public ValuePrototype getValuePrototype() {
		return ValuePrototype.INTEGER;
	}

	@Override
	public boolean trySetString(String value) {
		try {
			// Strict integer parsing here means "3.0" is rejected, while isValidString accepts it.
			return trySet(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public boolean isValidString(String value) {
		try {
			// Parsing goes through Double and truncates, so "3.7" is checked as 3.
			return isValid(new Double(value).intValue());
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	@JsonIgnore
	public boolean trySet(Integer value) {
		if (!isValid(value)) {
			return false;
		}

		return setValue(value);
	}

	@Override
	@JsonIgnore
	public boolean tryAdd(Integer value) {
		return false;
	}

	@Override
	public String toString() {
		return "IntegerValue [max=" + max + ", min=" + min + ", valueOrOverride()=" + getValue() + ", isImmutable()="
				+ isImmutable() + "]";
	}

	@Override
	public boolean isRanged() {
		// Both bounds must differ from the int extremes for the value to count as ranged.
		return (getMinValue().intValue() != Integer.MIN_VALUE) && (getMaxValue().intValue() != Integer.MAX_VALUE);
	}

	@Override
	protected void writeArrayField(Integer o, JsonGenerator jgen) throws IOException {
		jgen.writeNumber(o);
	}

	@Override
	protected void writeValueField(String name, Integer value, JsonGenerator jgen) throws IOException {
		jgen.writeNumberField(name, value);
	}

	@Override
	protected Integer readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException {
		return valueNode.intValue();
	}

	@Override
	protected void initWithRange(Number min, Number max) {
		// A missing bound defaults to the int extreme; a given Number is truncated with intValue.
		IntegerValue.this.min = (min == null ? Integer.MIN_VALUE : min.intValue());
		IntegerValue.this.max = (max == null ? Integer.MAX_VALUE : max.intValue());
	}

	@Override
	protected SelectableValue<Integer>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper) throws JsonProcessingException
	{
		return mapper.treeToValue(value, SelectableValue[].class);
	}

	@Override
	protected SelectableValue<Integer> createAsSelectableValue(Integer v)
	{
		return new SelectableValue<>(v, null, null);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IntegerValue)) return false;
		if (!super.equals(o)) return false;
		IntegerValue that = (IntegerValue) o;
		if(max != that.max) return false;
		return min == that.min;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// max and min are mixed in the same order that equals compares them, keeping hashCode
		// consistent with equals.
		result = 31 * result + max;
		result = 31 * result + min;
		return result;
	}
}
