/*
 * A setting value that holds one string, built on AbstractValueSet. Allowed choices are stored in
 * a multimap keyed by group. The list constructor files them all under "allowedValues" and makes
 * that group the one in force. Jackson writes the whole object as the single encoded string from
 * toEncodedValue. Copies carry over every group of allowed values.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.io.IOException;

public class TextValue extends AbstractValueSet<String>
{
  public TextValue()
  {
    // Starts with a null value, a mutable flag and an empty list of choices.
    this(null, false, ImmutableList.<SelectableValue<String>> of());
  }

  public TextValue(String value, boolean immutable, ImmutableList<SelectableValue<String>> allowedValues)
  {
    // For example, the choices "low" and "high" end up as two entries under the key
    // "allowedValues", and that key is passed as the group in force.
    this(value, null, immutable, ImmutableMultimap.<String, SelectableValue<String>> builder()
        .putAll("allowedValues", allowedValues)
        .build(),
        "allowedValues");
  }

  public TextValue(
      String value, String disabledValue, boolean immutable,
      ImmutableMultimap<String, SelectableValue<String>> allowedValues, String group)
  {
    super(value, disabledValue, immutable, allowedValues, group);
  }

  @Override
  public ValueSet copy()
  {
    return new TextValue(getValue(), disabledValue, isImmutable(), getAllAllowedValues(), allowedValueSetInForce);
  }

  @Override
  public ValueSet copyMutable()
  {
    return new TextValue(getValue(), disabledValue, false, getAllAllowedValues(), allowedValueSetInForce);
  }

  @JsonValue
  public String toEncodedValue()
  {
    // Commas inside the value are escaped so that the value can be told apart from the flag that
    // follows it. Value "a,b" with immutable true encodes as a\,b,true, and a null value becomes
    // ",false".
    String value = getValue();
    if (value != null)
    {
      value = value.replace(",", "\\,");
    }
    return Joiner.on(",").useForNull("").join(value, isImmutable());
  }

  @Override
  public ValuePrototype getValuePrototype()
  {
    return ValuePrototype.TEXT;
  }

  @Override
  public boolean trySetString(String object)
  {
    return trySet(object);
  }

  @Override
  public boolean isValidString(String value)
  {
    return isValid(value);
  }

  @Override
  @JsonIgnore
  public boolean trySet(String value)
  {
    // Null is rejected before setValue runs. Any other string depends only on setValue's result.
    return value != null && setValue(value);
  }

  @Override
  @JsonIgnore
  public boolean tryAdd(String value)
  {
    // Adding is not supported; the call always returns false.
    return false;
  }

  @Override
  protected SelectableValue<String> createAsSelectableValue(String v)
  {
    // A text choice uses the string both as its value and as its label.
    return new SelectableValue<String>(v, v, null);
  }

  @Override
  protected void writeArrayField(String o, JsonGenerator jgen) throws IOException
  {
    jgen.writeString(o);
  }

  @Override
  protected void writeValueField(String field, String value, JsonGenerator jgen) throws IOException
  {
    jgen.writeStringField(field, value);
  }

  @Override
  protected String readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException
  {
    // Jackson's textValue returns null for a node that is not textual, so such input yields a null
    // value.
    return valueNode.textValue();
  }

  @Override
  protected void initWithRange(Number minValue, Number maxValue)
  {

  }

  @Override
  protected SelectableValue<String>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
      throws JsonProcessingException
  {
    return mapper.treeToValue(value, SelectableValue[].class);
  }

}
