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
 * FloatValue describes a value of type double.
 */
public class FloatValue extends AbstractValueSet<Double> {
	private double min;
	private double max;

	public FloatValue() {
		// -Double.MAX_VALUE is the most negative finite double, so by default zero and negative values
		// pass isValid.
		this(-Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * Creates a FloatValue with a minimum and maximum
	 *
	 * @param minValue
	 *            the minimum value
	 * @param maxValue
	 *            the maximum value
	 */
	public FloatValue(double minValue, double maxValue) {
		this(null, false, minValue, maxValue, ImmutableList.<SelectableValue<Double>> of());
	}

	/**
	 * Creates a FloatValue with a given value, mutability, min and max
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
	public FloatValue(Double value, boolean immutable, double minValue, double maxValue,
					  ImmutableList<SelectableValue<Double>> allowedValues) {
		this(value, null, immutable, minValue, maxValue, ImmutableMultimap.<String, SelectableValue<Double>>builder().putAll("allowedValues", allowedValues).build());
	}

	/**
	 * Creates a FloatValue with a given value, disabled value, mutability, min and max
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
	public FloatValue(Double value, Double disabledValue, boolean immutable, double minValue, double maxValue,
					  ImmutableMultimap<String, SelectableValue<Double>> allowedValues) {
		super(value, disabledValue, immutable, allowedValues, "allowedValues");

		min = minValue;
		max = maxValue;
	}

	@Override
	public ValueSet copy() {
		return new FloatValue(getValue(), disabledValue, isImmutable(), min, max, getAllAllowedValues());
	}

	@Override
	public ValueSet copyMutable() {
		return new FloatValue(getValue(), disabledValue, false, min, max, getAllAllowedValues());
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
	public boolean isValid(Double val) {
		if (isImmutable()) {
			// An immutable value accepts only an input equal to the current value; the range is
			// not consulted.
			return val.equals(getValue()); // not so cheap
		}

		// Bounds are inclusive, so for min 1.0 and max 2.0 both 1.0 and 2.0 are valid; NaN
		// compares false both ways and passes.
		return ((val < min) || (val > max)) ? false : true;
	}

	@Override
	public ValuePrototype getValuePrototype() {
		return ValuePrototype.FLOAT;
	}

	@Override
	public boolean trySetString(String value) {
		try {
			// Parsing accepts any Double.parseDouble syntax; a parse failure returns false instead
			// of throwing.
			return trySet(Double.parseDouble(value));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public boolean isValidString(String value) {
		try {
			return isValid(Double.parseDouble(value));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	@JsonIgnore
	public boolean trySet(Double value) {

		if (!isValid(value)) {
			return false;
		}

		return setValue(value);
	}

	@Override
	@JsonIgnore
	public boolean tryAdd(Double value) {
		return false;
	}

	@Override
	public boolean isRanged() {
		// The value counts as ranged only when neither bound is left at its default.
		return (getMinValue().doubleValue() != -Double.MAX_VALUE) && (getMaxValue().doubleValue() != Double.MAX_VALUE);
	}

	@Override
	public String toString() {
		return "FloatValue [max=" + max + ", min=" + min + ", valueOrOverride()=" + getValue() + ", isImmutable()="
				+ isImmutable() + "]";
	}

	@Override
	protected void writeArrayField(Double o, JsonGenerator jgen) throws IOException {
		jgen.writeNumber(o);
	}

	@Override
	protected void writeValueField(String name, Double value, JsonGenerator jgen) throws IOException {
		jgen.writeNumberField(name, value);
	}

	@Override
	protected Double readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException {
		return valueNode.doubleValue();
	}

	@Override
	protected void initWithRange(Number min, Number max) {
		FloatValue.this.min = (min == null ? -Double.MAX_VALUE : min.doubleValue());
		FloatValue.this.max = (max == null ? Double.MAX_VALUE : max.doubleValue());
	}

	@Override
	protected SelectableValue<Double> createAsSelectableValue(Double v) {
		return new SelectableValue<>(v, null, null);
	}

	@Override
	protected SelectableValue<Double>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
			throws JsonProcessingException {
		return mapper.treeToValue(value, SelectableValue[].class);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof FloatValue)) return false;
		if (!super.equals(o)) return false;

		FloatValue that = (FloatValue) o;

		// Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, unlike ==.
		if (Double.compare(that.max, max) != 0) return false;
		return Double.compare(that.min, min) == 0;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		long temp;
		// The bound bits are folded into the hash in the same order that equals checks them.
		temp = Double.doubleToLongBits(max);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
