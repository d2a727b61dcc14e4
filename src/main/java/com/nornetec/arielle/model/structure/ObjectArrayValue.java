package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMultimap;

import java.io.IOException;

/**
 * Value set holding an array of mixed or unknown element type (an empty array or one whose first
 * element is neither text nor a number); it has no numeric range and never accepts additions.
 */
public class ObjectArrayValue extends AbstractValueSet<Object[]>
{
  public ObjectArrayValue()
  {
    // Mutable, like the other value sets, so the JSON's mutable flag decides.
    this(null, null, false, ImmutableMultimap.<String, SelectableValue<Object[]>> of(), "allowedValues");
  }

  public ObjectArrayValue(
      Object[] value, Object[] disabledValue, boolean immutable,
      ImmutableMultimap<String, SelectableValue<Object[]>> allowedValues, String allowedValueSetInForce)
  {
    super(value, disabledValue, immutable, allowedValues, allowedValueSetInForce);
  }

  @Override
  protected SelectableValue<Object[]> createAsSelectableValue(Object[] v)
  {
    // Allowed array values carry no label or UI text.
    return new SelectableValue<Object[]>(v, null, null);
  }

  @Override
  protected void initWithRange(Number minValue, Number maxValue)
  {}

  @Override
  protected Object[] readValueField(JsonNode valueNode, ObjectMapper mapper) throws JsonProcessingException
  {
    return mapper.treeToValue(valueNode, Object[].class);
  }

  @Override
  protected SelectableValue<Object[]>[] readAllowedValueArray(JsonNode value, ObjectMapper mapper)
      throws JsonProcessingException
  {
    // Uses the raw element type, so each value's element types are whatever Jackson infers from
    // the JSON.
    return mapper.treeToValue(value, SelectableValue[].class);
  }

  @Override
  protected void writeArrayField(Object[] o, JsonGenerator jgen) throws IOException
  {
    jgen.writeStartArray();
    for (Object value : o)
    {
      // Each element is written by the generator's codec, so mixed element types pass through.
      jgen.writeObject(value);
    }
    jgen.writeEndArray();
  }

  @Override
  protected void writeValueField(String field, Object[] value, JsonGenerator jgen) throws IOException
  {
    jgen.writeArrayFieldStart(field);
    for (Object v : value)
    {
      jgen.writeObject(v);
    }
    jgen.writeEndArray();
  }

  @Override
  public boolean isValidString(String value)
  {
    // value must not be null. String.split drops trailing empty parts: "a,b," gives [a, b], while
    // "" gives one empty string.
    return isValid(value.split(","));
  }

  @Override
  public ValuePrototype getValuePrototype()
  {
    return ValuePrototype.OBJECT;
  }

  @Override
  public boolean trySet(Object[] value)
  {
    // Short-circuits, so setValue runs only for a valid array.
    return isValid(value) && this.setValue(value);
  }

  @Override
  public boolean trySetString(String value)
  {
    // Comma split with no escaping, as in StringArrayValue; the elements stay strings.
    return trySet(value.split(","));
  }

  @Override
  public boolean tryAdd(Object[] value)
  {
    // Adding to an array value is not supported.
    return false;
  }

  @Override
  public ValueSet copy()
  {
    // Keeps the immutable flag, unlike copyMutable.
    return new ObjectArrayValue(getValue(), disabledValue, isImmutable(), allowedValues, allowedValueSetInForce);
  }

  @Override
  public ValueSet copyMutable()
  {
    // Always mutable, whatever this value's flag is.
    return new ObjectArrayValue(getValue(), disabledValue, false, allowedValues, allowedValueSetInForce);
  }
}
