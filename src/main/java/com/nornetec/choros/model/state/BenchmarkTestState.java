/*
 * Immutable snapshot of one benchmark test as handed to a client. It holds its test and custom
 * preset types, install state, version, grouping keys, workloads, flags and problems, and whether
 * it can run or is hidden. Jackson writes the getters in alphabetical property order and drops any
 * property whose value is null, so an absent group or custom test simply disappears from the
 * output. The constructor takes dlcName first, unlike the field order, so positional callers must
 * follow that signature.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.productdb.DlcProvidedTestFlag;
import com.nornetec.chops.clientmodel.InstallState;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * Alphabetic ordering keeps the output stable whatever order the getters are declared in. NON_NULL
 * omits only nulls, so empty lists and false booleans are still written.
 */
@JsonPropertyOrder(alphabetic = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BenchmarkTestState {

    private final TestAndPresetType test;
    private final TestAndPresetType customTest;
    private final String defaultStressTest;
    private final Version version;
    private final InstallState installState;
    private final String dlcName;
    private final String testVariantGroup;
    private final String comparableGroup;
    private final ImmutableList<WorkloadType> workloads;
    private final ImmutableSet<DlcProvidedTestFlag> flags;
    private final ImmutableList<UiBenchmarkProblem> problems;
    private final boolean runnable;
    private final boolean hidden;

    /**
     * References are stored exactly as given, with no null checks. The Guava immutable collections
     * cannot be changed through this object.
     */
    public BenchmarkTestState(String dlcName, TestAndPresetType test, TestAndPresetType customTest,
                              String defaultStressTest, Version version, InstallState installState,
                              String testVariantGroup, String comparableGroup, ImmutableList<WorkloadType> workloads,
                              ImmutableSet<DlcProvidedTestFlag> flags, ImmutableList<UiBenchmarkProblem> problems,
                              boolean runnable, boolean hidden) {
        this.test = test;
        this.customTest = customTest;
        this.defaultStressTest = defaultStressTest;
        this.version = version;
        this.installState = installState;
        this.dlcName = dlcName;
        this.testVariantGroup = testVariantGroup;
        this.comparableGroup = comparableGroup;
        this.workloads = workloads;
        this.flags = flags;
        this.problems = problems;
        this.runnable = runnable;
        this.hidden = hidden;
    }

    public String getTestVariantGroup() {
        return testVariantGroup;
    }

    public String getComparableGroup() {
        return comparableGroup;
    }

    public ImmutableList<WorkloadType> getWorkloads() {
        return workloads;
    }

    /**
     * Serialized as testName alongside test. It dereferences test, so a null test throws
     * NullPointerException here and during serialization.
     */
    public String getTestName() {
        return test.getJavaConstantName();
    }

    public InstallState getInstallState() {
        return installState;
    }

    public Version getVersion() {
        return version;
    }

    public String getDlcName() {
        return dlcName;
    }

    public TestAndPresetType getCustomTest() {
        return customTest;
    }

    public String getDefaultStressTest() {
        return defaultStressTest;
    }

    public ImmutableList<UiBenchmarkProblem> getProblems() {
        return problems;
    }

    public ImmutableSet<DlcProvidedTestFlag> getFlags() {
        return flags;
    }

    public TestAndPresetType getTest() {
        return test;
    }

    /**
     * runnable and hidden are independent flags supplied by the caller. Nothing in this class
     * derives them from problems.
     */
    public boolean isRunnable() {
        return runnable;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        // Includes only test, version, installState, dlcName and workloads. The groups, flags,
        // problems and the runnable and hidden flags are left out of log output.
        return "BenchmarkTestState{" +
                "test=" + test +
                ", version=" + version +
                ", installState=" + installState +
                ", dlcName='" + dlcName + '\'' +
                ", workloads=" + workloads +
                '}';
    }
}
