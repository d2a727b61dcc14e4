/*
 * Attaches a low and a high duration estimate to a workload type, both readable only through
 * getters. Each custom entry repeats the bounds of its default counterpart; for example,
 * PCM10_PHOTO and PCM10_PHOTO_CUSTOM both span 4 to 10. Finding an entry by workload type is left
 * to callers, since the enum offers no lookup.
 */
package com.nornetec.arielle.model.types;

public enum WorkloadDurationEstimate {
  /**
   * In every entry the low bound is no greater than the high bound; the widest range here is 4 to
   * 10.
   */
  PCM10_APPS(WorkloadType.PCM10_APPS_DEFAULT, 3, 5),
  PCM10_WEB(WorkloadType.PCM10_WEB_DEFAULT, 5, 7),
  PCM10_CHAT(WorkloadType.PCM10_CHAT_DEFAULT, 1, 2),
  PCM10_SPREADSHEET(WorkloadType.PCM10_SPREADSHEET_DEFAULT, 3, 5),
  PCM10_WRITING(WorkloadType.PCM10_WRITING_DEFAULT, 2, 3),
  PCM10_PHOTO(WorkloadType.PCM10_PHOTO_DEFAULT, 4, 10),
  PCM10_VIDEO(WorkloadType.PCM10_VIDEO_DEFAULT, 2, 4),
  PCM10_PROGRAPHICS(WorkloadType.PCM10_PROGRAPHICS_DEFAULT, 2, 5),
  /**
   * All eight Fire Strike entries, default and custom, share the same range of 1 to 3.
   */
  FIRE_STRIKE_GT1_PERFORMANCE(WorkloadType.FIRE_STRIKE_GT1_PERFORMANCE, 1, 3),
  FIRE_STRIKE_GT2_PERFORMANCE(WorkloadType.FIRE_STRIKE_GT1_PERFORMANCE, 1, 3),
  FIRE_STRIKE_PHYSICS_PERFORMANCE(WorkloadType.FIRE_STRIKE_PHYSICS_PERFORMANCE, 1, 3),
  FIRE_STRIKE_COMBINED_PERFORMANCE(WorkloadType.FIRE_STRIKE_COMBINED_PERFORMANCE, 1, 3),
  PCM10_APPS_CUSTOM(WorkloadType.PCM10_APPS_CUSTOM, 3, 5),
  PCM10_WEB_CUSTOM(WorkloadType.PCM10_WEB_CUSTOM, 5, 7),
  PCM10_CHAT_CUSTOM(WorkloadType.PCM10_CHAT_CUSTOM, 1, 2),
  PCM10_SPREADSHEET_CUSTOM(WorkloadType.PCM10_SPREADSHEET_CUSTOM, 3, 5),
  PCM10_WRITING_CUSTOM(WorkloadType.PCM10_WRITING_CUSTOM, 2, 3),
  PCM10_PHOTO_CUSTOM(WorkloadType.PCM10_PHOTO_CUSTOM, 4, 10),
  PCM10_VIDEO_CUSTOM(WorkloadType.PCM10_VIDEO_CUSTOM, 2, 4),
  PCM10_PROGRAPHICS_CUSTOM(WorkloadType.PCM10_PROGRAPHICS_CUSTOM, 2, 5),
  FIRE_STRIKE_GT1_CUSTOM(WorkloadType.FIRE_STRIKE_GT1_CUSTOM, 1, 3),
  FIRE_STRIKE_GT2_CUSTOM(WorkloadType.FIRE_STRIKE_GT1_CUSTOM, 1, 3),
  FIRE_STRIKE_PHYSICS_CUSTOM(WorkloadType.FIRE_STRIKE_PHYSICS_CUSTOM, 1, 3),
  FIRE_STRIKE_COMBINED_CUSTOM(WorkloadType.FIRE_STRIKE_COMBINED_CUSTOM, 1, 3);


  /**
   * Set only in the constructor and never reassigned in this enum, so every entry's values stay
   * fixed.
   */
  private WorkloadType type;
  private int estimateLow;
  private int estimateHigh;


  WorkloadDurationEstimate(WorkloadType type, int estimateLow, int estimateHigh) {
    this.type = type;
    this.estimateLow = estimateLow;
    this.estimateHigh = estimateHigh;
  }

  public WorkloadType getType() {
    return this.type;
  }

  public int getEstimateLow() {
    return this.estimateLow;
  }

  public int getEstimateHigh() {
    return this.estimateHigh;
  }


}
