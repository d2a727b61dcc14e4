/*
 * Measures one interval of a byte-counting operation. It adds up bytes and derives speed from the
 * bytes seen since this sample started. It closes itself when the operation finishes, when the
 * interval outlasts a shared maximum length, or when the percentage crosses into another 20-point
 * band. A closed sample rejects further bytes, so a successor is built from it to continue the
 * running total.
 */
package com.nornetec.chops.progress;

import com.google.common.base.Preconditions;

import java.util.Locale;

public class UpdateProgressSample implements Progress {

  public static final long NANOS_IN_SEC = 1000 * 1000 * 1000;

  private final long sampleStartNanos;
  private final long expectedTotalBytes;
  private final int previousSamplePercentage;

  private long processedBytes = 0;
  private long sampleBytes;
  private double bytesPerSecond;
  private boolean ready = false;

  /**
   * Shared by every sample, so a change through setSampleMaxLengthSeconds also affects samples
   * that are already open.
   */
  private static double sampleMaxLengthSeconds = 1;

  public UpdateProgressSample(long expectedTotalBytes) {
    sampleStartNanos = System.nanoTime();
    this.expectedTotalBytes = expectedTotalBytes;
    previousSamplePercentage = 0;
  }

  public UpdateProgressSample(UpdateProgressSample previousSample) {
    super();
    sampleStartNanos = System.nanoTime();
    // Only the running total and the percentage are carried over. sampleBytes and speed start
    // again at zero, so each sample measures only its own interval.
    processedBytes = previousSample.processedBytes;
    expectedTotalBytes = previousSample.expectedTotalBytes;
    previousSamplePercentage = previousSample.getPercentage();
  }

  @Override
  public long getRemainingBytes() {
    return Math.max(0, expectedTotalBytes - processedBytes);
  }

  public void onProcessedBytes(long processedBytes) {
    Preconditions.checkState(!this.ready, "Sample is closed.");

    this.processedBytes += processedBytes;
    this.sampleBytes += processedBytes;
    double sampleDurationSeconds = getSampleDurationSeconds();
    // For the first 0.3 seconds the speed stays 0 rather than being divided by a tiny duration.
    bytesPerSecond = sampleDurationSeconds < 0.3 ? 0 : sampleBytes / sampleDurationSeconds;

    int newPercentage = getPercentage();
    // Integer division groups percentages into bands of 20. Going from 15 to 21 compares band 0
    // with band 1, so the sample closes.
    boolean sameRoughPercentage = previousSamplePercentage / 20 == newPercentage / 20;
    boolean roughPercentageChange = !sameRoughPercentage;
    boolean sampleTimeFull = sampleDurationSeconds > sampleMaxLengthSeconds;
    boolean operationComplete = getRemainingBytes() == 0;

    // Check if sample contains enough information for ease reading at UI side.
    if (operationComplete || sampleTimeFull || roughPercentageChange) {
      this.ready = true;
    }
  }

  private double getSampleDurationSeconds() {
    return (System.nanoTime() - sampleStartNanos) / (double) NANOS_IN_SEC;
  }

  public long getProcessedBytes() {
    return processedBytes;
  }

  @Override
  public double getSecondsRemaining() {
    return calculateEstimatedSecondsRemaining(getRemainingBytes(), getEstimatedBytesPerSecond());
  }

  private static boolean isBytesPerSecondEstimate(double bytesPerSecond) {
    return !java.lang.Double.isNaN(bytesPerSecond) && bytesPerSecond > 0;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return isBytesPerSecondEstimate(bytesPerSecond) ? bytesPerSecond : 0;
  }

  @Override
  public int getPercentage() {
    if (getExpectedTotalBytes() == 0) {
      return 100;
    } else {
      // The rounded share of processed bytes, for example 500 of 2000 gives 25. A zero expected
      // total counts as complete.
      return Math.round(100f * getProcessedBytes() / getExpectedTotalBytes());
    }
  }

  public long getExpectedTotalBytes() {
    return expectedTotalBytes;
  }

  public boolean isReady() {
    return ready;
  }

  public static double calculateEstimatedSecondsRemaining(double bytesRemaining, double bytesPerSecond) {
    // Returns NaN when there is no positive speed. toString then casts NaN to int, which prints 0.
    return isBytesPerSecondEstimate(bytesPerSecond) ? bytesRemaining / bytesPerSecond : Double.NaN;
  }

  public static void setSampleMaxLengthSeconds(double sampleMaxLengthSeconds) {
    UpdateProgressSample.sampleMaxLengthSeconds = sampleMaxLengthSeconds;
  }

  @Override
  public String toString() {
    return String.format(Locale.ROOT, "percentCompleted:%1d secondsRemaining:%2ds speed:%3dKiB/s",
            getPercentage(),
            (int) getSecondsRemaining(),
            (int) (getEstimatedBytesPerSecond() / 1024)
    );
  }

}
