/*
 * Combines several progresses into one. The percentage is averaged with each part weighted by its
 * remaining bytes, speeds and remaining bytes are summed, and the seconds remaining is the largest
 * value among the parts.
 */
package com.nornetec.chops.progress;

import com.google.common.collect.ImmutableCollection;

public class WeightedAverageProgress implements Progress {

  private final ImmutableCollection<Progress> progressCollection;

  public WeightedAverageProgress(ImmutableCollection<Progress> progressCollection) {
    this.progressCollection = progressCollection;
  }

  @Override
  public String toString() {
    return "combined progress " + getPercentage() + "% bps: " + getEstimatedBytesPerSecond() + " secs: " +
        getSecondsRemaining();
  }

  @Override
  public int getPercentage() {
    double sum = 0;
    double weightSum = 0;
    for (Progress p : progressCollection) {
      weightSum += p.getRemainingBytes();
    }
    for (Progress p : progressCollection) {
      double w;
      // Parts with more bytes left count more: 300 remaining at 40% and 100 remaining at 80% give
      // weights 0.75 and 0.25, so the result is 50%. When nothing remains, every part counts
      // equally. An empty collection yields 0.
      if (weightSum > 0) {
        w = p.getRemainingBytes() / weightSum;
      } else {
        w = 1.0 / progressCollection.size();
      }
      sum += p.getPercentage() * w;
    }

    return (int) Math.round(sum);
  }

  @Override
  public double getSecondsRemaining() {
    double max = 0;
    for (Progress progress : progressCollection) {
      double p = progress.getSecondsRemaining();
      // NaN never compares greater, so parts without an estimate are skipped. The result is 0 if
      // no part has a positive estimate.
      if (p > max) {
        max = p;
      }
    }
    return max;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    double sum = 0;
    for (Progress progress : progressCollection) {
      double p = progress.getEstimatedBytesPerSecond();
      sum += p;
    }
    return sum;
  }

  @Override
  public long getRemainingBytes() {
    long sum = 0;
    for (Progress progress : progressCollection) {
      long p = progress.getRemainingBytes();
      sum += p;
    }
    return sum;
  }

}
