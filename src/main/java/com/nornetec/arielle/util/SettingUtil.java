/*
 * Looks up settings by type in a collection, optionally falling back to a parent setting source,
 * and reads them as int, boolean or string with a caller-supplied default. Two families mirror
 * each other: one for concrete settings and one for setting templates. Each typed getter calls the
 * matching finder and returns the default only when neither the collection nor the parent yields a
 * setting; values that are found are read through the setting's own accessors.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Collection;

import javax.annotation.Nullable;

public class SettingUtil {


    /**
     * Returns the first setting whose type is identical to the given one; a null collection, an
     * empty one or no match gives null.
     */
    @Nullable
    public static ConcreteSetting findSettingByType(SettingType type, Collection<ConcreteSetting> settings) {
        if(settings != null) {
            for (ConcreteSetting setting : settings) {
                if (setting.getType() == type) {
                    return setting;
                }
            }
        }
        return null;
    }

    /**
     * The parent is asked only when the local collection has no match, so a local setting shadows
     * the parent's; with a null parent a miss gives null.
     */
    @Nullable
    public static ConcreteSetting findSettingByType(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type) {
        ConcreteSetting found = findSettingByType(type, settings);
        if(found == null && parent != null) {
            return parent.getSettingByType(type);
        }
        return found;
    }

    /**
     * Same local-then-parent order as the concrete-setting finder, applied to templates.
     */
    @Nullable
    public static SettingTemplate findStructureSettingByType(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type) {
        SettingTemplate found = findStructureSettingByType(settingTemplates, type);
        if(found == null && parent != null) {
            return parent.getSettingByType(type);
        }
        return found;
    }

    /**
     * First template of the identical type, or null for a null collection or no match.
     */
    @Nullable
    public static SettingTemplate findStructureSettingByType(Collection<SettingTemplate> settingTemplates, SettingType type) {
        if(settingTemplates != null) {
            for (SettingTemplate settingTemplate : settingTemplates) {
                if (settingTemplate.getType() == type) {
                    return settingTemplate;
                }
            }
        }
        return null;
    }

    /**
     * Looks only in the given collection, with no parent fallback.
     */
    public static int getIntSetting(Collection<ConcreteSetting> settings, SettingType settingType, int defValue) {
        ConcreteSetting setting = findSettingByType(settingType, settings);
        if(setting == null) {
            return defValue;
        }
        return setting.getIntValue();
    }

    public static boolean getBooleanSetting(Collection<ConcreteSetting> settings, SettingType settingType, boolean defValue) {
        ConcreteSetting setting = findSettingByType(settingType, settings);
        if(setting == null) {
            return defValue;
        }
        return setting.getBooleanValue();
    }

    public static boolean getBooleanSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, boolean defaultValue) {
        ConcreteSetting setting = findSettingByType(settings, parent, type);
        if(setting == null) {
            return defaultValue;
        }
        return setting.getBooleanValue();
    }

    /**
     * Example: with no local setting of the type, a null parent and a default of 5, the finder
     * returns null and the result is 5.
     */
    public static int getIntSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, int defaultValue) {
        ConcreteSetting setting = findSettingByType(settings, parent, type);
        if(setting == null) {
            return defaultValue;
        }
        return setting.getIntValue();
    }

    /**
     * Only a missing setting yields the default; a found setting's value is returned as is.
     */
    public static String getStringSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, String defaultValue) {
        ConcreteSetting setting = findSettingByType(settings, parent, type);
        if(setting == null) {
            return defaultValue;
        }
        return setting.getStringValue();
    }

    /**
     * The structure getters read template values, from the local templates or else the parent's
     * template of that type.
     */
    public static boolean getBooleanStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, boolean defaultValue) {
        SettingTemplate settingTemplate = findStructureSettingByType(settingTemplates, parent, type);
        if(settingTemplate == null) {
            return defaultValue;
        }
        return settingTemplate.getBooleanValue();
    }

    public static int getIntStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, int defaultValue) {
        SettingTemplate settingTemplate = findStructureSettingByType(settingTemplates, parent, type);
        if(settingTemplate == null) {
            return defaultValue;
        }
        return settingTemplate.getIntValue();
    }

    public static String getStringStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, String defaultValue) {
        SettingTemplate settingTemplate = findStructureSettingByType(settingTemplates, parent, type);
        if(settingTemplate == null) {
            return defaultValue;
        }
        return settingTemplate.getStringValue();
    }

}
