/*
 * Feeds processed byte counts into the current sample and, once that sample reports ready,
 * publishes it as the ready sample, opens a successor that carries the running total forward, and
 * calls the subclass hook onSample. The swap happens under the object's lock, and the volatile
 * fields let getReadySample see the latest sample without locking.
 */
package com.nornetec.chops.progress;

public abstract class UpdateProgressModel {

  private volatile UpdateProgressSample ongoingSample;
  private volatile UpdateProgressSample readySample;

  public UpdateProgressModel(long expectedTotalBytes) {
    ongoingSample = new UpdateProgressSample(expectedTotalBytes);
    readySample = new UpdateProgressSample(expectedTotalBytes);
  }

  public void onProcessedBytes(long processedBytes) {
    boolean callOnSample = false;
    synchronized (this) {
      ongoingSample.onProcessedBytes(processedBytes);
      if (ongoingSample.isReady()) {
        callOnSample = true;
        readySample = ongoingSample;
        ongoingSample = new UpdateProgressSample(readySample);
      }
    }
    // onSample runs after the lock is released, so the hook does not hold this object's monitor.
    if (callOnSample) {
      onSample();
    }
  }

  protected abstract void onSample();

  public UpdateProgressSample getReadySample() {
    return readySample;
  }

  /**
   * Complete all units remaining.
   */
  public void completeRemaining() {
    // With 900 of 1000 bytes processed, this feeds 100. That leaves 0 remaining, which marks the
    // sample ready and fires onSample.
    onProcessedBytes(ongoingSample.getRemainingBytes());
  }

}
