/*
 * Checks a BenchmarkRunState eagerly: the constructor runs validate, which loads shared lists and
 * sets from the model and then runs a fixed series of scans. Each scan appends ValidationProblems
 * to a multimap builder keyed by problem type. Any exception thrown during validation is caught
 * and recorded as an ERROR holding the stack trace, so construction itself does not fail because
 * of it. The result is built once at the end and reused, so each instance checks one model once.
 */
package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.DeprecatedWorkloadTypes;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.ModelWorkloadSetsUtil;
import com.nornetec.arielle.model.util.ModelWorkloadsUtil;
import com.nornetec.arielle.validation.model.ValidationProblem;
import com.nornetec.arielle.validation.model.ValidationProblemType;
import com.nornetec.arielle.validation.model.ValidationResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

class StrictArielleModelValidator implements ArielleModelValidator {

    private final BenchmarkRunState bmRunState;
    /**
     * Problems are grouped by type, and within each type they keep the order in which they were
     * added.
     */
    private final ImmutableMultimap.Builder<ValidationProblemType, ValidationProblem> problemsBuilder = new ImmutableMultimap.Builder<ValidationProblemType, ValidationProblem>();
    private final ValidationResult result;

    /**
     * These fields are filled by extractCommonData and stay null until it runs.
     */
    private ImmutableList<WorkloadSetType> presentWorkloadSetTypes;
    private ImmutableList<WorkloadType> presentWorkloadTypes;
    private ImmutableList<Workload> presentWorkloads;
    private ImmutableSet<WorkloadSetType> presentWorkloadSetTypesSet;
    private ImmutableSet<WorkloadSetType> selectedWorkloadSetTypesSet;
    /**
     * Filled only by scanWorkloadSetsUnique and used there to spot repeated types.
     */
    private final HashMap<WorkloadSetType, WorkloadSet> workloadSetsMap = new HashMap<>();
    private ImmutableList<WorkloadSet> presentWorkloadSets;

    public StrictArielleModelValidator(BenchmarkRunState bmRunState) {
        this.bmRunState = bmRunState;
        try {
            validate();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Unexpected exception while validating model: \n " + exceptionAsString));
        }
        // Built after the catch so that the result is always assigned, even after an exception.
        result = buildResult(bmRunState);
    }

    @Override
    public ValidationResult getResult() {
        return result;
    }

    private ValidationResult buildResult(BenchmarkRunState bmRunState) {
        return new ValidationResult(bmRunState, problemsBuilder.build());
    }

    private void validate() {
        // Must run first, because every scan below reads the fields it sets.
        extractCommonData(bmRunState);
        scanNoWorkloadSets();
        scanWorkloadSetsUnique();
        scanWorkloadSetsMatchesSelectedSets();
        scanWorkloadSetTypesNotDeprecated();
        scanWorkloadTypesNotDeprecated();
        scanWorkloadSetsNotEmpty();
        scanSettings();
    }

    private void scanSettings() {
        scanSettings("global setting", bmRunState.getSettings());
        for (WorkloadSet set : presentWorkloadSets) {
            scanSettings("workload set " + set.getType().getName(), set.getSettings());
        }
        for (Workload wl : presentWorkloads) {
            scanSettings("workload " + wl.getType().getName(), wl.getSettings());
        }
    }

    private void scanSettings(String context, List<ConcreteSetting> settings) {
        for (ConcreteSetting s : settings) {
            // A setting with a null type and a null value gets two errors, and the value message
            // then prints "null" as the setting name.
            if (s.getType() == null) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Setting " + s.getRawName() + " in " + context + " has null type!"));
            }
            if (s.getType() == SettingType.UNKNOWN) {
                addProblem(new ValidationProblem(ValidationProblemType.WARNING, "Setting " + s.getRawName() + " in " + context + " has UNKNOWN type!"));
            }
            if (s.getValue() == null) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Setting " + s.getType() + " in " + context + " has null value!"));
            }
        }
    }

    private void scanNoWorkloadSets() {
        // An empty model is only a warning; the loops in the later scans simply do nothing.
        if (presentWorkloadSets.size() == 0) {
            addProblem(new ValidationProblem(ValidationProblemType.WARNING, "Model has no workload sets!"));
        }
    }

    private void extractCommonData(BenchmarkRunState bmRunState) {
        presentWorkloadSetTypes = ModelWorkloadSetsUtil.getPresentWorkloadSetTypes(bmRunState);
        // Set copies ignore order and duplicates, so the comparison with the selected types is by
        // membership alone.
        presentWorkloadSetTypesSet = ImmutableSet.copyOf(ModelWorkloadSetsUtil.getPresentWorkloadSetTypes(bmRunState));
        selectedWorkloadSetTypesSet = ImmutableSet.copyOf(ModelWorkloadSetsUtil.getSelectedWorkloadSetTypes(bmRunState));
        presentWorkloadTypes = ModelWorkloadsUtil.getPresentWorkloadTypes(bmRunState);
        presentWorkloads = ModelWorkloadsUtil.getWorkloads(bmRunState);
        presentWorkloadSets = ModelWorkloadSetsUtil.getWorkloadSets(bmRunState);
    }

    private void scanWorkloadSetTypesNotDeprecated() {
        // A view of deprecated types present in the model; any non-empty result is one error that
        // lists them all.
        Sets.SetView<WorkloadSetType> intersection = Sets.intersection(DeprecatedWorkloadSetTypes.DEPRECATED_WORKLOAD_SET_TYPES, ImmutableSet.copyOf(presentWorkloadSetTypes));
        if (intersection.size() > 0) {
            addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Deprecated workload set types found: " + intersection));
        }
    }

    private void scanWorkloadTypesNotDeprecated() {
        Sets.SetView<WorkloadType> intersection = Sets.intersection(DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES, ImmutableSet.copyOf(presentWorkloadTypes));
        if (intersection.size() > 0) {
            addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Deprecated workload types found: " + intersection));
        }
    }

    private void scanWorkloadSetsMatchesSelectedSets() {
        // With present {A, B} and selected {B, C}, the message lists A as present but not selected
        // and C as selected but not present.
        if (!presentWorkloadSetTypesSet.equals(selectedWorkloadSetTypesSet)) {
            Sets.SetView<WorkloadSetType> differenceA = Sets.difference(presentWorkloadSetTypesSet, selectedWorkloadSetTypesSet);
            Sets.SetView<WorkloadSetType> differenceB = Sets.difference(selectedWorkloadSetTypesSet, presentWorkloadSetTypesSet);
            addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Selected workload sets does not match present workload sets. Present, but not selected:" + differenceA + " Selected but not present:" + differenceB));
        }
    }

    private void scanWorkloadSetsUnique() {
        for (WorkloadSet set : presentWorkloadSets) {
            WorkloadSetType type = set.getType();
            // A type that appears three times gives two errors, and the map keeps the last set
            // seen.
            if (workloadSetsMap.containsKey(type)) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR, "More than 1 workload set with type " + type));
            }
            workloadSetsMap.put(type, set);
        }
    }

    private void scanWorkloadSetsNotEmpty() {
        for (WorkloadSet set : presentWorkloadSets) {
            // A null workload list and an empty list are both reported the same way.
            if (set.getWorkloads() == null || set.getWorkloads().size() == 0) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR, "Set without workloads found: " + set.toString()));
            }
        }
    }

    private void addProblem(ValidationProblem validationProblem) {
        problemsBuilder.put(validationProblem.getType(), validationProblem);
    }
}
