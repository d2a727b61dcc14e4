/*
 * Value source that ignores the input value and environment and always returns the one stored
 * object, which is null until setValue is called. It reports no comparison value from the
 * environment.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.types.SettingType;

import java.util.Map;

public class ConstantValueSource extends ValueSource {

    Object value;

    @Override
    public Object valueFor(Object value, Map<SettingType, String> env) {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public SettingType getComparisonValueFromEnv() {
        return null;
    }

    public Object getValue() {
        return value;
    }
}
