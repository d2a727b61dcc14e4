/*
 * A setting value that holds an array of strings, built on AbstractValueSet, which calls the
 * protected hooks here to read and write JSON and to wrap values as choices. String input is split
 * on commas into an array, checked with isValid and stored through setValue. No numeric range
 * applies, and adding to the value is never accepted. Copies reuse the same allowed-values
 * multimap and the same name of the set in force.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.io.IOException;

public class StringArrayValue extends AbstractValueSet<String[]>
{
  public StringArrayValue()
  {
    // Starts with a null value, a null disabled value, the immutable flag set, no allowed values
    // and no set in force.
    this(null, null, true, ImmutableMultimap.<String, SelectableValue<String[]>> of(), null);
  }

  public StringArrayValue(
      String[] value, String[] disabledValue, boolean immutable,
      ImmutableMultimap<String, SelectableValue<String[]>> allowedValues, String allowedValueSetInForce)
  {
    super(value, disabledValue, immutable, allowedValues, allowedValueSetInForce);
  }

  @Override
  protected SelectableValue<String[]> createAsSelectableValue(String[] v)
  {
    // A choice made from an array carries only the array, with null in both other slots.
    return new SelectableValue<String[]>(v, null, null);
  }

  @Override
  protected void initWithRange(Number minValue, Number maxValue)
  {}

  @Override
  protected String[] readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException
  {
    return mapper.treeToValue(valueNode, String[].class);
  }

  @Override
  protected SelectableValue<String[]>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
      throws JsonProcessingException
  {
    // Jackson reads the elements as raw SelectableValue, so their inner type is not checked
    // against String[] here.
    return mapper.treeToValue(value, SelectableValue[].class);
  }

  @Override
  protected void writeArrayField(String[] o, JsonGenerator jgen) throws IOException
  {
    // Writes a bare array with no field name, for use inside an array that is already open.
    jgen.writeStartArray();
    for (String value : o)
    {
      jgen.writeString(value);
    }
    jgen.writeEndArray();
  }

  @Override
  protected void writeValueField(String field, String[] value, JsonGenerator jgen) throws IOException
  {
    // Opens the array under the given name, so field "value" with {"a","b"} writes
    // "value":["a","b"].
    jgen.writeArrayFieldStart(field);
    for (String v : value)
    {
      jgen.writeString(v);
    }
    jgen.writeEndArray();
  }

  @Override
  public boolean isValidString(String value)
  {
    try
    {
      final ImmutableList.Builder<String> values = ImmutableList.builder();
      // String.split drops trailing empty parts, so "a,b," becomes {"a","b"}, while "" becomes a
      // one-element array holding "".
      for (final String v : value.split(","))
      {
        values.add(v);
      }
      return isValid(values.build().toArray(new String[0]));
    }
    catch (final NumberFormatException nfe)
    {
      return false;
    }
  }

  @Override
  public ValuePrototype getValuePrototype()
  {
    return ValuePrototype.TEXT;
  }

  @Override
  public boolean trySet(String[] value)
  {
    // setValue runs only if isValid passes, and the result is false when either step fails.
    return isValid(value) && this.setValue(value);
  }

  @Override
  public boolean trySetString(String value)
  {
    // Splits on commas in the same way as isValidString, so both methods see the same array for
    // the same input.
    ImmutableList.Builder<String> values = ImmutableList.builder();
    for (final String v : value.split(","))
    {
      values.add(v);
    }
    ImmutableList<String> immutableList = values.build();
    return trySet(immutableList.toArray(new String[immutableList.size()]));
  }

  @Override
  public boolean tryAdd(String[] value)
  {
    // Adding to an array value is not supported; the call always returns false and leaves the
    // value unchanged.
    return false;
  }

  @Override
  public ValueSet copy()
  {
    // Keeps the current immutable flag, whereas copyMutable always passes false.
    return new StringArrayValue(getValue(), disabledValue, isImmutable(), allowedValues, allowedValueSetInForce);
  }

  @Override
  public ValueSet copyMutable()
  {
    return new StringArrayValue(getValue(), disabledValue, false, allowedValues, allowedValueSetInForce);
  }

}
