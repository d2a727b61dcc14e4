/*
 * Named global value of the score VM, keyed by its result type. Equality combines valueEquals,
 * where NaN equals NaN and 1 equals 1.0, with the type. Dependencies take no part, so equal values
 * reached through different computations compare equal.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Objects;

/**
 * A global value of the score VM, named by its result type.
 */
public class FmTypedVariable extends FmVariable {
  private final ResultType type;

  public FmTypedVariable(Number number, ResultType type) {
    super(number);
    this.type = type;
  }

  public ResultType getType() {
    return type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FmTypedVariable that = (FmTypedVariable) o;
    return valueEquals(getNumber(), that.getNumber()) && Objects.equal(type, that.type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(valueHashCode(getNumber()), type);
  }

  @Override
  public String toString() {
    return type + "=" + getNumber();
  }
}
