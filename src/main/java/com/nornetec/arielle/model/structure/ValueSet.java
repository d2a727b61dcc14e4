/*
 * The contract for a typed setting value: checking typed or string input, an immutability flag,
 * set and add attempts that return whether they succeeded, copies with or without mutability,
 * allowed choices, an optional numeric range, and JSON output under a field name.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

public interface ValueSet<T>
{
  @JsonIgnore
  public boolean isValid();

  @JsonIgnore
  boolean isValid(T value);

  @JsonIgnore
  public boolean isValidString(String value);

  @JsonIgnore
  public ValuePrototype getValuePrototype();

  boolean isImmutable();

  boolean setImmutable(boolean immutable);

  boolean trySet(T value);

  boolean trySetString(String value);

  boolean tryAdd(T valueToAdd);

  /**
   * Returns Object rather than T, so callers must cast the result.
   */
  public Object getValue();

  public ValueSet copy();

  /**
   * The implementations here build the copy with the immutable flag set to false.
   */
  public ValueSet copyMutable();

  ImmutableList<SelectableValue<T>> getAllowedValues();

  public boolean isRanged();

  public Number getMinValue();

  public Number getMaxValue();

  void writeJson(String field, JsonGenerator jgen) throws IOException;

}
