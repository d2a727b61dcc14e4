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
import java.util.Arrays;

/**
 * IntArrayValue describes a value of type int array.
 *
 */
public class IntArrayValue extends AbstractValueSet<Integer[]> {
	private double min;
	private double max;

	public IntArrayValue() {
		// The bounds are stored as doubles, so the int extremes widen exactly and the defaults
		// cover the full int range.
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Creates an IntArrayValue with a minimum and maximum. Value is never
	 * immutable.
	 *
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 */
	public IntArrayValue(double minValue, double maxValue) {
		this(null, false, minValue, maxValue, ImmutableList.<SelectableValue<Integer[]>> of());
	}

	/**
	 * Creates an IntArrayValue with a given value, mutability, min and max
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
	public IntArrayValue(Integer[] value, boolean immutable, double minValue, double maxValue, ImmutableList<SelectableValue<Integer[]>> allowedValues) {
		super(value, null, immutable, ImmutableMultimap.<String, SelectableValue<Integer[]>> builder().putAll("allowedValues", allowedValues).build(), "allowedValues");

		min = minValue;
		max = maxValue;
	}

	/**
	 * Creates an IntArrayValue with a given value, disabled value, mutability, min and max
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
	 *            the allowed values
	 */
	public IntArrayValue(Integer[] value, Integer[] disabledValue, boolean immutable, double minValue, double maxValue,
			ImmutableMultimap<String, SelectableValue<Integer[]>> allowedValues) {
		super(value, disabledValue, immutable, allowedValues, "allowedValues");

		min = minValue;
		max = maxValue;
	}

	@Override
	public ValueSet copy() {
		return new IntArrayValue(getValue(), disabledValue, isImmutable(), min, max, getAllAllowedValues());
	}

	@Override
	public ValueSet copyMutable() {
		return new IntArrayValue(getValue(), disabledValue, false, min, max, getAllAllowedValues());
	}

	@JsonValue
	public String toEncodedValue() {
		return (Arrays.toString(getValue()) + "," + isImmutable() + "," + min + "," + max);
	}

	@Override
	public Number getMinValue() {
		return min;
	}

	@Override
	public Number getMaxValue() {
		return max;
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
	public boolean isValid(Integer[] val) {
		if (isImmutable()) {
			return Arrays.equals(val, getValue()); // not so cheap
		}

		for (Integer v : val) {
			// Each Integer is widened to double for the comparison against the inclusive bounds; a
			// null element fails with an exception on unboxing.
			if ((v < min) || (v > max)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public ValuePrototype getValuePrototype() {
		// This reports FLOAT although the elements are integers.
		return ValuePrototype.FLOAT;
	}

	@Override
	public boolean trySetString(String value) {
		try {
			ImmutableList.Builder<Integer> values = ImmutableList.<Integer> builder();
			for(String v : value.split(","))
				values.add((int) Double.parseDouble(v));

			return trySet(values.build().toArray(new Integer[0]));
		} catch (Exception nfe) {
			return false;
		}
	}

	@Override
	public boolean isValidString(String value) {
		try {
			ImmutableList.Builder<Integer> values = ImmutableList.<Integer> builder();
			for(String v : value.split(","))
				values.add(Integer.parseInt(v));

			return isValid(values.build().toArray(new Integer[0]));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	@JsonIgnore
	public boolean trySet(Integer[] value) {
		// The short-circuit keeps setValue from running when validation fails.
		return isValid(value) && setValue(value);
	}

	@Override
	@JsonIgnore
	public boolean tryAdd(Integer[] value) {
		return false;
	}

	@Override
	public boolean isRanged() {
		// The comparison is against the int extremes, which are the default bounds.
		return (getMinValue().doubleValue() != Integer.MIN_VALUE) && (getMaxValue().doubleValue() != Integer.MAX_VALUE);
	}

	@Override
	public String toString() {
		return "IntArrayValue [max=" + max + ", min=" + min + ", valueOrOverride()=" + getValue() + ", isImmutable()="
				+ isImmutable() + "]";
	}

	@Override
	protected void writeArrayField(Integer[] o, JsonGenerator jgen) throws IOException {
		jgen.writeStartArray();
		for (Integer v : o)
			jgen.writeNumber(v);
		jgen.writeEndArray();
	}

	@Override
	protected void writeValueField(String name, Integer[] value, JsonGenerator jgen) throws IOException {
		jgen.writeArrayFieldStart(name);
		for (Integer v : value)
			jgen.writeNumber(v);
		jgen.writeEndArray();
	}

	@Override
	protected Integer[] readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException {
		return mapper.treeToValue(valueNode, Integer[].class);
	}

	@Override
	protected void initWithRange(Number min, Number max) {
		// A missing bound falls back to the int extremes; a given bound is truncated to an int
		// before being stored.
		IntArrayValue.this.min = (min == null ? Integer.MIN_VALUE : min.intValue());
		IntArrayValue.this.max = (max == null ? Integer.MAX_VALUE : max.intValue());
	}

	@Override
	protected SelectableValue<Integer[]> createAsSelectableValue(Integer[] v) {
		return new SelectableValue<>(v, null, null);
	}

	@Override
	protected SelectableValue<Integer[]>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
			throws JsonProcessingException {
		return mapper.treeToValue(value, SelectableValue[].class);
	}

}
