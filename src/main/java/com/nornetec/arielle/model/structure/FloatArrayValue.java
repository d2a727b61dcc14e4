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
 * FloatArrayValue describes a value of type double array.
 */
public class FloatArrayValue extends AbstractValueSet<Double[]> {
	private double min;
	private double max;

	public FloatArrayValue() {
		// -Double.MAX_VALUE is the most negative finite double, so the default range accepts zero
		// and negative elements.
		this(-Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * Creates a FloatArrayValue with a minimum and maximum
	 *
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 */
	public FloatArrayValue(double minValue, double maxValue) {
		this(null, false, minValue, maxValue, ImmutableList.<SelectableValue<Double[]>> of());
	}

	/**
	 * Creates a FloatArrayValue with a given value, mutability, min and max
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
	public FloatArrayValue(Double[] value, boolean immutable, double minValue, double maxValue, ImmutableList<SelectableValue<Double[]>> allowedValues) {
		super(value, null, immutable, ImmutableMultimap.<String, SelectableValue<Double[]>> builder().putAll("allowedValues", allowedValues).build(), "allowedValues");

		min = minValue;
		max = maxValue;
	}

	/**
	 * Creates a FloatArrayValue with a given value, disabled value, mutability, min and max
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
	public FloatArrayValue(Double[] value, Double[] disabledValue, boolean immutable, double minValue, double maxValue,
			ImmutableMultimap<String, SelectableValue<Double[]>> allowedValues) {
		super(value, disabledValue, immutable, allowedValues, "allowedValues");

		min = minValue;
		max = maxValue;
	}

	@Override
	public ValueSet copy() {
		return new FloatArrayValue(getValue(), disabledValue, isImmutable(), min, max, getAllAllowedValues());
	}

	@Override
	public ValueSet copyMutable() {
		return new FloatArrayValue(getValue(), disabledValue, false, min, max, getAllAllowedValues());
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
	public boolean isValid(Double[] val) {
		// An immutable value accepts only an array equal element by element to the current one,
		// regardless of min and max.
		if (isImmutable()) {
			return Arrays.equals(val, getValue()); // not so cheap
		}

		// Every element must lie within [min, max] inclusive; an empty array passes, and a null
		// element fails with an exception on unboxing.
		for (Double v : val) {
			if ((v < min) || (v > max)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public ValuePrototype getValuePrototype() {
		return ValuePrototype.FLOAT;
	}

	@Override
	public boolean trySetString(String value) {
		try {
			ImmutableList.Builder<Double> values = ImmutableList.<Double> builder();
			// Input is a comma-separated list such as "1.5,2,3"; any unparsable element makes the
			// whole string invalid and nothing is set.
			for(String v : value.split(","))
				values.add(Double.parseDouble(v));

			return trySet(values.build().toArray(new Double[0]));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public boolean isValidString(String value) {
		try {
			ImmutableList.Builder<Double> values = ImmutableList.<Double> builder();
			for(String v : value.split(","))
				values.add(Double.parseDouble(v));

			return isValid(values.build().toArray(new Double[0]));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	@JsonIgnore
	public boolean trySet(Double[] value) {

		if (!isValid(value)) {
			return false;
		}

		return setValue(value);
	}

	@Override
	@JsonIgnore
	public boolean tryAdd(Double[] value) {
		return false;
	}

	@Override
	public boolean isRanged() {
		// A range counts only when both bounds differ from the defaults, so setting just one bound
		// still reports as not ranged.
		return (getMinValue().doubleValue() != -Double.MAX_VALUE) && (getMaxValue().doubleValue() != Double.MAX_VALUE);
	}

	@Override
	public String toString() {
		return "FloatValue [max=" + max + ", min=" + min + ", valueOrOverride()=" + getValue() + ", isImmutable()="
				+ isImmutable() + "]";
	}

	@Override
	protected void writeArrayField(Double[] o, JsonGenerator jgen) throws IOException {
		jgen.writeStartArray();

		for (Double v : o)
			jgen.writeNumber(v);

		jgen.writeEndArray();
	}

	@Override
	protected void writeValueField(String name, Double[] value, JsonGenerator jgen) throws IOException {
		jgen.writeArrayFieldStart(name);
		for (Double v : value)
			jgen.writeNumber(v);
		jgen.writeEndArray();
	}

	@Override
	protected Double[] readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException {
		return mapper.treeToValue(valueNode, Double[].class);
	}

	@Override
	protected void initWithRange(Number min, Number max) {
		// A missing bound falls back to the same defaults the no-argument constructor uses, which
		// keeps isRanged consistent.
		FloatArrayValue.this.min = (min == null ? -Double.MAX_VALUE : min.doubleValue());
		FloatArrayValue.this.max = (max == null ? Double.MAX_VALUE : max.doubleValue());
	}

	@Override
	protected SelectableValue<Double[]> createAsSelectableValue(Double[] v) {
		return new SelectableValue<>(v, null, null);
	}

	@Override
	protected SelectableValue<Double[]>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
			throws JsonProcessingException {
		return mapper.treeToValue(value, SelectableValue[].class);
	}
}
