/*
 * Mutable bean for a rule that holds a comparison value and a list of target setting types, both
 * null until their setters run. Equality and hash combine the two fields, and the value is
 * compared through its own equals. As a result, an Integer 1 and a Long 1 do not match.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.types.SettingType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A change rule: when the setting equals the value, the target settings are enabled or disabled
 * (see ChangeBehaviour enableIfEqual and disableIfEqual).
 */
public class IfEqualBehaviour
{
  private Object value;
  private ImmutableList<SettingType> targets;

  public IfEqualBehaviour()
  {
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public ImmutableList<SettingType> getTargets()
  {
    return targets;
  }

  public void setTargets(ImmutableList<SettingType> targets)
  {
    this.targets = targets;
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
    IfEqualBehaviour that = (IfEqualBehaviour) o;
    return Objects.equal(value, that.value) && Objects.equal(targets, that.targets);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value, targets);
  }
}
