/*
 * Boolean setting value built on the generic value-set machinery. Text input from "true"/"1"/"yes"
 * or "false"/"0"/"no" is mapped to a Boolean and then goes through the inherited validation and
 * setValue. Booleans have no range, so the range hook does nothing, and tryAdd always fails.
 * Allowed values are read from JSON arrays through Jackson.
 */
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
import java.util.Locale;

public class BooleanValue extends AbstractValueSet<Boolean> {

    /**
     * Null value, mutable, and no allowed choices, so any non-null Boolean is accepted until
     * readJson fills the instance.
     */
    public BooleanValue() {
        this(null, false, ImmutableList.<SelectableValue<Boolean>>of());
    }

    public BooleanValue(Boolean value, boolean immutable, ImmutableList<SelectableValue<Boolean>> allowedValues) {
        // The single list is stored under the default set name "allowedValues", which is also the
        // set in force.
        this(value, null, immutable, ImmutableMultimap.<String, SelectableValue<Boolean>>builder()
            .putAll("allowedValues", allowedValues)
            .build());
    }

    public BooleanValue(Boolean value, Boolean disabledValue, boolean immutable, ImmutableMultimap<String, SelectableValue<Boolean>> allowedValues) {
        super(value, disabledValue, immutable, allowedValues, "allowedValues");
    }

    @Override
    public ValueSet copy() {
        // Shares the allowed multimap and keeps the immutability flag. copyMutable differs only in
        // forcing the copy to be mutable.
        return new BooleanValue(getValue(), disabledValue, this.isImmutable(), getAllAllowedValues());
    }

    @Override
    public ValueSet copyMutable() {
        return new BooleanValue(getValue(), disabledValue, false, getAllAllowedValues());
    }

    @JsonValue
    public String toEncodedValue() {
        // JSON form is the value and the immutability flag joined by a comma, e.g. "true,false"
        // for a mutable true.
        return getValue() + "," + isImmutable();
    }

    @Override
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.BOOLEAN;
    }

    @Override
    public boolean trySetString(String value) {
        boolean success;
        // Locale.ROOT keeps lower-casing independent of the default locale, so "TRUE" or "Yes"
        // always map the same way. Unrecognised text fails without touching the value.
        switch (value.toLowerCase(Locale.ROOT)) {
            case "true":
            case "1":
            case "yes":
                success = trySet(true);
                break;
            case "false":
            case "0":
            case "no":
                success = trySet(false);
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    @Override
    public boolean isValidString(String value) {
        boolean isValid;
        // Uses the same mapping as trySetString but only checks the value, leaving it unchanged.
        switch (value.toLowerCase(Locale.ROOT)) {
            case "true":
            case "1":
            case "yes":
                isValid = isValid(true);
                break;
            case "false":
            case "0":
            case "no":
                isValid = isValid(false);
                break;
            default:
                isValid = false;
                break;
        }
        return isValid;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Boolean value) {
        // Null is refused here before reaching setValue, which would also reject it.
        return value == null ? false : setValue(value);
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Boolean value) {
        return false;
    }

    @Override
    protected void writeArrayField(Boolean o, JsonGenerator jgen) throws IOException {
        jgen.writeBoolean(o);
    }

    @Override
    protected void writeValueField(String name, Boolean value, JsonGenerator jgen) throws IOException {
        jgen.writeBooleanField(name, value);
    }

    @Override
    protected Boolean readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException {
        // Jackson's booleanValue gives false for a node that is not a boolean.
        return valueNode.booleanValue();
    }

    @Override
    protected void initWithRange(Number minValue, Number maxValue) {
        //NOP
    }

    @Override
    protected SelectableValue<Boolean> createAsSelectableValue(Boolean v) {
        // No UI value or extra data, so isAllowedValue compares only the raw Boolean.
        return new SelectableValue<Boolean>(v, null, null);
    }

    @Override
    protected SelectableValue<Boolean>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
            throws JsonProcessingException {
        SelectableValue<Boolean>[] allowedValueSet;

        // Jackson binds the array to SelectableValue objects, and the element type comes from the
        // JSON content.
        allowedValueSet = mapper.treeToValue(value, SelectableValue[].class);

        return allowedValueSet;
    }

}
