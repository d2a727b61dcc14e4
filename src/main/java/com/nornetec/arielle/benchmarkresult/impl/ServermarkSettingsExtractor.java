/*
 * Builds the displayed settings list of a benchmark result from the run state's settings, keeping
 * only six setting types and labelling each with a fixed caption. The output follows the caption
 * map's insertion order, not the order of the run state, and a workload value is reformatted for
 * display before being stored.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ServermarkSettingsExtractor implements SettingsExtractor {

  private static final ImmutableMap.Builder<SettingType, String> builder = ImmutableMap.builder();

  static {
    builder.put(SettingType.WORKLOAD, "Workload");
    builder.put(SettingType.DUTY_CYCLE, "Duty Cycle (%)");
    builder.put(SettingType.LIMIT_PASSING, "Passing Limit");
    builder.put(SettingType.SERVER_ADDRESS, "Server Address");
    builder.put(SettingType.SERVER_ENTRY_POINT, "Server Entry Point");
    builder.put(SettingType.TEMPLATE_NAME, "Template Name");
  }

  /**
   * Built from the static builder, so the insertion order above fixes the order of the extracted
   * settings.
   */
  private final ImmutableMap<SettingType, String> TYPES_TO_COLLECT = builder.build();

  @Override
  public void extractSettings(ResultPackageAsModels resultPackage,
      BenchmarkResultImpl benchmarkResult) {
    final ImmutableList.Builder<FormattedNameValue> settings = ImmutableList.builder();
    for(Map.Entry<SettingType, String> entry : TYPES_TO_COLLECT.entrySet()) {
      // Only the first setting of each type is taken because of the break, and a type absent from
      // the run state adds nothing.
      for (ConcreteSetting setting : resultPackage.getBenchmarkRunState().getSettings()) {
        if(setting.getType() == entry.getKey()) {
          if(setting.getType() == SettingType.WORKLOAD) {
            settings.add(new FormattedNameValue(TYPES_TO_COLLECT.get(setting.getType()), formatWorkloadName(setting.getStringValue())));
          } else {
            settings.add(new FormattedNameValue(TYPES_TO_COLLECT.get(setting.getType()), setting.getStringValue()));
          }
          break;
        }
      }
    }
    benchmarkResult.setSettings(settings.build());
  }

  /**
   * Turns a raw workload id into a title: for "pcmark10_video_conference" the replacements give
   * "PCMark 10 video conference", and the loop then upper-cases each letter after a space to give
   * "PCMark 10 Video Conference".
   */
  private String formatWorkloadName(String sourceName) {
    String formattedName = sourceName;
    formattedName = formattedName.replace("pcmark10", "PCMark 10");
    formattedName = formattedName.replaceAll("_", " ");
    formattedName = formattedName.trim();
    char[] chars;
    int index = 0;
    // capitalize the character following each space
    while ((index = formattedName.indexOf(' ', index)) > 0) {
      chars = formattedName.toCharArray();
      chars[index + 1] = Character.toUpperCase(chars[index + 1]);
      formattedName = new String(chars);
      index++;
    }
    return formattedName;
  }
}
