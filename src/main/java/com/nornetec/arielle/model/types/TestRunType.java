/*
 * Records whether a test was chosen to run: EXPLICIT and IMPLICIT count as selected, NONE and
 * UNKNOWN do not, and only EXPLICIT counts as explicit.
 */
package com.nornetec.arielle.model.types;

public enum TestRunType {
  EXPLICIT(true), IMPLICIT(true), NONE(false), UNKNOWN(false);

  private final boolean selectedToRun;

  TestRunType(boolean selectedToRun) {
    this.selectedToRun = selectedToRun;
  }

  public boolean isSelectedToRun() {
    return this.selectedToRun;
  }

  public boolean isExplicitlySelectedToRun() {
    return this == EXPLICIT;
  }

}
