package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.collect.ImmutableList;

/**
 * The settings of a run, a workload set or a workload. A setting not held locally is looked up in
 * the parent (workload, then its set, then the run), so a local setting wins over the parent's.
 */
public abstract class AbstractWorkloadSettingSource implements SettingSource<ConcreteSetting> {

  /**
   * This must not be set to null: getSettings, setSetting and removeSettingByType iterate it.
   */
  private ImmutableList<ConcreteSetting> settings = ImmutableList.of();

  @JsonIgnore
  private SettingSource<ConcreteSetting> parent;

  @Override
  public void resolveIncludes(String absoluteRootPath, BenchmarkTestDefRepository repo) {
    // Concrete settings have no includes.
  }

  @Override
  @JsonIgnore
  public ImmutableList<ConcreteSetting> getLocalSettings() {
    return settings;
  }

  /**
   * Local settings first, then the parent's settings of the types not held locally. The parent's
   * are the very instances the parent holds.
   */
  @Override
  public ImmutableList<ConcreteSetting> getSettings() {
    // Example: local [A=1] with parent [A=2, B=3] gives [A=1, B=3]. The parent's getSettings
    // resolves its own parent in the same way.
    ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
    builder.addAll(settings);
    if (parent != null) {
      for (ConcreteSetting setting : parent.getSettings()) {
        if (SettingUtil.findSettingByType(setting.getType(), settings) == null) {
          builder.add(setting);
        }
      }
    }
    return builder.build();
  }

  @Override
  public ImmutableList<ConcreteSetting> getSettings(boolean checkForMutability) {
    // The flag is ignored, and no mutability check is made here.
    return getSettings();
  }

  /**
   * This does nothing, and areAllSettingsMutable always answers false.
   */
  @Override
  public void setMutable() {
  }

  @Override
  public boolean areAllSettingsMutable() {
    return false;
  }

  @Override
  public boolean removeSettingByType(SettingType type) {
    // This removes every local setting of the type, not just the first. The list is rebuilt, so
    // lists handed out earlier keep their old contents.
    ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
    boolean removed = false;
    for (ConcreteSetting setting : settings) {
      if (setting.getType() != type) {
        builder.add(setting);
      } else {
        removed = true;
      }
    }
    settings = builder.build();
    return removed;
  }

  /**
   * Removes the local setting of the type, or else the parent's, one level up only.
   */
  @Override
  public void removeSettingByTypeWithParentResolution(SettingType type) {
    // A grandparent is left untouched, so getSettings can still return the type afterwards.
    if (!removeSettingByType(type) && parent != null) {
      parent.removeSettingByType(type);
    }
  }

  @Override
  public void setSettings(ImmutableList<ConcreteSetting> settings) {
    this.settings = settings;
  }

  /**
   * Replaces the local setting of the same type in its place, or appends the setting.
   */
  @Override
  public void setSetting(ConcreteSetting setting) {
    ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
    boolean replaced = false;
    for (ConcreteSetting s : settings) {
      // Duplicates of the type collapse into one at the first one's position. Example: [A1, B, A2]
      // with a new A3 gives [A3, B].
      if (s.getType() == setting.getType()) {
        if (!replaced) {
          builder.add(setting);
          replaced = true;
        }
      } else {
        builder.add(s);
      }
    }
    if (!replaced) {
      builder.add(setting);
    }
    settings = builder.build();
  }

  @Override
  @JsonIgnore
  public ConcreteSetting getSettingByType(SettingType type) {
    return SettingUtil.findSettingByType(settings, parent, type);
  }

  @Override
  @JsonIgnore
  public int getIntSetting(SettingType type, int defaultValue) {
    return SettingUtil.getIntSetting(settings, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public boolean getBooleanSetting(SettingType type, boolean defaultValue) {
    return SettingUtil.getBooleanSetting(settings, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public String getStringSetting(SettingType type, String defaultValue) {
    return SettingUtil.getStringSetting(settings, parent, type, defaultValue);
  }

  @Override
  public void setParent(SettingSource<ConcreteSetting> parent) {
    this.parent = parent;
  }

  @Override
  @JsonIgnore
  public SettingSource<ConcreteSetting> getParent() {
    return parent;
  }

  /**
   * Covers the local settings only; the parent is left out, since it holds its children.
   */
  @Override
  public int hashCode() {
    // The local settings alone decide equality, so equal sources under different parents compare
    // equal.
    return settings == null ? 0 : settings.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    AbstractWorkloadSettingSource other = (AbstractWorkloadSettingSource) obj;
    return settings == null ? other.settings == null : settings.equals(other.settings);
  }
}
