/*
 * Reads battery state, timing and battery-test settings from the current FSM event and the
 * benchmark run state to decide when a battery test may start and when it must stop. setFsmEvent
 * has to be called before any method that reads the level, the clock or the settings, because they
 * all go through the stored event. Start and end charge are stored as results in the run state
 * under the begin and end result types. The stop threshold is then either an absolute setting or
 * the start charge minus a relative drop.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryTestHelper {
  private static final Logger logger = LoggerFactory.getLogger(BatteryTestHelper.class);

  /**
   * One second in nanoseconds, held as a double so that dividing a nanosecond timestamp by it
   * gives fractional seconds instead of truncating.
   */
  public static final double NANOS_IN_SEC = TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);
  private static final int BATTERY_TEST_START_LEVEL_DEFAULT = 80;
  private static final int BATTERY_TEST_STOP_LEVEL_DEFAULT = 20;
  private static final int BATTERY_TEST_RELATIVE_LEVEL_DEFAULT = 0;

  private final BenchmarkRunState benchmarkRunState;
  private final boolean batteryTest;
  private final ResultType beginType;
  private final ResultType endType;

  /**
   * The latest event handed in through setFsmEvent; every read of the battery, power source, clock
   * and event settings goes through it.
   */
  private BmRunFsmEvent fsmEvent;

  public BatteryTestHelper(BenchmarkRunState bmRunState, boolean batteryTest, ResultType beginType,
      ResultType endType) {
    this.benchmarkRunState = bmRunState;
    this.batteryTest = batteryTest;
    this.beginType = beginType;
    this.endType = endType;
  }

  /**
   * A null beginType skips both the log and the stored result. The level is read twice, once for
   * the log and once for the result.
   */
  public void updateBatteryChargeAtStart() {
    if (this.beginType != null) {
      logger.info("battery level at benchmark run start {}", getBatteryLevel());
      benchmarkRunState
          .addResult(new BenchmarkResult(-1, beginType, getBatteryLevel(), Status.OK));
    }
  }

  public int getBatteryLevel() {
    return fsmEvent.getSystemInfo().getBattery().getLevel();
  }

  public int getBatteryChargeAtStart() {
    return benchmarkRunState.getResult(beginType).getIntValue();
  }

  /**
   * Falls back to the minimum required level when no start result is stored, so a relative stop
   * level can still be computed before the start charge is recorded.
   */
  public int getBatteryChargeAtStartOrMinReq() {
    BenchmarkResult chargeAtStartResult = benchmarkRunState.getResult(beginType);
    return chargeAtStartResult == null ? getMinBatteryRequired()
        : chargeAtStartResult.getIntValue();
  }

  public void updateBatteryChargeAtEnd() {
    if (this.endType != null) {
      logger.info("battery level at benchmark run end {}", getBatteryLevel());
      benchmarkRunState
          .addResult(new BenchmarkResult(-1, endType, getBatteryLevel(), Status.OK));
    }
  }


  public boolean isBatteryTest() {
    return batteryTest;
  }

  public void setFsmEvent(BmRunFsmEvent fsmEvent) {
    this.fsmEvent = fsmEvent;
  }

  /**
   * Event settings come before workload settings in the list; which entry wins for a repeated
   * setting type is decided by SettingUtil.
   */
  private Collection<ConcreteSetting> getAllSettings() {
    return new ImmutableList.Builder<ConcreteSetting>()
        .addAll(fsmEvent.getSettings())
        .addAll(benchmarkRunState.getSettingsFromWorkloads())
        .build();
  }

  public int getStopLevel() {
    return SettingUtil.getIntSetting(getAllSettings(), SettingType.BATTERY_TEST_STOP_LEVEL, BATTERY_TEST_STOP_LEVEL_DEFAULT);
  }

  public int getRelativeLevel() {
    return SettingUtil.getIntSetting(getAllSettings(), SettingType.BATTERY_TEST_RELATIVE_LEVEL, BATTERY_TEST_RELATIVE_LEVEL_DEFAULT);
  }

  public int getRequiredMinStartLevelSetting() {
    return SettingUtil.getIntSetting(getAllSettings(), SettingType.BATTERY_TEST_START_LEVEL, BATTERY_TEST_START_LEVEL_DEFAULT);
  }

  /**
   * Relative mode subtracts the drop from the start charge: start 90 with relative 10 gives stop
   * 80. Without a start result the fallback is the minimum required, which in relative mode is the
   * relative level itself, so relative 10 gives 10 - 10 = 0. Otherwise the absolute stop setting
   * applies, 20 by default.
   */
  public int getStopBatteryLevel() {
    if (isRelativeBatteryTest()) {
      int relativeBatteryTest = getRelativeLevel();
      int batteryLevelAtBegin = getBatteryChargeAtStartOrMinReq();
      return batteryLevelAtBegin - relativeBatteryTest;
    } else {
      return getStopLevel();
    }
  }

  public boolean isBatteryTestEndConditionMet() {
    int batteryLevel = getBatteryLevel();
    int stopBatteryLevel = getStopBatteryLevel();
    // Inclusive, so reaching exactly the stop level already ends the test.
    boolean conditionMet = batteryLevel <= stopBatteryLevel;
    logger.info(
        "isBatteryTestEndConditionMet: conditionMet:{}, batteryLevel:{}, stopBatteryLevel:{}, getBatteryChargeAtStartOrMinReq:{}, minBatteryRequired:{}, relativeLevel:{}",
        conditionMet, batteryLevel, stopBatteryLevel, getBatteryChargeAtStartOrMinReq(),
        getMinBatteryRequired(), getRelativeLevel());
    return conditionMet;
  }

  public boolean isBatteryTooLow() {
    int batteryLevel = getBatteryLevel();
    int minBatteryRequired = getMinBatteryRequired();
    // Strict comparison, so a level equal to the minimum is still enough.
    boolean tooLow = batteryLevel < minBatteryRequired;
    logger.info("isBatteryTooLow: tooLow:{}, battery level {}, minBatteryRequired:{}", tooLow,
        batteryLevel, minBatteryRequired);
    return tooLow;
  }


  /**
   * A relative level of zero (the default) or a negative one selects the absolute thresholds.
   */
  private boolean isRelativeBatteryTest() {
    return getRelativeLevel() > 0;
  }

  public boolean isBatteryCharging() {
    if (fsmEvent.getSystemInfo().getPowerSource().getType().isPlugged()) {
      logger.warn("device is charging, disconnect charger");
      return true;
    } else {
      return false;
    }
  }

  /**
   * In relative mode the device only needs as much charge as the drop it has to make; otherwise
   * the start-level setting applies, 80 by default.
   */
  public int getMinBatteryRequired() {
    if (isRelativeBatteryTest()) {
      return getRelativeLevel();
    } else {
      return getRequiredMinStartLevelSetting();
    }
  }

  /**
   * Measures time from the first workload start to the most recent level change, not to now, so
   * only whole observed percent steps count. Example: start 80, current 75, last change 1200 s
   * after start gives 1200 / 5 = 240 seconds per percent.
   */
  public double getSecondsPerPercentDrain() {
    double batteryStartTime = fsmEvent.getFirstWorkloadStartNanos() / NANOS_IN_SEC;
    double batteryChangeTime = getBatteryChangeTime() / NANOS_IN_SEC;
    double secondsFromStartToChange = batteryChangeTime - batteryStartTime;

    int batteryLevelAtStart = getBatteryChargeAtStart();
    int currentBatteryLevel = getBatteryLevel();
    double percentDrainSinceStart = batteryLevelAtStart - currentBatteryLevel;
    // A drop of 0 or 1 percent returns 0 as "no estimate", which also avoids dividing by zero.
    if (percentDrainSinceStart <= 1) {
      logger.debug("getSecondsPerPercentDrain: too little drain so far {}. Not making estimate.",
          percentDrainSinceStart);
      return 0;
    }

    double result = secondsFromStartToChange / percentDrainSinceStart;
    logger.debug(
        "getSecondsPerPercentDrain: {}, batteryStartTime:{}, batteryChangeTime:{}, "
            + "secondsFromStartToChange:{}, batteryLevelAtStart:{}, currentBatteryLevel:{}, "
            + "percentDrainSinceStart:{}",
        result, batteryStartTime, batteryChangeTime, secondsFromStartToChange, batteryLevelAtStart,
        currentBatteryLevel, percentDrainSinceStart);
    return result;
  }

  public long getBatteryChangeTime() {
    return fsmEvent.getSystemInfo().getBattery().getBatteryLevelChangeSystemNanos();
  }

  public double secondsSinceLastBatteryChange() {
    double batteryChangeTime = getBatteryChangeTime() / NANOS_IN_SEC;
    double now = fsmEvent.getCurrentNanos() / NANOS_IN_SEC;
    return now - batteryChangeTime;
  }

  public double secondsSinceStart() {
    double batteryStartTime = fsmEvent.getFirstWorkloadStartNanos() / NANOS_IN_SEC;
    double now = fsmEvent.getCurrentNanos() / NANOS_IN_SEC;
    return now- batteryStartTime;
  }
}
