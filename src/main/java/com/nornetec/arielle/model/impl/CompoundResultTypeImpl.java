/*
 * Compound result keyed by a result type that serves as its own score, so getAsScore returns the
 * object itself. The result type and value live in the ScoreImpl superclass, while the residual
 * and its presence flag are fixed at construction. Sub scores can only be appended; clone builds a
 * new object with the same key, value and residual and a new list holding the same sub score
 * objects.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreImpl;
import com.nornetec.arielle.model.types.ResultType;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound result of a known result type, with an optional residual. It is its own score, and
 * sub scores can be added to it.
 */
public class CompoundResultTypeImpl extends ScoreImpl implements CompoundResult {

  /**
   * Presence is a separate flag, so a provided NaN residual and an absent one can be told apart;
   * the short constructor stores false with NaN.
   */
  private final boolean residualProvided;
  private final double residual;
  private final List<Score> subScores = new ArrayList<>();

  public CompoundResultTypeImpl(ResultType resultType, double value) {
    this(resultType, value, false, Double.NaN);
  }

  public CompoundResultTypeImpl(ResultType resultType, double value, boolean residualProvided,
                                double residual) {
    super(resultType, value);
    this.residualProvided = residualProvided;
    this.residual = residual;
  }

  public ResultType getResultType() {
    // The score key kept by the superclass is the result type.
    return getScoreKey();
  }

  public boolean isResidualProvided() {
    return residualProvided;
  }

  public double getResidual() {
    return residual;
  }

  /**
   * Appends to the very list getSubScores returns, so callers holding that list see the new score.
   */
  public void addSubScore(Score score) {
    subScores.add(score);
  }

  @Override
  public List<? extends Score> getSubScores() {
    return subScores;
  }

  @Override
  public Score getAsScore() {
    return this;
  }

  @Override
  public CompoundResultTypeImpl clone() {
    CompoundResultTypeImpl copy =
        new CompoundResultTypeImpl(getScoreKey(), getValue(), residualProvided, residual);
    // Only the list is new; the Score objects in it are shared with the original.
    copy.subScores.addAll(subScores);
    return copy;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + (residualProvided ? 1 : 0);
    long temp = Double.doubleToLongBits(residual);
    // Folds the residual's 64 bits into an int the same way Double.hashCode does, so equal bit
    // patterns hash alike.
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + subScores.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // Reached only after super.equals returned true; lists compare in order, so the same sub
    // scores added in another order make two results unequal.
    CompoundResultTypeImpl other = (CompoundResultTypeImpl) obj;
    return residualProvided == other.residualProvided
        && Double.doubleToLongBits(residual) == Double.doubleToLongBits(other.residual)
        && subScores.equals(other.subScores);
  }

  @Override
  public String toString() {
    // The residual prints as none whenever the flag is false, whatever value is stored.
    return "CompoundResultTypeImpl [resultType=" + getScoreKey() + ", value=" + getValue()
        + ", residual=" + (residualProvided ? residual : "none") + ", subScores="
        + subScores.size() + "]";
  }
}
