/*
 * Lists the hardware subsystems a result can depend on, plus fixed immutable combinations of them
 * for callers to reuse. ImmutableSet keeps insertion order, so iterating ALL gives CPU before GPU,
 * which is not the enum's declaration order.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableSet;

public enum ResultTargetSubsystem {
  GPU, CPU, STORAGE, DISPLAY_DEVICE;

  public final static ImmutableSet<ResultTargetSubsystem> ALL =
      ImmutableSet.of(CPU, GPU, STORAGE, DISPLAY_DEVICE);

  public final static ImmutableSet<ResultTargetSubsystem> CPU_AND_GPU =
      ImmutableSet.of(CPU, GPU);

  public final static ImmutableSet<ResultTargetSubsystem> GPU_ONLY =
      ImmutableSet.of(GPU);

  public final static ImmutableSet<ResultTargetSubsystem> CPU_ONLY =
      ImmutableSet.of(CPU);

  public final static ImmutableSet<ResultTargetSubsystem> DISPLAY_ONLY =
      ImmutableSet.of(DISPLAY_DEVICE);

  public final static ImmutableSet<ResultTargetSubsystem> GPU_CPU_STORAGE =
      ImmutableSet.of(GPU, CPU, STORAGE);

  /**
   * An empty set for results that depend on no subsystem; contains() on it returns false for any
   * constant.
   */
  public final static ImmutableSet<ResultTargetSubsystem> NONE =
      ImmutableSet.of();

}
