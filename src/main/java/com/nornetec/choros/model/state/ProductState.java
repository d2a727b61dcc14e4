/*
 * Immutable snapshot of what the product screen shows: the available UI actions, per-benchmark
 * states and product-level problems, serialized by Jackson with properties in alphabetical order.
 * The finder methods are marked JsonIgnore and search the benchmarks list in its stored order, by
 * DLC name or by test.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.model.UiAction;
import com.google.common.collect.ImmutableList;

import java.util.Optional;

@JsonPropertyOrder(alphabetic = true)
public class ProductState {

    private final ImmutableList<UiAction> actions;
    private final ImmutableList<BenchmarkTestState> benchmarks;
    private final ImmutableList<ProductStateProblem> problems;

    public ProductState(ImmutableList<UiAction> actions, ImmutableList<BenchmarkTestState> benchmarks, ImmutableList<ProductStateProblem> problems) {
        this.actions = actions;
        this.benchmarks = benchmarks;
        this.problems = problems;
    }

    public ImmutableList<UiAction> getActions() {
        return actions;
    }

    public ImmutableList<BenchmarkTestState> getBenchmarks() {
        return benchmarks;
    }

    /**
     * The problems list is left out of this text.
     */
    @Override
    public String toString() {
        return "ProductState{" +
                "actions=" + actions +
                ", benchmarks=" + benchmarks +
                '}';
    }

    public ImmutableList<ProductStateProblem> getProblems() {
        return problems;
    }

    /**
     * Fixed value that Jackson serializes as the steamStoreUrl property.
     */
    public String getSteamStoreUrl() {
        return "steam://store/223850/";
    }

    /**
     * Returns the first benchmark in list order whose DLC name equals dlcName, or null when none
     * matches, so callers must check for null.
     */
    @JsonIgnore
    public BenchmarkTestState findFirstBenchmarkForDlc(String dlcName) {

        Optional<BenchmarkTestState> benchmarkTestState = getBenchmarks()
                .stream()
                .filter(benchmark -> benchmark.getDlcName().equals(dlcName))
                .findFirst();

        return benchmarkTestState.orElse(null);
    }

    /**
     * Like findFirstBenchmarkForDlc but collects every match in list order; an unmatched name
     * gives an empty list, not null.
     */
    @JsonIgnore
    public ImmutableList<BenchmarkTestState> findAllBenchmarksForDlc(String dlcName) {

        ImmutableList.Builder<BenchmarkTestState> states = ImmutableList.builder();

        getBenchmarks()
                .stream()
                .filter(benchmark -> benchmark.getDlcName().equals(dlcName))
                .forEach(states::add);

        return states.build();
    }

    /**
     * Matches the benchmark's test with equals and returns the first hit, or null when there is
     * none.
     */
    @JsonIgnore
    public BenchmarkTestState findFirstBenchmarkForTest(TestAndPresetType testAndPresetType) {

        Optional<BenchmarkTestState> benchmarkTestState = getBenchmarks()
            .stream()
            .filter(benchmark -> benchmark.getTest().equals(testAndPresetType))
            .findFirst();

        return benchmarkTestState.orElse(null);
    }
}
