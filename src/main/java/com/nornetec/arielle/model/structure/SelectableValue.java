package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Objects;

import java.io.IOException;

/**
 * One allowed value of a setting, with its label, the text the UI shows for it and whether it is
 * offered but disabled. Written as one element of an allowed-values array and read back from it.
 */
public class SelectableValue<T>
{
  private final T value;
  private final String label;
  private final String uiValue;
  private final boolean disabled;

  public SelectableValue(T value, String label, String uiValue)
  {
    // A value made this way is never disabled.
    this(value, label, uiValue, false);
  }

  @JsonCreator
  public SelectableValue(
      @JsonProperty("value") T value,
      @JsonProperty("label") String label,
      @JsonProperty("uiValue") String uiValue,
      @JsonProperty("disabled") boolean disabled)
  {
    // A missing "disabled" field reads as false, matching writeJson, which omits it when false.
    this.value = value;
    this.label = label;
    this.uiValue = uiValue;
    this.disabled = disabled;
  }

  public T getValue()
  {
    return value;
  }

  public String getLabel()
  {
    return label;
  }

  public String getUiValue()
  {
    return uiValue;
  }

  public boolean isDisabled()
  {
    return disabled;
  }

  /**
   * Writes this value as one array element; absent label and UI text are left out.
   */
  public void writeJson(JsonGenerator jgen) throws IOException
  {
    jgen.writeStartObject();
    // Always written, as null when the value is null, so the element keeps a value field.
    jgen.writeObjectField("value", value);
    if (label != null)
    {
      jgen.writeStringField("label", label);
    }
    if (uiValue != null)
    {
      jgen.writeStringField("uiValue", uiValue);
    }
    if (disabled)
    {
      jgen.writeBooleanField("disabled", true);
    }
    jgen.writeEndObject();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    SelectableValue<?> that = (SelectableValue<?>) o;
    // Equality includes the label, although toString leaves it out.
    return disabled == that.disabled
        && Objects.equal(value, that.value)
        && Objects.equal(label, that.label)
        && Objects.equal(uiValue, that.uiValue);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value, label, uiValue, disabled);
  }

  @Override
  public String toString()
  {
    return "SelectableValue{value=" + value + ", uiValue=" + uiValue + (disabled ? ", disabled" : "") + "}";
  }
}
