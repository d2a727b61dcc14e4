/*
 * Array value of the score VM that holds a list of variables. Its own number is NaN, so arithmetic
 * on the array as a whole yields NaN. When it is passed to a function, getCallParameters flattens
 * it by concatenating each element's call parameters, recursing into nested arrays. Equality and
 * hash depend only on the element list.
 */
package com.nornetec.arielle.model.scores;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A list of values; a function call receives its elements' numbers. It has no single number of
 * its own (NaN).
 */
public class FmArrayVariable extends FmVariable {
  private final ImmutableList<? extends FmVariable> numbers;

  public FmArrayVariable(ImmutableList<? extends FmVariable> numbers) {
    super(Double.NaN);
    this.numbers = numbers;
  }

  public ImmutableList<? extends FmVariable> getNumbers() {
    return numbers;
  }

  @Override
  public ImmutableList<? extends Number> getCallParameters() {
    ImmutableList.Builder<Number> parameters = ImmutableList.builder();
    for (FmVariable number : numbers) {
      // For example, the elements 1 and [2, 3] give the parameters 1, 2, 3.
      parameters.addAll(number.getCallParameters());
    }
    return parameters.build();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return Objects.equal(numbers, ((FmArrayVariable) o).numbers);
  }

  @Override
  public int hashCode() {
    return numbers.hashCode();
  }

  @Override
  public String toString() {
    return numbers.toString();
  }
}
