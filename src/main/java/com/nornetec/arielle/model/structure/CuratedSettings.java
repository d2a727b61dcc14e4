package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.google.common.base.Objects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A curated set of settings for a test, read from a DLC's JSON file and handed to the UI as it
 * is; its fields are kept in their order and written back unchanged.
 */
public class CuratedSettings
{
  /**
   * A LinkedHashMap keeps the fields in JSON order. A repeated key replaces the value but keeps
   * its first position.
   */
  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getProperties()
  {
    // This is the live map, so changes through it are written back.
    return properties;
  }

  @JsonAnySetter
  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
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
    // Map equality ignores order.
    return Objects.equal(properties, ((CuratedSettings) o).properties);
  }

  @Override
  public int hashCode()
  {
    return properties.hashCode();
  }
}
