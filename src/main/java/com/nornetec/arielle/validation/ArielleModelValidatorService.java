/*
 * Contract for validating a BenchmarkRunState, either returning the problems found or throwing
 * when there are errors.
 */
package com.nornetec.arielle.validation;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.validation.model.ValidationResult;

public interface ArielleModelValidatorService {
    ValidationResult getResult(BenchmarkRunState bmRunState);

    void ensureIsValid(BenchmarkRunState bmRunState);
}
