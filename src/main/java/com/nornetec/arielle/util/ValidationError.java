/*
 * Holds one immutable validation finding: its kind, a free-form text and an optional value set,
 * all set at construction and exposed through getters and toString.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.structure.ValueSet;

public class ValidationError {
    
    private final ErrorType errorType;
    private final String extraInformation;
    private final ValueSet valueSet;

    public enum ErrorType {
        INVALID_SETTING, MISSING_SETTING, UNKNOWN_SETTING
    }

    /**
     * Leaves the value set null, so getValueSet returns null for errors built this way.
     */
    public ValidationError(ErrorType errorType, String extraInformation) {
        this(errorType, extraInformation, null);
    }

    /**
     * No argument is checked, so any of the three may be null.
     */
    public ValidationError(ErrorType errorType, String extraInformation, ValueSet valueSet) {

        this.errorType = errorType;
        this.extraInformation = extraInformation;
        this.valueSet = valueSet;
    }

    public ValueSet getValueSet() {
        return valueSet;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    @Override
    public String toString() {
        return "ValidationError{" +
               "errorType=" + errorType +
               ", extraInformation='" + extraInformation + '\'' +
               ", valueSet=" + valueSet +
               '}';
    }
}
