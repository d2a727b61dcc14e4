/*
 * Checks a list of concrete settings against a fixed list of setting templates, fills in settings
 * the list lacks, and flags run values that differ from immutable template values. The constructor
 * keeps the templates and derives the set of their types once. validate, populateMissing and
 * runSettingsDifferFromDefaultSettings all match run settings to templates by type. validate
 * appends to an error list held by the instance and read through getErrors, so errors from earlier
 * calls stay in it. addMissingSetting works only on its arguments and does not consult the
 * templates.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.SettingType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingManipulationHelper {

    private static final Logger log = LoggerFactory.getLogger(SettingManipulationHelper.class);

    /**
     * Types of all templates given to the constructor; two templates of one type count once.
     */
    private final Set<SettingType> availableTypes;

    private final List<SettingTemplate> availableSettingTemplates;

    /**
     * Filled only by validate and never cleared, so its content grows with each call that finds
     * problems.
     */
    private List<ValidationError> errors = Lists.newArrayList();

    public SettingManipulationHelper(List<SettingTemplate> settingTemplates) {
        this.availableSettingTemplates = settingTemplates;
        this.availableTypes = getModelTypes(settingTemplates);
    }

    /**
     * Returns true only if the shared error list is empty after this call. Example: templates of
     * types A and B with a run list holding only A give one MISSING_SETTING error for B and a
     * false result.
     */
    public boolean validate(List<ConcreteSetting> runTimeSettings) {
        Set<SettingType> types = getRuntimeTypes(runTimeSettings);

        // Only template types absent from the run list are reported; run types without a template
        // are not.
        for (SettingType t: Sets.difference(availableTypes, types)) {
            errors.add(new ValidationError(ValidationError.ErrorType.MISSING_SETTING, t.name()));
        }
        for (ConcreteSetting setting: runTimeSettings) {
            SettingTemplate modelSettingTemplate = getModelSettingFor(setting.getType());
            // Settings whose type has no template are skipped without an error.
            if (modelSettingTemplate == null) {
                continue;
            }
            if (!modelSettingTemplate.getValueSet().isValid(setting.getValue()) ) {
                errors.add(new ValidationError(ValidationError.ErrorType.INVALID_SETTING, setting.getType().name(), modelSettingTemplate.getValueSet()));
            }
        }

        return errors.isEmpty();
    }

    private SettingTemplate getModelSettingFor(SettingType type) {
        for (SettingTemplate s: availableSettingTemplates) {
            if (s.getType() == type) {
                return s;
            }
        }
        return null;
    }

    private Set<SettingType> getRuntimeTypes(List<ConcreteSetting> settings) {
        Set<SettingType> set = Sets.newHashSet();

        for (ConcreteSetting s: settings) {
            set.add(s.getType());
        }
        return set;
    }

    private Set<SettingType> getModelTypes(List<SettingTemplate> settingTemplates) {
        Set<SettingType> set = Sets.newHashSet();

        for (SettingTemplate s: settingTemplates) {
            set.add(s.getType());
        }
        return set;
    }

    /**
     * Returns the given settings in order, followed by one setting built from the template of each
     * type the run list lacks. The template lookup cannot return null here because every type in
     * the difference comes from the templates.
     */
    public ImmutableList<ConcreteSetting> populateMissing(ImmutableList<ConcreteSetting> runSettings) {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
        builder.addAll(runSettings);

        for (SettingType t : Sets.difference(availableTypes, getRuntimeTypes(runSettings))) {
            log.trace("Setting missing: {} value {}", t, getModelSettingFor(t).getStringValue());
            builder.add(getModelSettingFor(t).toModelSetting());
        }
        return builder.build();
    }

    private ConcreteSetting getSettingFromType(List<ConcreteSetting> runSettings, SettingType type) {
        ConcreteSetting foundSetting = null;
        for (ConcreteSetting setting : runSettings) {
            if (setting.getType().equals(type)) {
                foundSetting = setting;
                break;
            }
        }
        return foundSetting;
    }

    /**
     * Mutable templates always count as equal, so only immutable templates can flag a difference;
     * values compare as strings.
     */
    private boolean settingsEqual(SettingTemplate s1, ConcreteSetting s2) {
        if(!s1.isImmutable()){
            return true;
        }
        String value1 = s1.getStringValue();
        String value2 = s2.getStringValue();
        return value2.equals(value1);
    }

    /**
     * Scans for a forbidden setting usage, checks if setting is disallowed in custom.xml and has different persmissible
     * value than in default definitions.
     *
     * Shows log warning if disallowed setting is set as custom and has different value than in default.
     * @param runSettings Runtime settings.
     * @return True if disallowed value is found.
     */
    public boolean runSettingsDifferFromDefaultSettings(List<ConcreteSetting> runSettings) {
        // Becomes false at the first offending template and the loop stops there, so at most one
        // warning is logged per call.
        boolean defaultSettings = true;
        for (SettingTemplate settingTemplate : availableSettingTemplates) {
            ConcreteSetting runSetting = getSettingFromType(runSettings, settingTemplate.getType());
            // A template is flagged only when its classifier is in NEVER_IN_NON_CUSTOM_XML, the
            // run list has a setting of its type, and that setting's string value differs from the
            // immutable template value.
            if (SettingClassifier.NEVER_IN_NON_CUSTOM_XML.contains(settingTemplate.getSettingClassifier()) &&
                    runSetting != null &&
                    !settingsEqual(settingTemplate, runSetting)) {
                log.warn("Setting " + runSetting.getType().getName() + " has default value ("
                        + settingTemplate.getValue() + "), trying to use value (" + runSetting.getValue() + ")");
                defaultSettings = false;
                break;
            }
        }
        return !defaultSettings;
    }

    /**
     * Adds setting by type with given threadCount as value, if provided setting does not exist from list.
     * @param runSettings settings to add
     * @param type type of the setting
     * @param threadCount value of the setting to add
     * @return copy of ImmutableList<ConcreteSetting> or if new setting was added, copy with added setting
     */
    public ImmutableList<ConcreteSetting> addMissingSetting(ImmutableList<ConcreteSetting> runSettings, SettingType type, int threadCount) {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
        builder.addAll(runSettings);
        boolean settingExists = false;
        // The builder already holds every given setting, so an existing setting of the type is
        // kept unchanged.
        for (ConcreteSetting setting : runSettings) {
            if (setting.getType().equals(type)) {
                settingExists = true;
            }
        }
        if (!settingExists) {
            // Added at the end only when no setting of the type exists, with threadCount as its
            // value.
            ConcreteSetting newSetting = ConcreteSetting.of(type, threadCount);
            builder.add(newSetting);
        }
        return builder.build();
    }

    /**
     * Returns the live list, so callers see later additions from validate.
     */
    public List<ValidationError> getErrors() {
        return errors;
    }
}
