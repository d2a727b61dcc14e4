/*
 * Base for typed setting values that hold a current value, an optional disabled value, an
 * immutability flag and named sets of allowed values. One set name is in force at a time.
 * Validation checks a candidate against that set, and setValue applies a value only after that
 * check. JSON output is written by writeJson. Input is handled by constructValueSetFrom:
 * getAbstractValueSet picks a subclass from the JSON type of the value node, then readJson fills
 * it from the remaining fields. Subclasses supply value conversion, allowed-array parsing and
 * range handling through the abstract hooks.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps each allowed-set name to its choices, and allowedValueSetInForce selects which set
 * getAllowedValues and validation use.
 */
public abstract class AbstractValueSet<T> implements ValueSet<T> {

    protected T value;
    protected T disabledValue;

    private boolean immutable;
    protected String allowedValueSetInForce;
    protected ImmutableMultimap<String, SelectableValue<T>> allowedValues;

    /**
     * Wraps a raw value so isAllowedValue can compare it with the stored choices.
     */
    protected abstract SelectableValue<T> createAsSelectableValue(final T value);

    public AbstractValueSet(T value, T disabledValue, boolean immutable, ImmutableMultimap<String, SelectableValue<T>> allowedValues, String allowedValueSetInForce) {
        this.value = value;
        this.disabledValue = disabledValue;
        this.immutable = immutable;
        this.allowedValues = allowedValues;
        this.allowedValueSetInForce = allowedValueSetInForce;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    @JsonIgnore
    public final boolean isValid() {
        return isValid(getValue());
    }

    @Override
    public ImmutableList<SelectableValue<T>> getAllowedValues() {
        // A name with no entries gives an empty list, which isAllowedValue treats as allowing
        // every value.
        return ImmutableList.copyOf(allowedValues.get(allowedValueSetInForce));
    }

    public ImmutableMultimap<String,SelectableValue<T>> getAllAllowedValues() {
        return allowedValues;
    }

    /**
     * Matches when the wrapped candidate equals either a choice's value or its UI value. For
     * example, a choice with value 1 and UI value "High" accepts both 1 and "High".
     */
    public boolean isAllowedValue(T v) {
        ImmutableList<SelectableValue<T>> allowedValues = getAllowedValues();
        if (allowedValues.size() == 0) {
            return true;
        } else {
            SelectableValue<T> asUi = createAsSelectableValue(v);
            for (SelectableValue<T> allowedValue : allowedValues) {
                if (allowedValue.getValue().equals(asUi.getValue())
                        || (allowedValue.getUiValue() != null && allowedValue.getUiValue().equals(asUi.getValue()))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    @JsonIgnore
    public boolean isValid(T v) {
        // Null is never valid, whatever the allowed set holds.
        if (v == null) {
            return false;
        }

        boolean isValid;
        boolean vIsAllowed = isAllowedValue(v);
        // The current value passes if it is allowed. Any other value passes only if the set is
        // mutable and the value is allowed.
        if (v.equals(getValue()) && vIsAllowed) {
            isValid = true;
        } else {
            if (isImmutable()) {
                isValid = false;
            } else {
                if (vIsAllowed) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    @Override
    public boolean setImmutable(boolean immutable) {
        // OR-ing means the flag can be turned on but never turned off: setImmutable(false) on an
        // immutable set still returns true.
        this.immutable |= immutable;
        return this.immutable;
    }

    protected boolean setValue(T value) {
        boolean success;
        // An immutable set rejects every change, including a value that would otherwise be valid.
        if (immutable || !isValid(value)) {
            success = false; // Nothing has happened
        } else {
            this.value = value;
            success = true; // Something has happened
        }
        return success;
    }

    @Override
    public boolean isImmutable() {
        return immutable;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+" [value=" + value + ", immutable=" + immutable + "]";
    }

    @Override
    public boolean isRanged(){
        return false;
    }

    @Override
    public Number getMaxValue() {
        return null;
    }

    @Override
    public Number getMinValue() {
        return null;
    }

    @Override
    public void writeJson(String name, JsonGenerator jgen) throws IOException {
        writeValueField(name, value, jgen);
        if (disabledValue != null) {
            writeValueField("disabledValue", disabledValue, jgen);
        }

        List<String> allowedSetNames = Lists.newArrayList(allowedValues.keySet());
        Collections.sort(allowedSetNames, String.CASE_INSENSITIVE_ORDER);
        for (String allowedSetName : allowedSetNames) {
            ImmutableCollection<SelectableValue<T>> allowedSet = allowedValues.get(allowedSetName);
            if (allowedSet.size() > 0) {
                jgen.writeArrayFieldStart(allowedSetName);
                for (SelectableValue<T> o : allowedSet) {
                    o.writeJson(jgen);
                }
                jgen.writeEndArray();
            }
        }

        // valueSetName is written only when the set in force is not the default name
        // "allowedValues".
        if (!"allowedValues".equals(allowedValueSetInForce)) {
            jgen.writeStringField("valueSetName", allowedValueSetInForce);
        }

        // min and max appear only for ranged subclasses. The base class reports no range, so
        // nothing is written for it.
        if (isRanged()) {
           writeNumberField(jgen, "min", getMinValue());
           writeNumberField(jgen, "max", getMaxValue());
        }
        // Only the mutable state is marked. When the field is absent, the set is immutable, which
        // matches readJson's default of mutable = false.
        if (!isImmutable()) {
            jgen.writeBooleanField("mutable", true);
        }
    }

    /**
     * Reads the setting's other fields. Only the allowedValues array is gathered into the
     * multimap, and display keys such as onChange, group, hidden and index are skipped. The value
     * node itself is read last, after the allowed sets and flags are in place.
     */
    public void readJson(Iterator<Map.Entry<String, JsonNode>> fields, ObjectMapper mapper, JsonNode valueNode)
            throws JsonProcessingException {

        ImmutableMultimap.Builder<String, SelectableValue<T>> allowedValueSets = ImmutableMultimap.builder();

        Number maxValue = null;
        Number minValue = null;
        boolean mutable = false;
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            String key = entry.getKey();
            JsonNode value = entry.getValue();
            switch (key) {
                case "min":
                    minValue = value.numberValue();
                    break;
                case "max":
                    maxValue = value.numberValue();
                    break;
                case "onChange":
                    break;
                case "disabledValue":
                    disabledValue = readValueField(value, mapper);
                    break;
                case "group":
                    break;
                case "hidden":
                    break;
                case "index":
                    break;
                case "mutable":
                    mutable = value.booleanValue();
                    break;
                case "allowedValues":
                    allowedValueSets.putAll(key, readAllowedValueArray(value, mapper));
                    break;
                default:
                    break;
            }
        }

        // Only subclasses that take a range act on the bounds. Either bound may be null when only
        // one was given.
        if(minValue != null || maxValue != null) {
            initWithRange(minValue, maxValue);
        }

        // Because setImmutable only ORs, a set made immutable before this call stays immutable
        // even if "mutable": true was read.
        this.setImmutable(!mutable);
        // This replaces any allowed sets the instance had, and it does not change the set name in
        // force.
        this.allowedValues = allowedValueSets.build();
        this.value = readValueField(valueNode, mapper);
    }

    protected abstract SelectableValue<T>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
            throws JsonProcessingException;

    protected abstract void initWithRange(Number minValue, Number maxValue);

    protected abstract T readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException;

    private void writeNumberField(JsonGenerator jgen, String field, Number number) throws IOException {
        // write as int if decimal is zero
        if (number.intValue() == number.doubleValue()) {
            jgen.writeNumberField(field, number.intValue());
        } else {
            jgen.writeNumberField(field, number.doubleValue());
        }
    }

    protected abstract void writeArrayField(T o, JsonGenerator jgen) throws IOException;

    protected abstract void writeValueField(String name, T value, JsonGenerator jgen) throws IOException;

    /**
     * A value node of an unrecognised JSON type, such as an object or null, yields no subclass and
     * is rejected with IllegalArgumentException.
     */
    public static AbstractValueSet constructValueSetFrom(Iterator<Map.Entry<String, JsonNode>> fields,
                                                         ObjectMapper mapper, JsonNode valueNode) throws JsonProcessingException {

        AbstractValueSet valueSet = null;
        valueSet = getAbstractValueSet(valueNode);

        if (valueSet == null) {
            throw new IllegalArgumentException("could not decipher value set for the setting node");
        }

        valueSet.readJson(fields, mapper, valueNode);
        return valueSet;
    }

    /**
     * Picks the subclass from the JSON kind: text, integral, floating-point or boolean scalars, or
     * an array typed by its first element. Returns null for any other node.
     */
    public static AbstractValueSet getAbstractValueSet(JsonNode valueNode) {
        AbstractValueSet valueSet = null;

        if(valueNode.isTextual()) {
            valueSet = new TextValue();
        } else if(valueNode.isIntegralNumber()) {
            valueSet = new IntegerValue();
        } else if (valueNode.isFloatingPointNumber()) {
            valueSet = new FloatValue();
        } else if (valueNode.isBoolean()) {
            valueSet = new BooleanValue();
        } else if (valueNode.isArray()) {

            Iterator<JsonNode> elements = valueNode.elements();
            if(elements.hasNext()) {
                JsonNode n = elements.next();
                // Only the first element is checked. An integral first element too big for int (a
                // long) fails isInt and falls through to ObjectArrayValue.
                if(n.isTextual()) {
                    return new StringArrayValue();
                } else if(n.isFloatingPointNumber()) {
                    return new FloatArrayValue();
                } else if(n.isInt()) {
                    return new IntArrayValue();
                } else {
                    return new ObjectArrayValue();
                }

            } else {
                // Lets make a generic default assumption
                return new ObjectArrayValue();
            }
        }
        return valueSet;
    }

    /**
     * Equality and hashCode use only the allowed sets, the value and the immutability flag; the
     * disabled value and the set name in force do not take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractValueSet)) return false;

        AbstractValueSet<?> that = (AbstractValueSet<?>) o;

        if (immutable != that.immutable) return false;
        if (allowedValues != null ? !allowedValues.equals(that.allowedValues) : that.allowedValues != null)
            return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        int result = allowedValues != null ? allowedValues.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (immutable ? 1 : 0);
        return result;
    }
}
