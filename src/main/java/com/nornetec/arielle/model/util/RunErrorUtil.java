/*
 * Picks one representative error from a benchmark run's errors, with cancel errors taking priority
 * over all others. findCancelError builds on findSingleError and keeps its answer only when that
 * answer is a cancel.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunError;

import java.util.Collection;

public class RunErrorUtil {

    public static BenchmarkRunError findCancelError(Collection<BenchmarkRunError> errors) {
        BenchmarkRunError error = findSingleError(errors);
        // Because findSingleError prefers cancels, this returns the first cancel error, or null if
        // there is none.
        if (error != null && error.getStatus().isCancel()) {
            return error;
        } else {
            return null;
        }
    }

    public static BenchmarkRunError findSingleError(Collection<BenchmarkRunError> errors) {
        BenchmarkRunError nonCancelError = null;
        BenchmarkRunError cancelError = null;

        // Only the first error of each kind in iteration order is kept; an empty collection leaves
        // both null, so the result is null.
        for (BenchmarkRunError error : errors) {
            if (error.getStatus().isCancel()) {
                if (cancelError == null) {
                    cancelError = error;
                }
            } else {
                if (nonCancelError == null) {
                    nonCancelError = error;
                }
            }
        }

        if (cancelError != null) {
            return cancelError;
        } else {
            return nonCancelError;
        }
    }

}
