/*
 * Applies a template layer's settings to a target setting source in one pass. apply first rejects
 * a non-custom run whose existing settings differ from immutable defaults, then fills missing
 * settings from the layer's templates and validates them. Last, it writes the result to the target
 * only when no validation errors were collected. The target's local settings are read once in the
 * constructor, so later changes to the target are not seen.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.TemplateLayer;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingStructureApplyUtil {

    private static final Logger log = LoggerFactory.getLogger(SettingStructureApplyUtil.class);

    private final SettingManipulationHelper sourceSettingUtil;
    private final SettingSource<ConcreteSetting> target;
    private final List<ValidationError> errors = Lists.newArrayList();
    private final TemplateLayer sourceStructure;
    private final ImmutableList<ConcreteSetting> existingSettings;
    private final TestAndPresetType testAndPresetType;
    private ImmutableList<ConcreteSetting> missingPopulatedSettings;
    
    public SettingStructureApplyUtil(SettingSource<ConcreteSetting> target, TemplateLayer sourceStructure,
                                     TestAndPresetType testAndPresetType) {
        this.sourceStructure = sourceStructure;
        this.sourceSettingUtil = new SettingManipulationHelper(sourceStructure.getLocalSettings());
        this.target = target;
        this.existingSettings = target.getLocalSettings();
        this.testAndPresetType = testAndPresetType;
    }

    public void apply() {
        ensureCustomRunSettingsOk();
        // Note: order of operations here is important
        populateAndValidateSettings();
        // Must follow populateAndValidateSettings, which sets missingPopulatedSettings and the
        // error list this step reads.
        updateTargetSettingsIfNoErrors();
    }

    public void ensureCustomRunSettingsOk() {
        // Custom runs skip the default comparison entirely; a non-custom run with a differing
        // immutable setting stops apply with IllegalArgumentException before anything is written.
        if(!isCustom() && sourceSettingUtil.runSettingsDifferFromDefaultSettings(existingSettings)) {
            log.error("Trying to run {} (which has non custom preset) using custom settings from {} to {}", getLoggingName(), sourceStructure, target);
            throw new IllegalArgumentException("Using custom settings in default run");
        }
    }

    public boolean isCustom() {
        return testAndPresetType.isCustom();
    }

    public String getLoggingName() {
        return sourceStructure.getLoggingName();
    }

    public void populateAndValidateSettings() {
        this.missingPopulatedSettings = sourceSettingUtil.populateMissing(existingSettings);

        if (!sourceSettingUtil.validate(missingPopulatedSettings)) {
            for (ValidationError ve: sourceSettingUtil.getErrors()) {
                log.warn("Validation problem in settings for {}: {} {}", getLoggingName(), ve.getErrorType(), ve.getExtraInformation());
            }
            // Copies every error the helper holds, including those from any earlier validate call
            // on the same helper.
            this.errors.addAll(sourceSettingUtil.getErrors());
        }
    }

    public void updateTargetSettingsIfNoErrors() {
        // On any error the target keeps its current settings; the errors stay available through
        // getErrors as an immutable copy.
        if(isErrorFree()) {
            target.setSettings(missingPopulatedSettings);
        }
    }

    private boolean isErrorFree() {
        return errors.size() == 0;
    }

    public ImmutableList<ValidationError> getErrors() {
        return ImmutableList.copyOf(errors);
    }


}
