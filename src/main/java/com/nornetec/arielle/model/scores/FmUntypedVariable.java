/*
 * Local value of the score VM, named by a string. Two values are equal when the class, the number
 * (compared numerically) and the name all agree. Because getClass is compared, an
 * FmGroupedVariable never equals a plain untyped one.
 */
package com.nornetec.arielle.model.scores;

import com.google.common.base.Objects;

/**
 * A local value of the score VM, named within its context.
 */
public class FmUntypedVariable extends FmVariable {
  private final String name;

  public FmUntypedVariable(Number number, String name) {
    super(number);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FmUntypedVariable that = (FmUntypedVariable) o;
    return valueEquals(getNumber(), that.getNumber()) && Objects.equal(name, that.name);
  }

  @Override
  public int hashCode() {
    // -0.0 + 0.0 is 0.0, so the hash agrees with valueEquals, which treats 0.0 and -0.0 as equal.
    return Objects.hashCode(valueHashCode(getNumber()), name);
  }

  @Override
  public String toString() {
    return name + "=" + getNumber();
  }
}
