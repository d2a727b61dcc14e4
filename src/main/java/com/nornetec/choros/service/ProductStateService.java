/*
 * Contract for deriving product state from an installation state and for supplying DLC
 * definitions, setting templates and curated settings per test. It also allows overriding the
 * license type used and deciding whether a DLC should be hidden for a given install state.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.CuratedSettings;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.type.LicenseType;
import com.google.common.collect.ImmutableList;

public interface ProductStateService {

  ProductState getProductState(ChopsState chopsState);

  /**
   * The extra flag turns on secret content when building the state; the single-argument form
   * leaves that choice to the implementation.
   */
  ProductState getProductState(ChopsState chopsState, boolean secretEnabled);

  ImmutableList<DlcDefinition> getDlcDefinitions();

  /**
   * The three flags control hidden templates, whether colours are zero-based and whether all
   * columns are included. The other overload selects settings by Version instead of install state.
   */
  ImmutableList<SettingTemplate> getSettings(TestAndPresetType testAndPresetType, ChopsState chopsState, boolean showHiddenTemplates, boolean zeroBasedColors, boolean allColumns);

  ImmutableList<SettingTemplate> getSettings(TestAndPresetType testAndPresetType, Version version);

  ImmutableList<CuratedSettings> getCuratedSettings(TestAndPresetType testAndPresetType);

  void setOverrideLicenseType(LicenseType licenseType);

  /**
   * Decides visibility per DLC from its definition and the given install state.
   */
  boolean isDlcToHide(DlcDefinition d, InstallState state);
}
