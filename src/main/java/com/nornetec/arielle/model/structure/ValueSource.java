/*
 * An abstract value source that Jackson builds from JSON. The "type" property picks the subclass:
 * "if", "gt", "v" or "env". Subclasses compute valueFor from a default value and a map from
 * setting types to their string values.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(value = IfValueSource.class, name = "if"),
  @JsonSubTypes.Type(value = GreaterThanValueSource.class, name = "gt"),
  @JsonSubTypes.Type(value = ConstantValueSource.class, name = "v"),
  @JsonSubTypes.Type(value = EnvironmentValueSource.class, name = "env")
})
public abstract class ValueSource
{

  @JsonIgnore
  public abstract Object valueFor(Object defaultValue, final Map<SettingType, String> env);

  // Converts the value to the numeric kind of typeToMatch. If typeToMatch is 5 and the value is
  // "7", the result is Integer 7. If typeToMatch is 2.5 and the value is "3", the result is Double
  // 3.0. Integer is checked first because it is also a Number. A non-numeric string throws
  // NumberFormatException, and non-numeric targets get the value unchanged.
  protected Object convertType(Object typeToMatch, Object value)
  {
    if (typeToMatch instanceof Integer)
    {
      if (!(value instanceof Integer))
      {
        return Integer.parseInt(value.toString());
      }
    }
    else if (typeToMatch instanceof Number)
    {
      if (!(value instanceof Number))
      {
        return Double.parseDouble(value.toString());
      }
    }
    return value;
  }

  abstract public SettingType getComparisonValueFromEnv();

  public Object valueOrOverride(Object defaultValue, final Map<SettingType, String> env)
  {
    final SettingType envType = getComparisonValueFromEnv();
    // Without a comparison type the default is returned. Otherwise the map entry is returned,
    // which is null when that type has no entry.
    if (envType == null)
    {
      return defaultValue;
    }
    return env.get(envType);
  }
}
