/*
 * Mutable bean for a rule that holds only a list of target setting types, null until setTargets
 * runs. Equality and hash depend on that list alone, so rules with the same targets in the same
 * order are equal, while a different order makes them differ.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.types.SettingType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A change rule: the target boolean settings take the inverse of this setting's value.
 */
public class InverseBooleanBehaviour
{
  private ImmutableList<SettingType> targets;

  public InverseBooleanBehaviour()
  {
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
    return Objects.equal(targets, ((InverseBooleanBehaviour) o).targets);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(targets);
  }
}
