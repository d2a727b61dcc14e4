/*
 * Extends ScoreImpl with the pass index and an optional residual of a benchmark-level result,
 * using NaN to mark a missing residual. The status name serves as the score's name, and equality
 * adds pass index and residual to what ScoreImpl compares.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.scores.ScoreImpl;
import com.nornetec.arielle.model.types.ResultType;

/**
 * A benchmark-level result of one pass (-1 for the whole run), with an optional residual.
 */
public class BenchmarkResult extends ScoreImpl {

  private final int passIndex;
  private final double residual;

  public BenchmarkResult(int passIndex, ResultType resultType, double value, Status status) {
    this(passIndex, resultType, value, status, Double.NaN);
  }

  /**
   * @param residual NaN when there is none
   */
  public BenchmarkResult(int passIndex, ResultType resultType, double value, Status status,
                         double residual) {
    super(resultType, value, status, status.getName());
    this.passIndex = passIndex;
    this.residual = residual;
  }

  public int getPassIndex() {
    return passIndex;
  }

  public ResultType getResultType() {
    return getScoreKey();
  }

  public boolean isResidualProvided() {
    // NaN never equals itself, so the check uses isNaN rather than comparing with Double.NaN.
    return !Double.isNaN(residual);
  }

  public double getResidual() {
    return residual;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + passIndex;
    // Hashes the residual's bit pattern the way Double.hashCode does, so two NaN residuals hash
    // alike.
    long temp = Double.doubleToLongBits(residual);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // Compares bits rather than values so two missing (NaN) residuals count as equal, which == on
    // doubles would deny.
    BenchmarkResult other = (BenchmarkResult) obj;
    return passIndex == other.passIndex
        && Double.doubleToLongBits(residual) == Double.doubleToLongBits(other.residual);
  }

  @Override
  public String toString() {
    return "BenchmarkResult [passIndex=" + passIndex + ", resultType=" + getScoreKey()
        + ", value=" + getValue() + ", status=" + getStatus() + ", residual=" + residual + "]";
  }
}
