package com.nornetec.arielle.model.scores;

import com.google.common.collect.ImmutableList;

/**
 * The result of a tree regex: grouped values, handed to functions as one FmGroupedVariable[].
 */
public class FmGroupedArrayVariable extends FmArrayVariable {
  private final ImmutableList<? extends FmGroupedVariable> numbersGrouped;

  public FmGroupedArrayVariable(ImmutableList<? extends FmGroupedVariable> numbersGrouped) {
    super(numbersGrouped);
    // This is the same list as the inherited numbers, kept here with its narrower element type.
    this.numbersGrouped = numbersGrouped;
  }

  public ImmutableList<? extends FmGroupedVariable> getNumbersGrouped() {
    return numbersGrouped;
  }
}
