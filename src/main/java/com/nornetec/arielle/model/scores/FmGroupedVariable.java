package com.nornetec.arielle.model.scores;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A local value together with the integer groups that a tree regex captured from its name, for
 * example t2_15 with t(\d+)_(\d+) gives the groups [2, 15].
 */
public class FmGroupedVariable extends FmUntypedVariable {
  final ImmutableList<Integer> groups;

  public FmGroupedVariable(Number number, String name, ImmutableList<Integer> groups) {
    super(number, name);
    this.groups = groups;
  }

  @Override
  public boolean equals(Object o) {
    // super.equals checks the exact class, so the cast is safe once it returns true.
    return super.equals(o) && Objects.equal(groups, ((FmGroupedVariable) o).groups);
  }

  @Override
  public int hashCode() {
    // Equality also covers the inherited name and number.
    return Objects.hashCode(super.hashCode(), groups);
  }

  @Override
  public String toString() {
    return getName() + groups + "=" + getNumber();
  }
}
