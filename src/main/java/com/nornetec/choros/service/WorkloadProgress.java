/*
 * Declares how benchmark progress is reported to the UI: start and percentage notices carrying a
 * BenchmarkProgress, estimated-time strings, a workload index and count, run state, timing and
 * battery levels. The six updateBenchmarkProgress overloads share the same first eight parameters,
 * from workloadName to percentComplete. They differ only in the frame, substep and iteration
 * counters, context flag and message type that follow. getOverallProgressForUi turns the current
 * workload's percentage into an overall figure.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.choros.model.BenchmarkProgress;
import com.nornetec.choros.model.RunStatus;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

public interface WorkloadProgress {
  void reportStartOfTestToUi(final BenchmarkProgress benchmarkProgress);
  void reportPercentageCompleteToUi(final BenchmarkProgress benchmarkProgress);
  /**
   * Estimated times come back as strings for display; the total estimate takes the list of
   * workload set types to cover.
   */
  String findWorkloadEstimatedTimeForUi(String workloadName);
  String findTotalBenchmarkEstimatedTimeForUi(com.google.common.collect.ImmutableList<WorkloadSetType> workloadSetTypes);
  /**
   * The workload count is an int, while the current index is read back as a double.
   */
  int findTotalWorkloadCount();
  double getCurrentWorkloadIndex();
  void incrementWorkloadIndex();
  /**
   * Adds currentFrame and frameCount to the eight shared parameters; percentComplete is a boxed
   * Double here and in every overload, so the type allows null.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete,
                               final int currentFrame,
                               final int frameCount);
  /**
   * Shortest overload: only the eight shared parameters.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete);
  /**
   * Adds the test context flag and a BenchmarkProgress.MessageType.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete,
                               final boolean currentTestContextState,
                               final BenchmarkProgress.MessageType messageType);
  /**
   * Adds the context flag, then totalIterationIndex and totalIterationCount, before the message
   * type.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete,
                               final boolean currentTestContextState,
                               final int totalIterationIndex,
                               final int totalIterationCount,
                               final BenchmarkProgress.MessageType messageType);
  /**
   * Frame counters plus message type; the trailing MessageType keeps it distinct from the first
   * overload.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete,
                               final int currentFrame,
                               final int frameCount,
                               final BenchmarkProgress.MessageType messageType);
  /**
   * Frame counters, substepCount and totalSubsteps, then the message type: the longest overload,
   * with thirteen parameters.
   */
  void updateBenchmarkProgress(final String workloadName,
                               final String testName,
                               final String substepName,
                               final DateTime timestamp,
                               final String messageLabel,
                               final String message,
                               final String location,
                               final Double percentComplete,
                               final int currentFrame,
                               final int frameCount,
                               final int substepCount,
                               final int totalSubsteps,
                               final BenchmarkProgress.MessageType messageType);
  void updateRunState(final RunStatus runState);
  /**
   * Takes the current workload's percentage and returns the overall value as a double.
   */
  double getOverallProgressForUi(double currentWorkloadPercentComplete);
  /**
   * Battery levels are plain ints: the charge at start and the maximum charge.
   */
  void setBatteryLevels(int chargeLevelAtStart, int maxChargeLevel);
  /**
   * Start and calculation start times are Joda-Time DateTime values, like the progress timestamps.
   */
  void setStartTime(final DateTime started);
  void setCalculationStartTime(final DateTime calculationStarted);
  void setBenchmarkTest(final String activeTestName);
  /**
   * Takes a Workload and a double progress value, rather than the named fields used by
   * updateBenchmarkProgress.
   */
  void updateProgress(Workload workload, double progress);
}
