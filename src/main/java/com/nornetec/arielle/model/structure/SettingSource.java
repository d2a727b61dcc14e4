package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.google.common.collect.ImmutableList;

/**
 * A layer of settings that falls back to its parent layer for the types it does not hold itself.
 */
public interface SettingSource<T extends Setting>
{
  void resolveIncludes(String absoluteRootPath, BenchmarkTestDefRepository repo);

  /**
   * The settings held by this layer only.
   */
  ImmutableList<T> getLocalSettings();

  /**
   * The settings of this layer together with those inherited from the parents.
   */
  ImmutableList<T> getSettings();

  ImmutableList<T> getSettings(boolean checkForMutability);

  void setMutable();

  boolean areAllSettingsMutable();

  /**
   * Removes the local settings of the type; returns whether any was removed.
   */
  boolean removeSettingByType(SettingType type);

  /**
   * Removes the local settings of the type, or, when there is none, those of the parent.
   */
  void removeSettingByTypeWithParentResolution(SettingType type);

  void setSettings(ImmutableList<T> settings);

  /**
   * Replaces the local setting of the same type, or adds it.
   */
  void setSetting(T setting);

  /**
   * Falls back to the parents for a type this layer does not hold, per the rule above.
   */
  T getSettingByType(SettingType type);

  int getIntSetting(SettingType type, int defaultValue);

  boolean getBooleanSetting(SettingType type, boolean defaultValue);

  String getStringSetting(SettingType type, String defaultValue);

  /**
   * Lookups fall back to this parent. PresetTemplate sets itself as the parent of each of its
   * workload sets.
   */
  void setParent(SettingSource<T> parent);

  SettingSource<T> getParent();
}
