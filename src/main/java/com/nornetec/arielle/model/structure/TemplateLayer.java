/*
 * One layer in a chain of setting templates. Each layer keeps the templates that apply to the
 * current platform and can link to a parent layer. Lookups merge this layer's list with the
 * parent's. resolveIncludes resolves the parent first, then rebuilds this layer's list from the
 * original SettingsTemplate, which discards earlier edits made here. The local list is an
 * immutable Guava list that is replaced, not modified, on every change. Subclasses supply the name
 * used in logs.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;

public abstract class TemplateLayer implements SettingSource<SettingTemplate>
{
  /**
   * The source is kept so that resolveIncludes can reload the includes and apply the platform
   * filter again.
   */
  private final SettingsTemplate originalSettingTemplates;
  @JsonProperty
  private ImmutableList<SettingTemplate> settingTemplates;

  @JsonIgnore
  private SettingSource<SettingTemplate> parent;

  public TemplateLayer(SettingsTemplate settingTemplates)
  {
    // A null argument is replaced by an empty SettingsTemplate, so later calls never see null
    // here.
    settingTemplates = settingTemplates == null ? new SettingsTemplate() : settingTemplates;
    this.originalSettingTemplates = settingTemplates;
    this.settingTemplates = ImmutableList.copyOf(settingTemplates.getAllForPlatform(Version.Platform.currentPlatform()));
  }

  @Override
  public void resolveIncludes(String absoluteRootPath, BenchmarkTestDefRepository repo)
  {
    if (getParent() != null)
    {
      getParent().resolveIncludes(absoluteRootPath, repo);
    }
    originalSettingTemplates.resolveIncludes(absoluteRootPath, repo);
    this.settingTemplates = ImmutableList.copyOf(originalSettingTemplates.getAllForPlatform(Version.Platform
        .currentPlatform()));
  }

  @Override
  @JsonIgnore
  public ImmutableList<SettingTemplate> getLocalSettings()
  {
    return settingTemplates;
  }

  @Override
  @JsonIgnore
  public ImmutableList<SettingTemplate> getSettings()
  {
    return getSettings(true);
  }

  @Override
  public ImmutableList<SettingTemplate> getSettings(boolean checkForMutability)
  {
    // The set builder drops any entry equal to one already added. Local entries go in first, so
    // they win over equal entries from the parent.
    ImmutableSet.Builder<SettingTemplate> builder = ImmutableSet.builder();
    builder.addAll(settingTemplates);
    if (getParent() != null)
    {
      // The parent is asked with false, so mutable copies are made only once, at the layer that
      // was first called.
      builder.addAll(getParent().getSettings(false));
    }
    if (checkForMutability && areAllSettingsMutable())
    {
      ImmutableSet.Builder<SettingTemplate> mutableBuilder = ImmutableSet.builder();
      for (SettingTemplate setting : builder.build())
      {
        SettingTemplate copy = setting.copyMutable();
        mutableBuilder.add(copy);
      }
      ArrayList<SettingTemplate> list = new ArrayList<SettingTemplate>(mutableBuilder.build());
      // The result is sorted with SETTING_COMPARATOR, so its order does not depend on which layer
      // held each setting.
      Collections.sort(list, SettingTemplate.SETTING_COMPARATOR);
      return ImmutableList.copyOf(list);
    }
    else
    {
      ArrayList<SettingTemplate> list = new ArrayList<SettingTemplate>(builder.build());
      Collections.sort(list, SettingTemplate.SETTING_COMPARATOR);
      return ImmutableList.copyOf(list);
    }
  }

  @Override
  public void setMutable()
  {
    if (getParent() != null)
    {
      // Walks to the root first, replacing the local list of every layer in the chain with mutable
      // copies.
      getParent().setMutable();
    }
    ImmutableList.Builder<SettingTemplate> mutableBuilder = ImmutableList.builder();
    for (SettingTemplate setting : settingTemplates)
    {
      SettingTemplate copy = setting.copyMutable();
      mutableBuilder.add(copy);
    }
    settingTemplates = mutableBuilder.build();
  }

  @Override
  public boolean areAllSettingsMutable()
  {
    // The answer comes from the topmost layer. A layer without a parent returns false, unless a
    // parent type overrides this.
    if (parent != null)
    {
      return parent.areAllSettingsMutable();
    }
    return false;
  }

  @Override
  public boolean removeSettingByType(SettingType type)
  {
    // Rebuilds the local list without the entries of the given type and reports whether any were
    // removed. The parent is not touched.
    ImmutableList.Builder<SettingTemplate> builder = ImmutableList.builder();
    boolean removedSettings = false;
    for (SettingTemplate setting : settingTemplates)
    {
      if (setting.getType() != type)
      {
        builder.add(setting);
      }
      else
      {
        removedSettings = true;
      }
    }
    settingTemplates = builder.build();
    return removedSettings;
  }

  @Override
  public void removeSettingByTypeWithParentResolution(SettingType type)
  {
    // The parent is tried only when nothing was removed here. It is asked with
    // removeSettingByType, so only one level up is searched.
    if (!removeSettingByType(type))
    {
      if (getParent() != null)
      {
        getParent().removeSettingByType(type);
      }
    }
  }

  @Override
  public void setSettings(ImmutableList<SettingTemplate> settingTemplates)
  {
    this.settingTemplates = settingTemplates;
  }

  @Override
  public void setSetting(SettingTemplate settingTemplate)
  {
    // The new template is added first, so it takes its type's place and is listed first. Other
    // entries of that type are skipped, because the map builder does not accept the same key
    // twice.
    ImmutableMap.Builder<SettingType, SettingTemplate> builder = ImmutableMap.builder();
    builder.put(settingTemplate.getType(), settingTemplate);
    for (SettingTemplate s : this.settingTemplates)
    {
      if (s.getType() != settingTemplate.getType())
      {
        builder.put(s.getType(), s);
      }
    }
    settingTemplates = ImmutableList.copyOf(builder.build().values());
  }

  @JsonIgnore
  public ImmutableList<ConcreteSetting> getModelSettings()
  {
    ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
    for (SettingTemplate settingTemplate : settingTemplates)
    {
      // Converts only this layer's own templates; settings inherited from the parent are not
      // included.
      builder.add(settingTemplate.toModelSetting());
    }
    return builder.build();
  }

  @JsonIgnore
  public abstract String getLoggingName();

  @Override
  @JsonIgnore
  public SettingTemplate getSettingByType(SettingType type)
  {
    // Searches the local list and then the parent, and returns the result of copy() instead of the
    // stored template.
    return SettingUtil.findStructureSettingByType(settingTemplates, parent, type).copy();
  }

  @Override
  @JsonIgnore
  public int getIntSetting(SettingType type, int defaultValue)
  {
    return SettingUtil.getIntStructureSetting(settingTemplates, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public boolean getBooleanSetting(SettingType type, boolean defaultValue)
  {
    return SettingUtil.getBooleanStructureSetting(settingTemplates, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public String getStringSetting(SettingType type, String defaultValue)
  {
    // Unlike the int and boolean lookups, this one searches the merged and sorted list from
    // getSettings() with no parent. That list may hold mutable copies.
    return SettingUtil.getStringStructureSetting(getSettings(), null, type, defaultValue);
  }

  @Override
  public void setParent(SettingSource<SettingTemplate> parent)
  {
    // Only stores the link. The local list is not rebuilt until resolveIncludes is called.
    this.parent = parent;
  }

  @Override
  public SettingSource<SettingTemplate> getParent()
  {
    return this.parent;
  }

}
