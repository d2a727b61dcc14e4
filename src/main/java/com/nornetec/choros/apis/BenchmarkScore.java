/*
 * Builds the score summary for one benchmark run: an optional overall score plus an ordered list
 * of component scores, each carrying sub-scores taken from the dependencies of its variable in the
 * calculated VM states. All the work happens in the run-state constructor. The no-arg constructor
 * and setters let an instance be filled in without a run state.
 */
package com.nornetec.choros.apis;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.scores.FmTypedVariable;
import com.nornetec.arielle.model.scores.FmVariable;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.VirtualMachineState;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.Pair;
import com.nornetec.izzy.results.SubScore;
import com.nornetec.arielle.util.ScoreUtility;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkScore {
    private static final Logger log = LoggerFactory.getLogger(BenchmarkScore.class);

    private OverallScore overallScore;
    private ImmutableList<ComponentScore> componentScores;

    public BenchmarkScore() {}

    /**
     * Takes the pass -1 scores for the test family and keys them by (pass, type). For PCMark 8 it
     * adds workload scores under pass 0. It then picks the overall score and the accepted
     * component scores, and sorts the components.
     */
    public BenchmarkScore(BenchmarkRunState runState, TestAndPresetType test, ImmutableList<VirtualMachineState> vms) {
        // pass index -1 holds the overall results
        ImmutableMap<ResultType, Score> scoreMap = runState.getScoresForPassIndex(-1);

        // Keying by (pass, type) lets pass 0 workload scores live beside pass -1 scores of the
        // same type without clashing. toMap sees no duplicate keys, because the entries come from
        // a map.
        ImmutableMap<Pair<Integer, ResultType>, Score> benchmarkScores =
                ImmutableMap.copyOf(
                        ScoreUtility.filterByBenchmarkTest(scoreMap, test.getBenchmarkTestFamily())
                                .entrySet().stream()
                                .map(e -> Pair.makePair(Pair.makePair(-1, e.getKey()), e.getValue()))
                                .collect(Collectors.toMap(k -> k.first, v -> v.second)));

        ImmutableList.Builder<ComponentScore> componentScoreBuilder = ImmutableList.builder();

        boolean isPcMark8 = test.getProducts().contains(Product.PCMARK_8);

        Set<ResultLevelType> levelsAcceptedAsComponentScores;
        Set<ResultBaseType> baseTypesAcceptedAsComponentScores;

        // Farandole accepts only results whose base type is DRAW_CALLS_PER_SECOND_SCORE. PCMark 8
        // accepts results at level TEST_PART, and every other test accepts level COMPONENT_TEST.
        if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.FARANDOLE) {
            levelsAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsComponentScores = ImmutableSet.of(ResultBaseType.DRAW_CALLS_PER_SECOND_SCORE);
        } else if (isPcMark8) {
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.TEST_PART);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
        } else {
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
        }

        if (isPcMark8) {
            // Add workload results as test part scores.
            ImmutableMap.Builder<Pair<Integer, ResultType>, Score> scoreBuilder = ImmutableMap.builder();
            scoreBuilder.putAll(benchmarkScores);
            for (Workload workload : runState.getAllWorkloads()) {
                //Skip OpenCL workloads.
                if (workload.getType().name().startsWith("PCM85_OPENCL_")) {
                    continue;
                }
                CompoundResult compoundResult = workload.getCompoundResult();
                // ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so
                // two workloads reporting the same score key would fail here.
                scoreBuilder.put(Pair.makePair(0, compoundResult.getAsScore().getScoreKey()), compoundResult.getAsScore());
            }
            benchmarkScores = scoreBuilder.build();
        }

        for (Map.Entry<Pair<Integer,ResultType>, Score> entry : benchmarkScores.entrySet()) {
            Pair<Integer, ResultType> key = entry.getKey();
            ResultType resultType = key.second;

            // For tests other than PCMark 8, results for any other preset are skipped; PCMark 8
            // keeps every preset.
            if (resultType.getPreset() != test.getPreset() && !isPcMark8) {
                continue;
            }

            Score score = entry.getValue();
            // Only a pass -1 result at OVERALL level is used. If there are several, the last in
            // iteration order wins, and if there are none, overallScore stays null.
            if (key.first == -1 && key.second.getResultBaseType().getResultLevelType() == ResultLevelType.OVERALL) {
                overallScore = new OverallScore(score);
            }

            boolean accepted = levelsAcceptedAsComponentScores.contains(resultType.getResultLevelType()) ||
                    baseTypesAcceptedAsComponentScores.contains(resultType.getResultBaseType());

            if (accepted) {
                // The first VM that has the variable supplies the dependencies. With no such VM
                // the component is still added, but with no sub-scores.
                Optional<VirtualMachineState> vm = vms.stream().filter(a -> a.hasVariable(resultType)).findFirst();

                ImmutableSet<FmVariable> dependencies = ImmutableSet.of();

                if (vm.isPresent()) {
                    dependencies = vm.get().dereferenceVariable(resultType).getAllDependencies();
                } else {
                    log.warn("No such variable in calculated vms: {}", resultType);
                }

                componentScoreBuilder.add(new ComponentScore(entry.getValue(), getSubScores(dependencies)));
            }
        }

        ArrayList<ComponentScore> list = new ArrayList<>(componentScoreBuilder.build());
        // List.sort is stable, so for feature tests the second sort by ordering priority keeps
        // base-type order among entries of equal priority.
        list.sort((o1, o2) -> Integer.compare(o1.getBaseType().ordinal(), o2.getBaseType().ordinal()));

        if (isFeatureTest(test)) {
            list.sort((o1, o2) -> Integer.compare(o1.getType().getOrderingPriority(), o2.getType().getOrderingPriority()));
        }

        componentScores = ImmutableList.copyOf(list);
    }

    /**
     * There is no default branch, so every family other than the two listed counts as not a
     * feature test.
     */
    private boolean isFeatureTest(TestAndPresetType test) {
        switch (test.getBenchmarkTestFamily()) {
            case FARANDOLE:
                return true;
            case NVIDIA_DLSS:
                return true;
        }

        return false;
    }

    /**
     * Keeps only typed dependencies whose type constant name does not end in "_FOR_PASS", sorted
     * by ascending ordering priority.
     */
    private ImmutableList<SubScore> getSubScores(ImmutableSet<FmVariable> allDependencies) {
        List<SubScore> subScores = new ArrayList<>();
        allDependencies.stream()
            .filter(p -> p instanceof FmTypedVariable)
            .forEach(d -> {
                FmTypedVariable t = (FmTypedVariable)d;
                if (t.getType().getJavaConstantName().endsWith("_FOR_PASS")) {
                    return;
                }
                subScores.add(new SubScore(t));
            });

        subScores.sort((a, b) -> a.getType().getOrderingPriority() - b.getType().getOrderingPriority());

        return ImmutableList.copyOf(subScores);
    }

    public OverallScore getOverallScore() {
        return overallScore;
    }

    public void setOverallScore(OverallScore overallScore) {
        this.overallScore = overallScore;
    }

    public ImmutableList<ComponentScore> getComponentScores() {
        return componentScores;
    }

    @JsonIgnore
    @Nullable
    public ComponentScore getComponentScore(ResultType resultType) {
        // Returns the first component score whose type is exactly resultType, or null if there is
        // none.
        Optional<ComponentScore> first = componentScores.stream().filter(cs -> cs.getType() == resultType).findFirst();
        return first.orElse(null);
    }

    public void setComponentScores(ImmutableList<ComponentScore> componentScores) {
        this.componentScores = componentScores;
    }
}
