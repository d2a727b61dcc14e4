/*
 * A validator that exposes one finished validation result.
 */
package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.validation.model.ValidationResult;

public interface ArielleModelValidator {
    ValidationResult getResult();
}
