package com.nornetec.arielle.model.scores;

/**
 * An intermediate value without a name: literals, operator and function results. Equal numbers
 * make equal temporaries.
 */
public class FmTemporaryVariable extends FmVariable {
  /**
   * Shared instance. Equality ignores dependencies, so any temporary 0, 0.0 or -0.0 equals it.
   */
  public static final FmTemporaryVariable ZERO = new FmTemporaryVariable(0);

  public FmTemporaryVariable(Number number) {
    super(number);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Compared numerically: 2 and 2.0 are equal temporaries.
    return valueEquals(getNumber(), ((FmTemporaryVariable) o).getNumber());
  }

  @Override
  public int hashCode() {
    return valueHashCode(getNumber());
  }
}
