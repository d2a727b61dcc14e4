/*
 * Merges several progress sources into one: the percentage is their rounded mean, while remaining
 * seconds, byte rate and remaining bytes are sums.
 */
package com.nornetec.choroscli;

import com.nornetec.chops.progress.Progress;

import java.util.Collection;
import java.util.OptionalDouble;

public class CombinedProgress implements Progress {
  /**
   * Kept as given, not copied, so later changes to the collection show in every result.
   */
  private final Collection<Progress> progresses;

  public CombinedProgress(Collection<Progress> progresses) {
    this.progresses = progresses;
  }

  @Override
  public String toString() {
    return "combined progress " + getPercentage();
  }

  @Override
  public int getPercentage() {
    // An empty collection averages to 0; e.g. 33 and 34 average 33.5, which rounds to 34.
    OptionalDouble average = progresses.stream().mapToDouble(Progress::getPercentage).average();
    return Math.round((float) average.orElse(0));
  }

  @Override
  public double getSecondsRemaining() {
    return progresses.stream().mapToDouble(Progress::getSecondsRemaining).sum();
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return progresses.stream().mapToDouble(Progress::getEstimatedBytesPerSecond).sum();
  }

  @Override
  public long getRemainingBytes() {
    return progresses.stream().mapToLong(Progress::getRemainingBytes).sum();
  }
}
