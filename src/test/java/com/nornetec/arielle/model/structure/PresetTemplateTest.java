/*
 * Reads preset JSON through the common mapper and checks how settings resolve across three levels.
 * The JSON uses unquoted keys and single-quoted strings. A workload's setting comes from the
 * workload if it defines one, then from its set, then from the preset. Further tests check that
 * allowedValues, and min and max with a disabledValue, limit what a setting accepts from a string.
 */
package com.nornetec.arielle.model.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;

class PresetTemplateTest {

  /**
   * The preset defines width 1920 (mutable, allowed 1920 or 2560) and height 1080. The set
   * overrides height to 1440 and adds loop count 3. The workload overrides loop count to 5.
   */
  private static final String PRESET_JSON = "{"
      + "version: '1.2',"
      + "settings: {all: [{SCREEN_WIDTH: 1920, allowedValues: [{value: 1920}, {value: 2560}], mutable: true},"
      + "                 {SCREEN_HEIGHT: 1080}]},"
      + "workloadSets: [{setType: 'IN_DEVELOPMENT_1',"
      + "  settings: {all: [{LOOP_COUNT: 3}, {SCREEN_HEIGHT: 1440}]},"
      + "  workloads: [{workloadType: 'IN_DEVELOPMENT_1', settings: {all: [{LOOP_COUNT: 5}]}}]}]"
      + "}";

  @Test
  void workloadSettingsFallBackThroughSetToPresetAndLocalWins() throws Exception {
    PresetTemplate preset = JsonUtil.getCommonMapper().readValue(PRESET_JSON, PresetTemplate.class);

    assertEquals(new Version("1.2"), preset.getTestVersion());
    assertEquals(ImmutableSet.of(WorkloadSetTypeEnum.IN_DEVELOPMENT_1), preset.getWorkloadSetTypes());
    WorkloadSetTemplate set = preset.getWorkloadSets().get(0);
    WorkloadTemplate workload = set.getWorkloads().get(0);
    // This compares identity, not equality: the set's parent must be the very preset instance that
    // was deserialized.
    assertTrue(set.getParent() == preset);

    // Loop count 5 comes from the workload itself, not from the set's 3. Height 1440 comes from
    // the set and width 1920 from the preset. The merged view therefore has three distinct types,
    // and the preset keeps its own 1080.
    assertEquals(5, workload.getIntSetting(SettingType.LOOP_COUNT, 0));
    assertEquals(1440, workload.getIntSetting(SettingType.SCREEN_HEIGHT, 0));
    assertEquals(1920, workload.getIntSetting(SettingType.SCREEN_WIDTH, 0));
    assertEquals(3, workload.getSettings().size());
    assertEquals(1080, preset.getIntSetting(SettingType.SCREEN_HEIGHT, 0));
  }

  @Test
  void allowedValuesFromJsonLimitWhatASettingTakes() throws Exception {
    PresetTemplate preset = JsonUtil.getCommonMapper().readValue(PRESET_JSON, PresetTemplate.class);
    SettingTemplate width = preset.getWorkloadSets().get(0).getWorkloads().get(0)
        .getSettingByType(SettingType.SCREEN_WIDTH);

    assertTrue(width.getValueSet().isValid(2560));
    // 1280 is not among the allowed values, so it is invalid. The failed trySetString below leaves
    // 2560 in place.
    assertFalse(width.getValueSet().isValid(1280));
    assertTrue(width.getValueSet().trySetString("2560"));
    assertFalse(width.getValueSet().trySetString("1280"));
    assertEquals(2560, width.getIntValue());
  }

  @Test
  void aSettingTakesItsDisabledValueOutsideItsRange() throws Exception {
    PresetTemplate preset = JsonUtil.getCommonMapper().readValue("{version: '1.0', settings: {all: "
        + "[{LOOP_COUNT: 3, min: 1, max: 10, disabledValue: 0, mutable: true}]}, workloadSets: []}", PresetTemplate.class);
    SettingTemplate loops = preset.getSettingByType(SettingType.LOOP_COUNT);

    // 0 lies below min 1, but it is the disabledValue, so it is accepted. 11 is above max and is
    // rejected, leaving the value at 0.
    assertTrue(loops.getValueSet().trySetString("0"));
    assertFalse(loops.getValueSet().trySetString("11"));
    assertEquals(0, loops.getIntValue());
  }
}
