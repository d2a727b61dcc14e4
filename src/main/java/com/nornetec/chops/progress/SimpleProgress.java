/*
 * Holds a fixed progress snapshot: the constructor stores all four values and the getters return
 * them unchanged, except that getRemainingBytes reports 0 whatever was passed in. ZERO and DONE
 * are shared ready-made snapshots, and toString prints the percentage, whole seconds and speed in
 * KiB.
 */
package com.nornetec.chops.progress;

import java.util.Locale;

public class SimpleProgress implements Progress {

  public static final SimpleProgress ZERO = new SimpleProgress(0, 0, 0, 0);
  public static final SimpleProgress DONE = new SimpleProgress(100, 0, 0, 0);

  private final int percentage;
  private final double secondsRemaining;
  private final double bytesPerSecond;
  private final long remainingBytes;

  public SimpleProgress(int percentage, double secondsRemaining, double bytesPerSecond, long remainingBytes) {
    this.percentage = percentage;
    this.secondsRemaining = secondsRemaining;
    this.bytesPerSecond = bytesPerSecond;
    this.remainingBytes = remainingBytes;
  }

  @Override
  public int getPercentage() {
    return percentage;
  }

  @Override
  public double getSecondsRemaining() {
    return secondsRemaining;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return bytesPerSecond;
  }

  @Override
  public long getRemainingBytes() {
    // remaining bytes are not reported
    return 0;
  }

  @Override
  public String toString() {
    // Seconds and speed are cast to int, so fractions are dropped; a speed of 5000 bytes per
    // second divides to 4.88 and prints as 4 KiB/s.
    return String.format(Locale.ROOT, "percentCompleted:%1d secondsRemaining:%2ds speed:%3dKiB/s",
            getPercentage(),
            (int) getSecondsRemaining(),
            (int) (getEstimatedBytesPerSecond() / 1024)
    );
  }

}
