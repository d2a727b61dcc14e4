package com.nornetec.chops.progress;

/**
 * Tracks progress for two processes. Uses weighted average to calculate progress percentage.
 */
public class CombinedProgress implements Progress {

  private final Progress downloadProgress;
  private final Progress installProgress;
  private final float firstProportion; // when 0.8f, the first operation produces first 80% of bytes, and the second 20%

  public CombinedProgress(Progress downloadProgress, Progress installProgress, float firstProportion) {
    this.downloadProgress = downloadProgress;
    this.installProgress = installProgress;
    this.firstProportion = firstProportion;
  }

  @Override
  public String toString() {
    return "combined progress " + getPercentage() + " download: " + downloadProgress + " install: " + installProgress;
  }

  @Override
  public int getPercentage() {
    // With firstProportion 0.8, download at 50% and install at 0% gives 0.8*50 + 0.2*0 = 40. The
    // result is clamped to 0..100 before rounding, so out-of-range children or weights cannot push
    // it outside that range.
    float percentage = Math.min(100f, Math.max(0f, firstProportion * downloadProgress.getPercentage() +
            (1f - firstProportion) * installProgress.getPercentage()));
    return Math.round(percentage);
  }

  @Override
  public double getSecondsRemaining() {
    return installProgress.getSecondsRemaining(); // TODO need to calculate the real remaining time counting for both progresses
  }

  /**
   * While download still reports remaining bytes its speed is returned; once it reports 0, the
   * install speed is used.
   */
  @Override
  public double getEstimatedBytesPerSecond() {
    // estimate only download while it still has bytes remaining
    if (downloadProgress.getRemainingBytes() > 0) {
      return downloadProgress.getEstimatedBytesPerSecond();
    } else {
      // download finished, take installProgress.
      return installProgress.getEstimatedBytesPerSecond();
    }
  }

  /**
   * Only download bytes are counted here; install bytes never add to the total.
   */
  @Override
  public long getRemainingBytes() {
    return downloadProgress.getRemainingBytes();
  }

  public Progress getDownloadProgress() {
    return downloadProgress;
  }

  public Progress getInstallProgress() {
    return installProgress;
  }

}
