/*
 * Validates benchmark run states by building a new StrictArielleModelValidator for each call. That
 * validator runs all of its checks in its constructor, so nothing is cached, and every call to
 * getResult or ensureIsValid validates the model again from scratch.
 */
package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.validation.ArielleModelValidatorService;
import com.nornetec.arielle.validation.model.ArielleValidationError;
import com.nornetec.arielle.validation.model.ValidationResult;

import javax.inject.Named;

@Named
public class ArielleModelValidatorServiceImpl implements ArielleModelValidatorService {
    @Override
    public ValidationResult getResult(BenchmarkRunState bmRunState) {
        return getValidator(bmRunState).getResult();
    }

    private StrictArielleModelValidator getValidator(BenchmarkRunState bmRunState) {
        return new StrictArielleModelValidator(bmRunState);
    }

    @Override
    public void ensureIsValid(BenchmarkRunState bmRunState){
        ValidationResult result = getResult(bmRunState);
        // The thrown ArielleValidationError carries the full result, so callers can read every
        // problem, not just the first one.
        if (result.hasErrors()){
            throw new ArielleValidationError(result, "Validation of benchmark run state failed.");
        }
    }
}
