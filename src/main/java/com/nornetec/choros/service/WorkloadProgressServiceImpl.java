/*
 * Keeps one mutable BenchmarkProgress snapshot that the updateBenchmarkProgress overloads fill in
 * field by field and then push to the UI as a BENCHMARK_PROGRESS message through the broadcast
 * service, unless ApplicationData reports a command-line run. The shorter overloads forward to the
 * two fullest ones, filling in zeros and MessageType.PROGRESS. Per-type duration estimates are
 * looked up and joined into "low-high" strings. The workload count stored along the way, together
 * with an index that callers increment, drives the overall percentage. setStartTime resets the
 * per-run counters, and its start time is what later progress reports carry.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.WorkloadDurationEstimate;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.internal.SimpleDecimalFormatter;
import com.nornetec.arielle.model.types.internal.Unit;
import com.nornetec.choros.message.ChorosBroadcastService;
import com.nornetec.choros.model.BenchmarkProgress;
import com.nornetec.choros.model.BenchmarkProgress.MessageType;
import com.nornetec.choros.model.ChorosMessage;
import com.nornetec.choros.model.RunStatus;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableList;

import java.util.Objects;
import java.util.stream.IntStream;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component, so by default one instance holds this run state for every caller that has it
 * injected.
 */
@Component
public class WorkloadProgressServiceImpl implements WorkloadProgress {

  private Logger                     log                 = LoggerFactory.getLogger(WorkloadProgressServiceImpl.class);

  @Autowired
  private ChorosBroadcastService     broadcastService;

  /**
   * Last non-null run type, reused when a later update passes null.
   */
  private String                     runType             = null;
  /**
   * Last non-null benchmark name, reused when a later update passes null. setBenchmarkTest can
   * also set it.
   */
  private String                     benchmarkTestName   = null;
  /**
   * Static, so it is shared by all instances. It is consulted only when neither the argument nor
   * the instance field has a benchmark name.
   */
  private static String              globalBenchmarkTestName = null;
  /**
   * Zero until findTotalBenchmarkEstimatedTimeForUi runs, which is the only place that sets it.
   */
  private int                        totalWorkloads;
  /**
   * Reset to 0 by setStartTime and raised only by incrementWorkloadIndex.
   */
  private int                        workloadIndex       = 0;
  private int                        batteryStartLevel   = 0;
  private int                        batteryEndLevel     = 0;
  private String                     prevRunTime         = "";
  private String                     prevRemainingRunTime = "";
  private double                     prevPercentage      = -1.0;
  /**
   * Set by setStartTime and copied into every report while it is non-null.
   */
  private DateTime                   runStartTime;
  /**
   * First write wins until setStartTime clears it back to null.
   */
  private DateTime                   calculationStartTime;

  /**
   * Reused across calls, so a field that a later update passes as null, negative or zero keeps its
   * earlier value. Each report is therefore the accumulated state, and the same instance is
   * broadcast every time.
   */
  private BenchmarkProgress          currentBenchmarkProgress;

  /**
   * Leaves broadcastService to field injection.
   */
  public WorkloadProgressServiceImpl() {
    this.currentBenchmarkProgress = new BenchmarkProgress();
  }

  /**
   * Lets the broadcast service be supplied directly instead of by injection.
   */
  public WorkloadProgressServiceImpl(ChorosBroadcastService broadcastService) {
    this.broadcastService = broadcastService;
    this.currentBenchmarkProgress = new BenchmarkProgress();
  }

  @Override
  public void updateRunState(RunStatus runStatus) {
    // Sent immediately even on command-line runs, unlike progress reports.
    broadcastService.sendMessage(new ChorosMessage(ChorosMessageType.RUN_STATUS, runStatus));
  }

  private void reportProgressToUi(BenchmarkProgress progress) {
    // The update overloads always set a type, but they can pass null, which becomes PROGRESS here.
    if (progress.getMessageType() == null) {
      progress.setMessageType(MessageType.PROGRESS);
    }

    log.info("Workload progress: {}%", progress.getPercent());
    // Command-line runs only get the log line above.
    if (!ApplicationData.isCmdlineRun()) {
      broadcastService.sendMessage(new ChorosMessage(ChorosMessageType.BENCHMARK_PROGRESS, progress));
    }
  }

  /**
   * Linear scan of the estimate enum, matching by type name with Objects.equals. The first match
   * wins, and an unknown name yields {0, 0}.
   */
  private int[] getTimeEstimateForWorkloadType(String workloadTypeName) {
    for (WorkloadDurationEstimate workloadDurationEstimate : WorkloadDurationEstimate.values()) {
      if (Objects.equals(workloadDurationEstimate.getType().getName(), workloadTypeName)) {
        return new int[] { workloadDurationEstimate.getEstimateLow(), workloadDurationEstimate.getEstimateHigh() };
      }
    }

    return new int[] { 0, 0 };
  }

  @Override
  public void reportStartOfTestToUi(BenchmarkProgress progress) {
    reportProgressToUi(progress);
  }

  @Override
  public void reportPercentageCompleteToUi(BenchmarkProgress progress) {
    reportProgressToUi(progress);
  }

  @Override
  public String findWorkloadEstimatedTimeForUi(String typeName) {
    // For example, an estimate of 5 and 8 gives "5-8", and an unknown type gives "0-0".
    int[] timeEstimateForWorkloadType = getTimeEstimateForWorkloadType(typeName);
    StringBuffer buffer = new StringBuffer();
    buffer.append(timeEstimateForWorkloadType[0]);
    buffer.append("-");
    buffer.append(timeEstimateForWorkloadType[1]);

    return buffer.toString();
  }

  @Override
  public String findTotalBenchmarkEstimatedTimeForUi(ImmutableList<WorkloadSetType> workloadSet) {
    // Side effect: this count becomes the divisor in getOverallProgressForUi.
    totalWorkloads = workloadSet.size();
    int[] estimatesLow = new int[workloadSet.size()];
    int[] estimatesHigh = new int[workloadSet.size()];
    for (int i = 0; i < workloadSet.size(); i++) {
      int[] timeEstimateForWorkloadType = getTimeEstimateForWorkloadType(workloadSet.get(i).getName());
      estimatesLow[i] = timeEstimateForWorkloadType[0];
      estimatesHigh[i] = timeEstimateForWorkloadType[1];
    }
    StringBuffer buffer = new StringBuffer();
    // For example, types estimated 2-4 and 3-5 give "5-9". An empty list gives "0-0" and sets the
    // count to 0.
    buffer.append(IntStream.of(estimatesLow).sum());
    buffer.append("-");
    buffer.append(IntStream.of(estimatesHigh).sum());
    return buffer.toString();
  }
  
  @Override
  public int findTotalWorkloadCount() {
    return totalWorkloads;
  }

  @Override
  public double getCurrentWorkloadIndex() {
    return this.workloadIndex;
  }

  @Override
  public void incrementWorkloadIndex() {
    // Nothing here bounds the index against totalWorkloads.
    this.workloadIndex++;
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage,
                                      int testIndex, int testCount) {
    // Defaults to MessageType.PROGRESS.
    updateBenchmarkProgress(runType, benchmarkName, testName, runStartTime, runTime,
        estimatedRunTime, remainingRunTime, percentage, testIndex, testCount, MessageType.PROGRESS);
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage,
                                      int testIndex, int testCount, MessageType messageType) {

    // Zero battery values leave the snapshot's battery fields untouched, because of the
    // greater-than-zero check below.
    updateBenchmarkProgress(runType, benchmarkName, testName, runStartTime, runTime,
        estimatedRunTime, remainingRunTime, percentage, testIndex, testCount, 0, 0, messageType);
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage,
                                      int testIndex, int testCount, int batteryLevel, int targetBatteryLevel, MessageType messageType) {
    
    if (runType != null) {
      this.runType = runType;
      this.currentBenchmarkProgress.setRunType(runType);
    } else if (this.runType != null) {
      this.currentBenchmarkProgress.setRunType(this.runType);
    }
    // Three-level fallback: argument, then instance field, then the static name. At the last level
    // the test name is also overwritten with that name, even when the caller passed one.
    if (benchmarkName != null) {
      this.benchmarkTestName = benchmarkName;
      this.currentBenchmarkProgress.setBenchmark(benchmarkName);
    } else if (this.benchmarkTestName != null) {
      this.currentBenchmarkProgress.setBenchmark(this.benchmarkTestName);
    } else if (globalBenchmarkTestName != null) {
      this.benchmarkTestName = globalBenchmarkTestName;
      testName = this.benchmarkTestName;
      this.currentBenchmarkProgress.setBenchmark(this.benchmarkTestName);
    }    
    // A null test name keeps the previous one.
    if (testName != null) {
      this.currentBenchmarkProgress.setTestName(testName);
    } 
    // the start time set through setStartTime is reported, not the argument
    if (this.runStartTime != null) {
      this.currentBenchmarkProgress.setRunStarted(this.runStartTime);
    }
    if (runTime != null) {
      this.currentBenchmarkProgress.setRunTime(runTime);
    } 
    if (estimatedRunTime != null) {
      this.currentBenchmarkProgress.setEstimatedRunTime(estimatedRunTime);
    } 
    if (remainingRunTime != null) {
      this.currentBenchmarkProgress.setRemainingRunTime(remainingRunTime);
    }
    // A null or negative percentage keeps the previous value. Otherwise the value is stored as the
    // string roundPercentage produces with precision 1.
    if (percentage != null && percentage >= 0) {
      this.currentBenchmarkProgress.setPercent(roundPercentage(percentage, 1));
    } 
    // When both values are 0, the previous count and index are kept, so the zero-filled forwarders
    // don't clear them. A count with index 0 still writes 0.
    if (testCount > 0 || testIndex > 0) {
      this.currentBenchmarkProgress.setTestCount(testCount);
      this.currentBenchmarkProgress.setTestIndex(testIndex);
    }
    // Same rule for battery values: both 0 keeps the earlier levels.
    if (batteryLevel > 0 || targetBatteryLevel > 0) {
      this.currentBenchmarkProgress.setBatteryLevel(batteryLevel);
      this.currentBenchmarkProgress.setTargetBatteryLevel(targetBatteryLevel);
    }

    // Always overwritten, even with null, which reportProgressToUi then turns into PROGRESS.
    this.currentBenchmarkProgress.setMessageType(messageType);

    reportProgressToUi(this.currentBenchmarkProgress);
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage) {
    // Zero test index and count leave those fields as they were.
    updateBenchmarkProgress(runType, benchmarkName, testName, runStartTime, runTime,
        estimatedRunTime, remainingRunTime, percentage, 0, 0);
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage,
                                      boolean isBatteryRun, MessageType messageType) {
    // Zero battery levels leave those fields as they were.
    updateBenchmarkProgress(runType, benchmarkName, testName, runStartTime, runTime,
        estimatedRunTime, remainingRunTime, percentage, isBatteryRun, 0, 0, messageType);
  }

  @Override
  public void updateBenchmarkProgress(String runType, String benchmarkName, String testName, DateTime runStartTime,
                                      String runTime, String estimatedRunTime, String remainingRunTime, Double percentage,
                                      boolean isBatteryRun, int batteryLevel, int targetBatteryLevel, MessageType messageType) {

    // Same merge rules as the test-index overload, except it has no test index or count and it
    // always writes the battery-run flag.
    if (runType != null) {
      this.runType = runType;
      this.currentBenchmarkProgress.setRunType(runType);
    } else if (this.runType != null) {
      this.currentBenchmarkProgress.setRunType(this.runType);
    }
    if (benchmarkName != null) {
      this.benchmarkTestName = benchmarkName;
      this.currentBenchmarkProgress.setBenchmark(benchmarkName);
    } else if (this.benchmarkTestName != null) {
      this.currentBenchmarkProgress.setBenchmark(this.benchmarkTestName);
    } else if (globalBenchmarkTestName != null) {
      this.benchmarkTestName = globalBenchmarkTestName;
      testName = this.benchmarkTestName;
      this.currentBenchmarkProgress.setBenchmark(this.benchmarkTestName);
    }
    if (testName != null) {
      this.currentBenchmarkProgress.setTestName(testName);
    }
    if (this.runStartTime != null) {
      this.currentBenchmarkProgress.setRunStarted(this.runStartTime);
    }
    if (runTime != null) {
      this.currentBenchmarkProgress.setRunTime(runTime);
    }
    if (estimatedRunTime != null) {
      this.currentBenchmarkProgress.setEstimatedRunTime(estimatedRunTime);
    }
    if (remainingRunTime != null) {
      this.currentBenchmarkProgress.setRemainingRunTime(remainingRunTime);
    }
    if (percentage != null && percentage >= 0) {
      this.currentBenchmarkProgress.setPercent(roundPercentage(percentage, 1));
    }
    if (batteryLevel > 0 || targetBatteryLevel > 0) {
      this.currentBenchmarkProgress.setBatteryLevel(batteryLevel);
      this.currentBenchmarkProgress.setTargetBatteryLevel(targetBatteryLevel);
    }

    // Written unconditionally, so any call through this path with false clears a previously set
    // flag.
    this.currentBenchmarkProgress.setBatteryRun(isBatteryRun);
    this.currentBenchmarkProgress.setMessageType(messageType);

    reportProgressToUi(this.currentBenchmarkProgress);
  }

  @Override
  public double getOverallProgressForUi(double workloadPercentage) {
    // Worked example: 4 workloads, index 1, current workload at 50 gives 50 × 0.25 + 1 × 25 =
    // 37.5. With a count of 0, the double division gives infinity, so the result is infinite or
    // NaN.
    double totalWorkloads = findTotalWorkloadCount();
    double currentWorkloadIndex = getCurrentWorkloadIndex();
    double workloadWeight = 100 / totalWorkloads;
    return workloadPercentage * (1 / totalWorkloads) + currentWorkloadIndex * workloadWeight;
  }

  @Override
  public void setBatteryLevels(int batteryStartLevel, int batteryEndLevel) {
    this.batteryStartLevel = batteryStartLevel;
    this.batteryEndLevel = batteryEndLevel;
  }

  @Override
  public void setStartTime(DateTime startTime) {
    // Starts a new run. The index returns to 0 and the calculation start is cleared so the next
    // setCalculationStartTime call takes effect.
    this.runStartTime = startTime;
    this.workloadIndex = 0;
    this.calculationStartTime = null;
  }

  @Override
  public void setCalculationStartTime(DateTime startTime) {
    // Later calls are ignored until setStartTime clears the value.
    if (calculationStartTime == null) {
      calculationStartTime = startTime;
    }
  }

  @Override
  public void setBenchmarkTest(String benchmarkName) {
    log.info("setting benchmarktest to {}", benchmarkName);
    // A null name is ignored. The snapshot picks the name up only on the next update with a null
    // benchmark name.
    if (benchmarkName != null) {
      benchmarkTestName = benchmarkName;
    }
  }

  @Override
  public void updateProgress(Workload workload, double progress) {

    // All three durations stay 0. Traced through getFormattedRunTime, run time and estimate become
    // "" and remaining time becomes "estimating", because 0 > 2 is false and isEstimate is true.
    long calculationRunTimeMinutes = 0;
    long estimatedRunTimeMinutes = 0;
    long remainingCalculationRunTimeMinutes = 0;

    // The run type and benchmark name are fixed literals, and the test name comes from the
    // workload type. The null start time has no effect, because the stored start time is reported
    // instead.
    updateBenchmarkProgress("TEST", "3DMarkStorageTest", workload.getType().getName(),
        null,
        getFormattedRunTime(calculationRunTimeMinutes, true, false),
        getFormattedRunTime(estimatedRunTimeMinutes, estimatedRunTimeMinutes > 0, false),
        getFormattedRunTime(remainingCalculationRunTimeMinutes, calculationRunTimeMinutes > 2, true),
        progress);
  }

  /**
   * Returns "h min" text only when the run is active and the duration is above 0. For example, 135
   * gives "2 h 15 min" and 45 gives "45 min". An active 0 gives "", an inactive estimate gives
   * "estimating", and anything else gives "".
   */
  private String getFormattedRunTime(long totalRunTimeMinutes, boolean isRunActive, boolean isEstimate) {
    String outputString = "";
    // Negative durations are clamped to 0, so they format like an empty duration.
    totalRunTimeMinutes = Math.max(0, totalRunTimeMinutes);

    if (isRunActive) {
      int hours = (int) (totalRunTimeMinutes / 60);
      int minutes = (int) (totalRunTimeMinutes - hours * 60);
      if (hours > 0 || minutes > 0) {
        if (hours > 0) {
          outputString = String.format("%d h %d min", hours, minutes);
        } else {
          outputString = String.format("%d min", minutes);
        }
      }
    } else if (isEstimate) {
      return "estimating";
    }
    return outputString;
  }

  private double divide(double numerator, double denumerator) {
    // A zero denominator returns 0 instead of infinity or NaN.
    if (denumerator == 0.0) {
      return 0;
    } else {
      return numerator / denumerator;
    }
  }

  public String roundPercentage(double unroundedValue, int precision) {
    // Builds a new unitless formatter on each call, with the given number of decimals.
    SimpleDecimalFormatter simpleDecimalFormatter = new SimpleDecimalFormatter(Unit.UNITLESS, precision);
    return simpleDecimalFormatter.formatForUi(unroundedValue);
  }

  /**
   * Affects every instance. It is read only as the last fallback in the update overloads.
   */
  public static void setBenchmarkTestName(String newBenchmarkTestName) {
    globalBenchmarkTestName = newBenchmarkTestName;  
  }
}
