/*
 * Defines the fixed catalog of result value kinds, where each constant carries a display
 * formatter, an export formatter and a PDF export formatter, a level from ResultLevelType, a set
 * of target subsystems, and either a sort direction or a flag that turns sorting off. One of three
 * constructors sets all of that state once, and the getters only read it afterwards. getComparator
 * maps the two ordering flags to one of two shared comparators or to null. Two static membership
 * sets answer isUniqueInSingleTest and isCustomPresetRequired, and getHumanFriendlyName builds a
 * label from the constant's own name.
 */
package com.nornetec.arielle.model.types;

import static com.nornetec.arielle.model.types.ResultTargetSubsystem.*;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.*;
import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.util.ODataValue;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * Type of a single result value, for example the CPU score of a test.
 */
public enum ResultBaseType {

  /**
   * Built with the five-argument constructor, so its PDF formatter is its export formatter and
   * passing true makes getComparator return the descending comparator; the empty subsystem set
   * passes the non-null check while naming no subsystem.
   */
  UNKNOWN(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, ImmutableSet.<ResultTargetSubsystem>of()),
  DM_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.OVERALL, CPU_AND_GPU),
  /**
   * Pairs with DM_SCORE but carries the TEST_OVERALL_SINGLE_PASS level and uses the five-argument
   * constructor, so its PDF formatter falls back to SCORE_FORMATTER_NO_SPACES rather than
   * SCORE_FORMATTER.
   */
  DM_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_OVERALL_SINGLE_PASS, CPU_AND_GPU),
  GRAPHICS_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  GRAPHICS_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_ONLY),
  PHYSICS_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, CPU_ONLY),
  PHYSICS_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_ONLY),
  CPU_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, CPU_ONLY),
  CPU_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_ONLY),
  PCMARK_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_SECONDARY, ImmutableSet.of(CPU, GPU, STORAGE)),
  PCMARK(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, ImmutableSet.of(CPU, GPU, STORAGE)),
  COMBINED_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  COMBINED_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  SM2_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, ImmutableSet.of(GPU, CPU)),
  SM3_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, ImmutableSet.of(GPU, CPU)),
  /**
   * GT through GT_4 share the FPS_FORMATTER pair, the TEST_PART level, GPU_ONLY and descending
   * order, and each of the five is listed in CUSTOM_PRESET_REQUIRED.
   */
  GT(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_ONLY),
  GT_1(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_ONLY),
  GT_2(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_ONLY),
  GT_3(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_ONLY),
  GT_4(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_ONLY),
  VRM_FPS(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  CPU_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU_TEST_1(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU_TEST_2(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  /**
   * Unlike the CPU_TEST constants around it, this uses MILLISECONDS_FORMATTER for both display and
   * export, and it is not in CUSTOM_PRESET_REQUIRED, so isCustomPresetRequired returns false for
   * it.
   */
  CPU_TEST_TIME(MILLISECONDS_FORMATTER, MILLISECONDS_FORMATTER, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  PHYSICS_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  PHYSICS0_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  PHYSICS1_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  PHYSICS2_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  PHYSICS3_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU0_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU1_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU2_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  CPU3_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_ONLY),
  COMBINED_TEST(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_AND_GPU),
  DEMO(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, ImmutableSet.<ResultTargetSubsystem>of()),
  GAME_SCORE(POINTS_FORMATTER, POINTS_FORMATTER, true,
      ResultLevelType.TEST_PART, ImmutableSet.<ResultTargetSubsystem>of()),
  WORST_LOOP_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  BEST_LOOP_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  WORST_LOOP_FPS(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  BEST_LOOP_FPS(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  /**
   * This constant is listed in both NOT_UNIQUE_INSIDE_SINGLE_TEST and CUSTOM_PRESET_REQUIRED, so
   * isUniqueInSingleTest is false and isCustomPresetRequired is true for it; display and export
   * use different formatters, so screen text and exported text for one value can differ.
   */
  DRAW_CALLS_PER_SECOND_SCORE(DRAW_CALLS_PER_SECOND_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_AND_GPU),
  DRAW_CALLS_PER_FRAME_SCORE(DRAW_CALLS_PER_FRAME_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART_COMPLEMENTARY, CPU_AND_GPU),
  /**
   * Also listed in both static sets, like the two draw-call constants above it, and sorted with
   * larger values first.
   */
  FINAL_FPS_SCORE(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_SECONDARY, CPU_AND_GPU),
  FPS_SCORE(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  FPS_SCORE_FOR_PASS(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_ONLY),
  /**
   * The six-argument constructor gives this a PDF formatter, SCORE_FORMATTER, that differs from
   * the PERCENTAGE_FORMATTER used for display and plain export.
   */
  FPS_PERCENT(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  FPS_SCORE_ON(FPS_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  FPS_SCORE_OFF(FPS_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  BANDWIDTH_SCORE(BANDWIDTH_FORMATTER, BANDWIDTH_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  WORK_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  HOME_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  CREATIVE_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  ADOBE_CREATIVE_SUITE_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  OFFICE_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  STORAGE_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_OVERALL(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER, true,
      ResultLevelType.COMPLEMENTARY_OVERALL, GPU_CPU_STORAGE),
  STORAGE_SCORE_FOR_PASS(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_CPU_STORAGE),
  /**
   * Uses the four-argument constructor, which takes no ordering flag and sets noSorting, so
   * getComparator returns null here and for the other constants built the same way.
   */
  BATTERY_CHARGE_AT_BEGIN(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, ResultLevelType.COMPLEMENTARY, GPU_CPU_STORAGE),
  BATTERY_CHARGE_AT_END(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, ResultLevelType.COMPLEMENTARY, GPU_CPU_STORAGE),
  BATTERY_CONSUMPTION(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, ResultLevelType.COMPLEMENTARY, GPU_CPU_STORAGE),
  /**
   * Display and export go through different formatters here, and since no ordering flag is passed,
   * values of this type are never sorted.
   */
  BENCHMARK_DURATION(SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER, SECONDS_NO_DECIMALS_FORMATTER, ResultLevelType.COMPLEMENTARY, GPU_CPU_STORAGE),
  /**
   * Same formatters and unsorted behaviour as BENCHMARK_DURATION, but placed at the COMPONENT_TEST
   * level instead of COMPLEMENTARY.
   */
  BENCHMARK_DURATION_COMPONENT(SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER, SECONDS_NO_DECIMALS_FORMATTER, ResultLevelType.COMPONENT_TEST, GPU_CPU_STORAGE),
  /**
   * Same formatter pair as BENCHMARK_DURATION, but built with the five-argument constructor and
   * true, so it is sortable and getComparator gives the descending comparator, placing larger
   * values first.
   */
  ESTIMATED_BATTERY_LIFE(SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER, SECONDS_NO_DECIMALS_FORMATTER, true, ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  /**
   * Passing false selects ascending order, so getComparator returns the comparator that puts
   * smaller values first, the reverse of the score constants above.
   */
  THE_WEB_JUNGLE_PIN(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  THE_WEB_AMAZONIA(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  WRITING(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, ImmutableSet.of(CPU, GPU, STORAGE)),
  VIDEO_TO_GO_720P(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_TO_GO_1080P(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  MUSIC_TO_GO(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, ImmutableSet.of(CPU, GPU, STORAGE)),
  CASUAL_GAMING(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  INTERACTIVE_PHOTO_EDITING(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  BATCH_PHOTO_EDITING(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  BATCH_VIDEO_EDITING1(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  BATCH_VIDEO_EDITING2(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  MAINSTREAM_GAMING1(FPS_FORMATTER, SECONDS_5DEC_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  MAINSTREAM_GAMING2(FPS_FORMATTER, SECONDS_5DEC_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_CHAT_VIDEO_PLAYBACK1(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_CHAT_VIDEO_ENCODING(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_GROUP_CHAT_VIDEO_ENCODING(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_GROUP_CHAT_VIDEO_ENCODING(MILLISECONDS_5DEC_FORMATTER,
      MILLISECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_WORLD_OF_WARCRAFT(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_BATTLEFIELD3(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_ADOBE_PHOTOSHOP_LIGHT(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_ADOBE_PHOTOSHOP_HEAVY(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_ADOBE_INDESIGN(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_ADOBE_AFTER_EFFECTS(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_ADOBE_ILLUSTRATOR(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_MICROSOFT_WORD(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_MICROSOFT_EXCEL(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  STORAGE_MICROSOFT_POWER_POINT(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  /**
   * Each STORAGE_BANDWIDTH_ constant shares its suffix with a STORAGE_ timing constant above but
   * sorts the other way: true here puts larger values first, where the timing constants pass
   * false. The level is also TEST_PART_COMPLEMENTARY instead of TEST_PART.
   */
  STORAGE_BANDWIDTH_WORLD_OF_WARCRAFT(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_BATTLEFIELD3(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_LIGHT(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_HEAVY(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_ADOBE_INDESIGN(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_ADOBE_AFTER_EFFECTS(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_ADOBE_ILLUSTRATOR(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_MICROSOFT_WORD(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_MICROSOFT_EXCEL(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  STORAGE_BANDWIDTH_MICROSOFT_POWER_POINT(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  /**
   * The single per-pass member of the bandwidth group, at COMPONENT_TEST_SINGLE_PASS rather than
   * TEST_PART_COMPLEMENTARY.
   */
  STORAGE_BANDWIDTH_PER_PASS(BYTES_PER_S_AS_MB_S_FORMATTER, BYTES_PER_S_AS_MB_S_FORMATTER,
      true, ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_CPU_STORAGE),
  BYTES(BYTES_FORMATTER, BYTES_FORMATTER, true, ResultLevelType.TEST_PART_COMPLEMENTARY, GPU_CPU_STORAGE),
  PHOTOSHOP_LIGHT(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  PHOTOSHOP_HEAVY(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  INDESIGN(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  AFTER_EFFECTS(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  ILLUSTRATOR(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OFFICE_WORD(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OFFICE_EXCEL(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OFFICE_POWER_POINT(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  LIBRE_OFFICE_CALC(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  ADVANCED_PHOTO_EDITING1(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  ADVANCED_PHOTO_EDITING2(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_EDITING4K1(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  VIDEO_EDITING4K2(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  /**
   * This and the next constant use the ALL subsystem set and the TEST_SECONDARY level, unlike the
   * GPU_CPU_STORAGE test parts around them.
   */
  STORAGE_THROUGHPUT(MB_S_FORMATTER, MB_S_FORMATTER, true, ResultLevelType.TEST_SECONDARY, ALL),
  STORAGE_DATABASE_THROUGHPUT(TPS_FORMATTER, TPS_FORMATTER, true, ResultLevelType.TEST_SECONDARY, ALL),

  OPENCL_PHOTO_EDITING(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_CHAT_VIDEO_PLAYBACK(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  OPENCL_VIDEO_CHAT_VIDEO_ENCODING(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false, ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  EXPANDED_STORAGE_ADAPTIVITY(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),
  EXPANDED_STORAGE_CONSISTENCY(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),

  /**
   * The trailing remark is backed only by membership in NOT_UNIQUE_INSIDE_SINGLE_TEST, not by any
   * constructor argument; removing the constant from that set would make isUniqueInSingleTest
   * return true.
   */
  TIME(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE), // For items NOT unique in single test.
  FPS(FPS_FORMATTER, FPS_FORMATTER, true,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE), //For items NOT unique in single test.
  SUBTEST_PRIMARY_RESULT(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE), // For items NOT unique in single test.
  /**
   * Sits among the non-unique subtest constants but is not in NOT_UNIQUE_INSIDE_SINGLE_TEST, so
   * isUniqueInSingleTest returns true for it.
   */
  COMPUTER_VISION_SUBSCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE),
  /**
   * Listed in NOT_UNIQUE_INSIDE_SINGLE_TEST together with SUBTEST_SCORE_FOR_PASS and
   * SUBTEST_PRIMARY_RESULT.
   */
  SUBTEST_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_CPU_STORAGE),
  SUBTEST_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_CPU_STORAGE),

  //Extra results
  STRESS_TEST_PASS(SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, ALL),
  STRESS_TEST_FPS_STABILITY(STRESS_TEST_PERCENTAGE_1DEC_FORMATTER, STRESS_TEST_PERCENTAGE_1DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  SUSTAINED_TEST_FPS_STABILITY(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  /**
   * Targets NONE, unlike the other stress-test constants, which target ALL or GPU_ONLY.
   */
  STRESS_TEST_LOOP_DONE(SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, NONE),
  STRESS_TEST_GPU_TEMP_AVG_HIGH(SCORE_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  STRESS_TEST_GPU_TEMP_AVG_LOW(SCORE_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),

  //For results that aren't visible in the client UI yet.
  IN_DEVELOPMENT(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE),

  /**
   * isQuirksHack returns true for this constant and for QUIRKS_HACK, and for no other constant;
   * only QUIRKS_HACK is also in NOT_UNIQUE_INSIDE_SINGLE_TEST.
   */
  QUIRKS_HACK_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  QUIRKS_HACK(SECONDS_5DEC_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE),

  /**
   * None of the _UNKNOWN_PRESET constants is in CUSTOM_PRESET_REQUIRED, while CPU_TEST_1,
   * CPU_TEST_2, CPU_SCORE, PHYSICS_SCORE and PHYSICS_TEST are, so isCustomPresetRequired tells the
   * two groups apart.
   */
  CPU_TEST_1_UNKNOWN_PRESET(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, CPU_ONLY),
  CPU_TEST_2_UNKNOWN_PRESET(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, CPU_ONLY),
  CPU_SCORE_UNKNOWN_PRESET(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, CPU_ONLY),
  PHYSICS_SCORE_UNKNOWN_PRESET(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, CPU_ONLY),
  PHYSICS_TEST_UNKNOWN_PRESET(FPS_FORMATTER, FPS_FORMATTER, true, ResultLevelType.TEST_PART, CPU_ONLY),

  VRM_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, CPU_AND_GPU),
  VRM_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_OVERALL_SINGLE_PASS, CPU_AND_GPU),
  VRM_SUB_SCORE(VRMARK_PERCENTAGE_2DEC_FORMATTER, VRMARK_PERCENTAGE_2DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  VRM_SUB_SCORE_FOR_PASS(VRMARK_PERCENTAGE_2DEC_FORMATTER, VRMARK_PERCENTAGE_2DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  /**
   * false gives ascending order, and unlike the score constants around it, smaller values come
   * first.
   */
  VRM_PASSED(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, false,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  VRM_PASSED_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, false,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  FPS_AVERAGE(VRMARK_FPS_2DEC_FORMATTER, VRMARK_FPS_2DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  FPS_AVERAGE_FOR_PASS(VRMARK_FPS_2DEC_FORMATTER, VRMARK_FPS_2DEC_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  /**
   * Both TARGET_FPS constants are in NOT_UNIQUE_INSIDE_SINGLE_TEST and target DISPLAY_ONLY.
   */
  TARGET_FPS(FPS_FORMATTER, FPS_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  TARGET_FPS_FOR_PASS(FPS_FORMATTER, FPS_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, DISPLAY_ONLY),
  /**
   * Built with the four-argument constructor, as is its _FOR_PASS twin below, so both are unsorted
   * and getComparator returns null for them.
   */
  FPS_FIDELITY(VRMARK_PERCENTAGE_2DEC_FORMATTER, VRMARK_PERCENTAGE_2DEC_FORMATTER,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  FPS_FIDELITY_FOR_PASS(VRMARK_PERCENTAGE_2DEC_FORMATTER, VRMARK_PERCENTAGE_2DEC_FORMATTER,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  /**
   * Sorted ascending, whereas FRAMES_AT_TARGET below passes true and sorts with larger values
   * first.
   */
  FRAMES_UNDER_TARGET(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, false,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  FRAMES_UNDER_TARGET_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, false,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_ONLY),
  FRAMES_AT_TARGET(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_ONLY),
  FRAMES_AT_TARGET_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_ONLY),
  FPS_AVERAGE_STANDARD(FPS_FORMATTER, FPS_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  FPS_AVERAGE_FOR_PASS_STANDARD(FPS_FORMATTER, FPS_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),

  VRMA_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, CPU_AND_GPU),
  VRMA_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_OVERALL_SINGLE_PASS, CPU_AND_GPU),
  VRMA_COMPONENT_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, CPU_AND_GPU),
  VRMA_COMPONENT_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, CPU_AND_GPU),
  VRMA_TEST_PART(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, CPU_AND_GPU),

  VRMA_COMPLEMENTARY_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPLEMENTARY, CPU_AND_GPU),

  AVERAGE_FPS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPLEMENTARY, CPU_AND_GPU),

  DROPPED_FRAMES(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPLEMENTARY, CPU_AND_GPU),

  APP_DROPPED_FRAMES(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPLEMENTARY, CPU_AND_GPU),

  COMPOSITOR_DROPPED_FRAMES(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPLEMENTARY, CPU_AND_GPU),

  // Overall
  LATENCY_OVERALL_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.OVERALL, DISPLAY_ONLY),
  LATENCY_OVERALL_SCORE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_OVERALL_SINGLE_PASS, DISPLAY_ONLY),
  // Component test
  LATENCY_COMPONENT_SCORE(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  /**
   * Passes false, so it sorts ascending, while the overall latency score above sorts descending.
   */
  LATENCY_COMPONENT_SCORE_FOR_PASS(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, DISPLAY_ONLY),

  // Test part
  LATENCY_MICROSECONDS(MICROSECONDS_5DEC_FORMATTER, MICROSECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, DISPLAY_ONLY),

  /**
   * In NOT_UNIQUE_INSIDE_SINGLE_TEST, while LATENCY_MICROSECONDS above is not, so only this
   * latency part may repeat inside a test.
   */
  LATENCY_MILLISECONDS(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, DISPLAY_ONLY),

  /**
   * Built with the six-argument constructor like PCM10_WORKLOAD_SCORE below; both are also in
   * NOT_UNIQUE_INSIDE_SINGLE_TEST.
   */
  PCM10_WORKLOADSET_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  PCM10_WORKLOAD_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  /**
   * Display uses SECONDS_FORMATTER and export uses SECONDS_5DEC_FORMATTER, and the constant is in
   * NOT_UNIQUE_INSIDE_SINGLE_TEST.
   */
  TIME_SECONDS(SECONDS_FORMATTER, SECONDS_5DEC_FORMATTER, false,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE), //for various amount of seconds.
  /**
   * Not listed in NOT_UNIQUE_INSIDE_SINGLE_TEST, so isUniqueInSingleTest returns true for it.
   */
  FPS_PART(FPS_FORMATTER, FPS_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, GPU_CPU_STORAGE), //for various amount of FPS, but not the OVERALL MAIN FPS score.
  /**
   * This and the next five PCM10_BATTERYLIFE_ runtime constants use the four-argument constructor,
   * so getComparator returns null for all six.
   */
  PCM10_BATTERYLIFE_RUNTIME(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_RUNTIME_ESTIMATE(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.OVERALL, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_RUNTIME_ESTIMATE_CUSTOM(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.COMPLEMENTARY_OVERALL, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_BENCHMARK_RUNTIME(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_WORKLOAD_RUNTIME(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.TEST_SECONDARY, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_RUNTIME_FOR_PASS(SECONDS_TO_HOUR_MINUTE, SECONDS_TO_MINUTE_ROUNDED,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, GPU_CPU_STORAGE),
  /**
   * Sortable, unlike the runtime constants above, because it passes true through the five-argument
   * constructor.
   */
  PCM10_BATTERYLIFE_PERFORMANCE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, GPU_CPU_STORAGE),
  PCM10_BATTERYLIFE_PERFORMANCE_FOR_PASS(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, ImmutableSet.of(CPU, GPU, STORAGE)),
  PCM10_BATTERYLIFE_PASS_COUNT(SCORE_FORMATTER, SCORE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY), //Pass count.
  PCM10_BATTERYLIFE_LEVEL(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  PERCENTAGE_STORAGE_TEST_PART(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, true,
      ResultLevelType.TEST_PART, ImmutableSet.of(STORAGE)),
  MICROSECONDS_STORAGE_TEST_PART(MICROSECONDS_5DEC_FORMATTER, MICROSECONDS_5DEC_FORMATTER, true,
      ResultLevelType.TEST_PART, ImmutableSet.of(STORAGE)),
  PCM10_BATTERYLIFE_LEVEL_FOR_PASS(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, ImmutableSet.of(CPU, GPU, STORAGE)),
  PCM10_TEMPORARY_OVERALL(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.TEST_PART, ImmutableSet.of(CPU, GPU, STORAGE)),
  MILLISECONDS_STORAGE_TEST_PART(MILLISECONDS_5DEC_FORMATTER, MILLISECONDS_5DEC_FORMATTER, true,
      ResultLevelType.TEST_PART, ImmutableSet.of(STORAGE)),
  BANDWIDTH_STORAGE_TEST_PART(MB_S_FORMATTER, MB_S_FORMATTER, true,
      ResultLevelType.TEST_PART, ImmutableSet.of(STORAGE)),

  BANDWIDTH(MB_S_FORMATTER, MB_S_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, ImmutableSet.of(STORAGE)),
  BANDWIDTH_FOR_PASS(MB_S_FORMATTER, MB_S_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST_SINGLE_PASS, ImmutableSet.of(STORAGE)),
  ACCESS_TIME(ACCESS_TIME_FORMATTER, ACCESS_TIME_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, ImmutableSet.of(STORAGE)),
  ACCESS_TIME_FOR_PASS(ACCESS_TIME_FORMATTER, ACCESS_TIME_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, ImmutableSet.of(STORAGE)),

  /**
   * The SERVERMARK_ constants and STANDARD_DEVIATION all target DISPLAY_ONLY at the COMPONENT_TEST
   * level, and each sorts descending.
   */
  SERVERMARK_CLIENTS_COUNT(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
        ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  SERVERMARK_PCMARK_SCORE(SCORE_FORMATTER, SCORE_FORMATTER_NO_SPACES, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  SERVERMARK_CLIENTS_FPS(FPS_FORMATTER_NO_DECIMALS, FPS_FORMATTER_NO_DECIMALS, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  SERVERMARK_CLIENTS_DB(DECIBEL_FORMATTER, DECIBEL_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  SERVERMARK_CLIENTS_BITRATE(KBPS_FORMATTER, KBPS_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY),
  /**
   * The semicolon ends the constant list; everything after it is static or instance state shared
   * by the constants.
   */
  STANDARD_DEVIATION(PERCENTAGE_FORMATTER, PERCENTAGE_FORMATTER, true,
      ResultLevelType.COMPONENT_TEST, DISPLAY_ONLY);

  /** Results that can appear more than once inside a single test. */
  private static final ImmutableSet<ResultBaseType> NOT_UNIQUE_INSIDE_SINGLE_TEST = Sets.immutableEnumSet(
      FPS,
      TIME,
      DRAW_CALLS_PER_FRAME_SCORE,
      DRAW_CALLS_PER_SECOND_SCORE,
      FINAL_FPS_SCORE,
      IN_DEVELOPMENT,
      SUBTEST_SCORE_FOR_PASS,
      QUIRKS_HACK,
      SUBTEST_PRIMARY_RESULT,
      SUBTEST_SCORE,
      LATENCY_MILLISECONDS,
      TIME_SECONDS,
      PCM10_WORKLOAD_SCORE,
      PCM10_WORKLOADSET_SCORE,
      PCMARK,
      TARGET_FPS,
      TARGET_FPS_FOR_PASS
    );

  /**
   * Holds the constants for which isCustomPresetRequired returns true. Membership is explicit, so
   * a new constant stays outside it until listed here. Like the set above, it is initialized only
   * after every constant exists, because Java creates enum constants before the other static
   * fields, so no constructor may read it.
   */
  private static final ImmutableSet<ResultBaseType> CUSTOM_PRESET_REQUIRED = Sets.immutableEnumSet(
      DM_SCORE,
      DM_SCORE_FOR_PASS,
      GRAPHICS_SCORE,
      GRAPHICS_SCORE_FOR_PASS,
      PHYSICS_SCORE,
      PHYSICS_SCORE_FOR_PASS,
      CPU_SCORE,
      CPU_SCORE_FOR_PASS,
      PCMARK_FOR_PASS,
      PCMARK,
      COMBINED_SCORE,
      SM2_SCORE,
      SM3_SCORE,
      GT,
      GT_1,
      GT_2,
      GT_3,
      GT_4,
      CPU_TEST,
      CPU_TEST_1,
      CPU_TEST_2,
      PHYSICS_TEST,
      PHYSICS0_TEST,
      PHYSICS1_TEST,
      PHYSICS2_TEST,
      PHYSICS3_TEST,
      CPU0_TEST,
      CPU1_TEST,
      CPU2_TEST,
      CPU3_TEST,
      COMBINED_TEST,
      DEMO,
      GAME_SCORE,
      WORK_OVERALL,
      HOME_OVERALL,
      CREATIVE_OVERALL,
      ADOBE_CREATIVE_SUITE_OVERALL,
      OFFICE_OVERALL,
      STORAGE_OVERALL,
      STORAGE_BANDWIDTH_OVERALL,
      DRAW_CALLS_PER_SECOND_SCORE,
      FINAL_FPS_SCORE,
      ESTIMATED_BATTERY_LIFE);

  /**
   * Orders two Comparable values either in natural order or reversed, with the direction fixed at
   * construction. It is Serializable so that a sorted collection holding it can itself be
   * serialized.
   */
  static class ResultComparator<T extends Comparable<T>> implements Comparator<T>, Serializable {
    private final boolean ascendingOrder; //true for results where a lower number is better.

    public ResultComparator(boolean ascendingOrder) {
      this.ascendingOrder = ascendingOrder;
    }

    /**
     * Neither argument may be null, because compareTo is called on one of them. Example: for 3 and
     * 7, ascending gives 3.compareTo(7) < 0, so 3 comes first; descending gives 7.compareTo(3) >
     * 0, so 7 comes first.
     */
    @Override
    public int compare(T left, T right) {
      if (ascendingOrder) {
        return left.compareTo(right);
      } else {
        // Reversal swaps the arguments instead of negating the result, so a compareTo that returns
        // Integer.MIN_VALUE still reverses correctly.
        return right.compareTo(left);
      }
    }
  }

  /**
   * Both shared instances are raw so that getComparator can return them as Comparator<Number>.
   * Each compare call then invokes compareTo on the actual values, so the two values must be
   * Comparable instances that accept each other, for example two Doubles.
   */
  private static final ResultComparator ASCENDING_ORDER_COMPARATOR = new ResultComparator(true);
  private static final ResultComparator DESCENDING_ORDER_COMPARATOR = new ResultComparator(false);

  private final ResultValueFormatter exportFormatter;
  /**
   * Same object as exportFormatter unless the six-argument constructor supplied a separate one.
   */
  private final ResultValueFormatter pdfExportFormatter;
  /**
   * The formatter for on-screen display, returned by getFormatter; in many constants it differs
   * from the export formatter.
   */
  private final ResultValueFormatter valueFormatter;

  private final boolean descendingOrder; //true for results where a higher number is better.
  /**
   * Only the four-argument constructor sets this to true. When it is true, getComparator returns
   * null and descendingOrder is ignored.
   */
  private final boolean noSorting;
  /**
   * Read by both getScoreLevel and getResultLevelType.
   */
  private final ResultLevelType resultLevelType;
  /**
   * An ImmutableSet, so getScoreTargetSubsystems can return it directly without callers being able
   * to change it.
   */
  private final ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem;

  /**
   * Used by sortable constants that have no separate PDF formatter. A null argument makes
   * checkNotNull throw NullPointerException during enum initialization, which fails loading of the
   * whole enum rather than just one constant.
   */
  ResultBaseType(
      ResultValueFormatter valueFormatter,
      ResultValueFormatter exportFormatter,
      boolean descendingOrder,
      ResultLevelType resultLevelType,
      ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem) {

    checkNotNull(valueFormatter);
    checkNotNull(exportFormatter);
    checkNotNull(resultLevelType);
    checkNotNull(resultTargetSubsystem);

    this.valueFormatter = valueFormatter;
    this.exportFormatter = exportFormatter;
    // Reusing exportFormatter keeps getPdfExportFormatter non-null without needing a separate
    // argument.
    pdfExportFormatter = exportFormatter;
    this.resultLevelType = resultLevelType;
    this.resultTargetSubsystem = resultTargetSubsystem;
    this.descendingOrder = descendingOrder;
    // Every sortable constructor clears this flag, so only the four-argument constructor can
    // produce an unsorted constant.
    noSorting = false;
  }

  /**
   * Used when the PDF output needs a formatter different from the plain export, as with DM_SCORE
   * or FPS_PERCENT. This constructor checks all five reference arguments.
   */
  ResultBaseType(
      ResultValueFormatter valueFormatter,
      ResultValueFormatter exportFormatter,
      ResultValueFormatter pdfExportFormatter,
      boolean descendingOrder,
      ResultLevelType resultLevelType,
      ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem) {

    checkNotNull(valueFormatter);
    checkNotNull(exportFormatter);
    checkNotNull(pdfExportFormatter);
    checkNotNull(resultLevelType);
    checkNotNull(resultTargetSubsystem);

    this.valueFormatter = valueFormatter;
    this.exportFormatter = exportFormatter;
    this.pdfExportFormatter = pdfExportFormatter;
    this.resultLevelType = resultLevelType;
    this.resultTargetSubsystem = resultTargetSubsystem;
    this.descendingOrder = descendingOrder;
    noSorting = false;
  }

  /**
   * Used for constants whose values are not ranked. Having no ordering parameter at all keeps
   * callers from passing a direction that would be ignored anyway.
   */
  ResultBaseType(
      ResultValueFormatter valueFormatter,
      ResultValueFormatter exportFormatter,
      ResultLevelType resultLevelType,
      ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem) {

    checkNotNull(valueFormatter);
    checkNotNull(exportFormatter);
    checkNotNull(resultLevelType);
    checkNotNull(resultTargetSubsystem);

    this.valueFormatter = valueFormatter;
    this.exportFormatter = exportFormatter;
    this.pdfExportFormatter = exportFormatter;
    this.resultLevelType = resultLevelType;
    this.resultTargetSubsystem = resultTargetSubsystem;
    descendingOrder = false; //descendingOrder property is actually unused if noSorting is true.
    noSorting = true;
  }

  /**
   * Returns the same set that was passed to the constructor; it may be empty, as for UNKNOWN, DEMO
   * and GAME_SCORE.
   */
  public ImmutableSet<ResultTargetSubsystem> getScoreTargetSubsystems() {
    return resultTargetSubsystem;
  }

  /**
   * Returns exactly what getResultLevelType returns; the two getters read the same field.
   */
  public ResultLevelType getScoreLevel() {
    return resultLevelType;
  }

  /**
   * Answered by a lookup in an enum-backed set. For example FPS and TARGET_FPS give false, while
   * DM_SCORE gives true.
   */
  public boolean isUniqueInSingleTest() {
    return !NOT_UNIQUE_INSIDE_SINGLE_TEST.contains(this);
  }

  /**
   * For DM_SCORE this is SCORE_FORMATTER, while getExportFormatter returns
   * SCORE_FORMATTER_NO_SPACES.
   */
  public ResultValueFormatter getFormatter() {
    return valueFormatter;
  }

  public ResultValueFormatter getExportFormatter() {
    return exportFormatter;
  }

  /**
   * For five-argument and four-argument constants this is the same object that getExportFormatter
   * returns.
   */
  public ResultValueFormatter getPdfExportFormatter() {
    return pdfExportFormatter;
  }

  public ResultLevelType getResultLevelType() {
    return resultLevelType;
  }

  /**
   * Identity comparison is enough here because each enum constant exists exactly once.
   */
  public boolean isQuirksHack() {
    return this == QUIRKS_HACK || this == QUIRKS_HACK_OVERALL;
  }

  /**
   * Returns a comparator for values of this ResultBaseType, or null if
   * values of this type are not sorted.
   */
  public Comparator<Number> getComparator(){
    // Checked before descendingOrder because four-argument constants leave descendingOrder false,
    // which would otherwise return the ascending comparator instead of null. Callers must handle
    // null: BATTERY_CONSUMPTION gives null, ESTIMATED_BATTERY_LIFE the descending comparator, and
    // WRITING the ascending one.
    if(noSorting){
      return null;
    } else if(descendingOrder){
      return DESCENDING_ORDER_COMPARATOR;
    } else {
      return ASCENDING_ORDER_COMPARATOR;
    }
  }

  /**
   * True only for the constants listed in CUSTOM_PRESET_REQUIRED; for example GT_1 gives true and
   * CPU_TEST_1_UNKNOWN_PRESET gives false.
   */
  public boolean isCustomPresetRequired() {
    return CUSTOM_PRESET_REQUIRED.contains(this);
  }

  @ODataValue
  @JsonIgnore
  public String getHumanFriendlyName() {
    StringBuilder name = new StringBuilder();
    // split drops trailing empty strings, and no constant name has a leading or doubled
    // underscore, so every word here is non-empty; the length checks below still keep an empty
    // word from making substring throw.
    for (String word : name().split("_")) {
      // Adds a space before every word except the first, so the label never starts or ends with a
      // space.
      if (name.length() > 0) {
        name.append(' ');
      }
      if (word.length() > 0) {
        String first = word.substring(0, 1);
        name.append(first.toUpperCase(Locale.ENGLISH));
      }
      if (word.length() > 1) {
        String rest = word.substring(1);
        // Digits pass through toLowerCase unchanged, so a word like PCM10 becomes Pcm10.
        name.append(rest.toLowerCase(Locale.ENGLISH));
      }
    }
    // Example: PCM10_BATTERYLIFE_RUNTIME_FOR_PASS yields "Pcm10 Batterylife Runtime For Pass", and
    // VIDEO_EDITING4K1 yields "Video Editing4k1".
    return name.toString();
  }
}
