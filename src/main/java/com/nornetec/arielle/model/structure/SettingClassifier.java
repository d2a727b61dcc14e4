package com.nornetec.arielle.model.structure;

import com.google.common.collect.ImmutableSet;

/**
 * How a setting may vary between runs.
 */
public enum SettingClassifier
{
  /**
   * A development feature such as frame output.
   */
  BDP_FEATURE,
  /**
   * Fixed for the workload; the default of every setting type.
   */
  CONSTANT_FOR_WORKLOAD,
  /**
   * Set from the hardware the run is on.
   */
  DEPENDS_ON_HW_INTERNAL,
  /**
   * A setting the user may change.
   */
  USER_EDITABLE_REGULAR;

  /**
   * Classifiers whose settings must keep their default values unless the run is a custom one.
   */
  public static final ImmutableSet<SettingClassifier> NEVER_IN_NON_CUSTOM_XML =
      ImmutableSet.of(BDP_FEATURE, CONSTANT_FOR_WORKLOAD);
}
