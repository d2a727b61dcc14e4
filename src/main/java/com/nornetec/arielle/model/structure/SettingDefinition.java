package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.types.SettingType;

/**
 * The definition of a setting, from which the concrete setting of a run is made.
 */
public interface SettingDefinition
{
  SettingType getType();

  /**
   * See SettingClassifier.NEVER_IN_NON_CUSTOM_XML for classifiers that must keep defaults outside
   * custom runs.
   */
  SettingClassifier getSettingClassifier();

  ConcreteSetting toModelSetting();
}
