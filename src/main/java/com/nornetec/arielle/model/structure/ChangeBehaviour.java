/*
 * Bean of rules for how changing one setting affects others: which settings to enable or disable
 * on a true value or on an equal comparison, which value sets or settings to switch, an
 * inverse-boolean link, and a value source. All fields start null and are filled through setters
 * during JSON binding. With non-default inclusion, only the fields that were set appear in output,
 * and they are written in alphabetical order.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.types.SettingType;
import com.google.common.collect.ImmutableList;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonPropertyOrder(alphabetic=true)
public class ChangeBehaviour {
    /**
     * A shared instance with every field null, for settings whose change affects nothing else.
     */
    public static final ChangeBehaviour NO_BEHAVIOUR = new ChangeBehaviour();

    /**
     * Settings to enable when this one becomes true. The list below covers the same case for
     * disabling.
     */
    private ImmutableList<SettingType> enableIfTrue;
    private ImmutableList<SettingType> disableIfTrue;
    // Any two that can be compared
    private IfEqualBehaviour enableIfEqual;
    // Any two that can be compared
    private IfEqualBehaviour disableIfEqual;
    /**
     * Settings whose allowed set in force is to change. changeValueSetting lists settings whose
     * value is to change.
     */
    private ImmutableList<SettingType> changeValueSet;
    private ImmutableList<SettingType> changeValueSetting;
    private InverseBooleanBehaviour inverseBoolean;
    /**
     * Supplies a value for a setting from the current one and the setting environment.
     */
    private ValueSource valueSource;

    public ChangeBehaviour() {
    }

    public ValueSource getValueSource() {
        return valueSource;
    }

    public void setValueSource(ValueSource valueSource) {
        this.valueSource = valueSource;
    }

    public ImmutableList<SettingType> getChangeValueSet() {
        return changeValueSet;
    }

    public void setChangeValueSet(ImmutableList<SettingType> changeValueSet) {
        this.changeValueSet = changeValueSet;
    }
    public ImmutableList<SettingType> getEnableIfTrue() {
        return enableIfTrue;
    }
    public void setEnableIfTrue(ImmutableList<SettingType> enableIfTrue) {
        this.enableIfTrue = enableIfTrue;
    }
    public ImmutableList<SettingType> getDisableIfTrue() {
        return disableIfTrue;
    }
    public void setDisableIfTrue(ImmutableList<SettingType> disableIfTrue) {
        this.disableIfTrue = disableIfTrue;
    }
    public IfEqualBehaviour getEnableIfEqual() {
        return enableIfEqual;
    }
    public void setEnableIfEqual(IfEqualBehaviour enableIfEqual) {
        this.enableIfEqual = enableIfEqual;
    }
    public IfEqualBehaviour getDisableIfEqual() {
        return disableIfEqual;
    }
    public void setDisableIfEqual(IfEqualBehaviour disableIfEqual) {
        this.disableIfEqual = disableIfEqual;
    }
    public InverseBooleanBehaviour getInverseBoolean() {
        return inverseBoolean;
    }
    public void setInverseBoolean(InverseBooleanBehaviour inverseBoolean) {
        this.inverseBoolean = inverseBoolean;
    }

    public ImmutableList<SettingType> getChangeValueSetting() {
        return changeValueSetting;
    }

    public void setChangeValueSetting(ImmutableList<SettingType> changeValueSetting) {
        this.changeValueSetting = changeValueSetting;
    }

    /**
     * Compares the seven list and behaviour fields by value, treating null as equal only to null.
     * valueSource takes no part in equals or hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChangeBehaviour that = (ChangeBehaviour) o;

        if (enableIfTrue != null ? !enableIfTrue.equals(that.enableIfTrue) : that.enableIfTrue != null) return false;
        if (disableIfTrue != null ? !disableIfTrue.equals(that.disableIfTrue) : that.disableIfTrue != null)
            return false;
        if (enableIfEqual != null ? !enableIfEqual.equals(that.enableIfEqual) : that.enableIfEqual != null)
            return false;
        if (disableIfEqual != null ? !disableIfEqual.equals(that.disableIfEqual) : that.disableIfEqual != null)
            return false;
        if (changeValueSet != null ? !changeValueSet.equals(that.changeValueSet) : that.changeValueSet != null)
            return false;
        if (changeValueSetting != null ? !changeValueSetting.equals(that.changeValueSetting) : that.changeValueSetting != null)
            return false;
        return inverseBoolean != null ? inverseBoolean.equals(that.inverseBoolean) : that.inverseBoolean == null;
    }

    @Override
    public int hashCode() {
        int result = enableIfTrue != null ? enableIfTrue.hashCode() : 0;
        result = 31 * result + (disableIfTrue != null ? disableIfTrue.hashCode() : 0);
        result = 31 * result + (enableIfEqual != null ? enableIfEqual.hashCode() : 0);
        result = 31 * result + (disableIfEqual != null ? disableIfEqual.hashCode() : 0);
        result = 31 * result + (changeValueSet != null ? changeValueSet.hashCode() : 0);
        result = 31 * result + (changeValueSetting != null ? changeValueSetting.hashCode() : 0);
        result = 31 * result + (inverseBoolean != null ? inverseBoolean.hashCode() : 0);
        return result;
    }
}
