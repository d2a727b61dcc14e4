package com.nornetec.chops.progress;

/**
 * Snapshot of an operation's progress, read by the UI and combined by the aggregate
 * implementations.
 */
public interface Progress {

  /**
   * Returns percent completed.
   *
   * @return request percent completed.
   */
  int getPercentage();

  /**
   * Returns estimated seconds remaining.
   */
  double getSecondsRemaining();

  /**
   * Returns estimated data transfer speed.
   *
   * @return estimated bytes per second.
   */
  double getEstimatedBytesPerSecond();

  /**
   * Returns total number of bytes remaining.
   *
   * @return remaining bytes.
   */
  long getRemainingBytes();

}
