/*
 * Jackson mixin for Preset: Jackson copies only these annotations onto Preset's matching members,
 * so a preset is written as its name() string and read back through valueOf.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.types.Preset;

public class PresetLongMixin {
  @JsonIgnore
  public static Preset getPresetByShortName(String shortName) {
    return null;
  }

  @JsonValue
  public String name() {
    return null;
  }

  /**
   * JsonValue(false) turns off any value marking on this getter, which leaves name() as the only
   * value accessor.
   */
  @JsonValue(value = false)
  public String getShortNameOrDefaultD() {
    return null;
  }

  @JsonCreator
  public static Preset valueOf(String name) {
    return null;
  }
}
