/*
 * Turns a benchmark run's stored scores into a display model with one overall score and a sorted
 * list of component scores, each carrying a tree of subscores. The constructor first takes the
 * summary scores for pass index -1 that belong to the test's family. It then picks acceptance
 * rules based on the test family or product and walks every score. Along the way it picks the
 * overall score and builds component scores, whose subscores come from following variable
 * dependencies through the virtual machine states with getDependenciesForResultType, getSubScores
 * and convertType. After sorting, a family-specific post-pass (cleanSubScores, a name-prefix
 * filter, best and worst FPS entries from getPrimaryResults, or a storage filter) sets
 * componentScores. The no-argument constructor and the setters let JSON fill an instance, and both
 * fields stay null until set.
 */
package com.nornetec.izzy.results;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.scores.FmTypedVariable;
import com.nornetec.arielle.model.scores.FmUntypedVariable;
import com.nornetec.arielle.model.scores.FmVariable;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.VirtualMachineState;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.AllResultTypes;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.ScoreUtility;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Score in score graph.
 */
public class BenchmarkScore {

    private static final Logger log = LoggerFactory.getLogger(BenchmarkScore.class);

    /**
     * Stays null when no summary entry of the wanted overall level is present in the filtered
     * scores.
     */
    private OverallScore overallScore;
    /**
     * Ordered by ascending ordering priority of each component's type, except for entries the
     * Night Raid post-pass appends after sorting.
     */
    private ImmutableList<ComponentScore> componentScores;

    public BenchmarkScore() {
        // Needed for JSON
    }

    /**
     * The runState must have summary scores for pass -1, and vms must hold the variables that
     * describe how each score was computed. Scores that no VM knows still become component scores,
     * but with no subscores.
     */
    public BenchmarkScore(BenchmarkRunState runState, TestAndPresetType test, ImmutableList<VirtualMachineState> vms) {

        // Raw state contains only the summary scores
        ImmutableMap<ResultType, Score> scoreMap = runState.getScoresForPassIndex(-1);
        // Every summary score is keyed as (-1, type). Later checks on first == -1 use this tag to
        // tell summary entries apart from the workload compound results that the isPcMark8 branch
        // adds with pass index 0.
        ImmutableMap<Pair<Integer, ResultType>, Score> benchmarkScores = ImmutableMap.copyOf(ScoreUtility.filterByBenchmarkTest(scoreMap, test.getBenchmarkTestFamily())
            .entrySet()
            .stream()
            .map(e -> Pair.makePair(Pair.makePair(-1, e.getKey()), e.getValue()))
            .collect(Collectors.toMap(k -> k.first, v -> v.second)));
        ImmutableList.Builder<ComponentScore> componentScoreBuilder = ImmutableList.builder();

        // Fixes for one-off tests go here
        boolean isStorage = (test.getBenchmarkTestFamily() == BenchmarkTestFamily.DM_STORAGE_TEST);
        boolean isFarandole = test.getBenchmarkTestFamily() == BenchmarkTestFamily.FARANDOLE;
        boolean isPavane = test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCI_EXPRESS;
        boolean isVrs = test.getBenchmarkTestFamily() == BenchmarkTestFamily.VRS || test.getBenchmarkTestFamily() == BenchmarkTestFamily.VRS2;
        boolean isTumba = test.getBenchmarkTestFamily() == BenchmarkTestFamily.SAMPLER_FEEDBACK_FT;
        boolean isBolero = test.getBenchmarkTestFamily() == BenchmarkTestFamily.MESH_SHADER_FT;
        boolean isInnaby = test.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT;
        boolean isGankino = test.getBenchmarkTestFamily() == BenchmarkTestFamily.DIRECTX_RAYTRACING_FT;
        boolean isNvidiaDlss = test.getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS;
        // Family flags compare getBenchmarkTestFamily, while product flags check membership in
        // getProducts, so one test can raise several of them.
        boolean isServermark = test.getProducts().contains(Product.SERVERMARK_VDI) || test.getProducts().contains(Product.SERVERMARK_MT);
        boolean isPcMark8 = test.getProducts().contains(Product.PCMARK_8);
        boolean is3dMark = test.getProducts().contains(Product.DM);
        // A test listed under both DM and PCMARK_10 gets only is3dMark. It then takes the regular
        // view and the default post-pass rather than the PCMark 10 handling.
        boolean isPcMark10 = !is3dMark && test.getProducts().contains(Product.PCMARK_10);
        boolean isSustainedWildLife = test.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE_SUSTAINED;
        boolean isNightRaidStressTest = test.getBenchmarkTestFamily() == BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST;
        // Only custom DM tests prune non-positive subscores, and only they drop component scores
        // whose subscores are all non-positive.
        boolean doNotShowZeroScores = is3dMark && test.isCustom(); // Do not show zero scores in custom 3DMark tests
        // While true, scores for another preset are skipped and subscores of unknown type are
        // pruned. Only the Servermark branch turns it off.
        boolean resultTypeMatters = true; // Only show scores for the current preset
        
        // Short hand variables for score filtering
        Set<ResultType> resultTypesToSkip = ImmutableSet.of();
        // A score becomes a component score when its level is in levelsAcceptedAsComponentScores
        // or its base type is in baseTypesAcceptedAsComponentScores.
        // levelsAcceptedWithDeepSubScores is applied only by cleanSubScores.
        // baseTypesAcceptedAsSubScores decides which "_FOR_PASS" dependencies survive in
        // getSubScores, so an empty set drops all of them.
        Set<ResultLevelType> levelsAcceptedAsComponentScores;
        Set<ResultLevelType> levelsAcceptedWithDeepSubScores;
        Set<ResultBaseType> baseTypesAcceptedAsComponentScores;
        Set<ResultBaseType> baseTypesAcceptedAsSubScores;

        // The first matching branch wins, so family checks take precedence over the product checks
        // below them.
        if(isFarandole) {
            // No component scores. Instead take a subscores of a subscore, as this test has frames/s -> draw calls/s -> overall score
            levelsAcceptedAsComponentScores = ImmutableSet.of();
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of(ResultBaseType.DRAW_CALLS_PER_SECOND_SCORE);
            baseTypesAcceptedAsSubScores = ImmutableSet.of(); // Don't show sub scores for pass scores
        } else if(isPavane) {
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of();
            // This value shouldn't be visible in the score table at all.
            resultTypesToSkip = ImmutableSet.of(TestDb.findResultTypeByJavaConstantName("PCI_EXPRESS_FPS_P"));
        } else if(isVrs || isTumba || isBolero || isInnaby){ // GPU feature
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of();
        }
        else if(isServermark) {
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.TEST_SECONDARY, ResultLevelType.COMPONENT_TEST);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.TEST_SECONDARY, ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of(); // Don't show sub scores for pass scores
            resultTypeMatters = false; // Show all variables for servermark even if preset is not matching
        } else if(isPcMark8) {
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.TEST_PART);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of();
            
            // Add compound result scores of the workloads, except the OpenCL ones
            ImmutableMap.Builder<Pair<Integer, ResultType>, Score> scoreBuilder = ImmutableMap.builder();
            scoreBuilder.putAll(benchmarkScores);
            for(Workload w: runState.getAllWorkloads()) {
            	// Workloads whose type name starts with PCM85_OPENCL_ contribute no compound
            	// score.
            	if(w.getType().name().startsWith("PCM85_OPENCL_")) continue;
            	CompoundResult r = w.getCompoundResult();
            	scoreBuilder.put(Pair.makePair(0, r.getAsScore().getScoreKey()), r.getAsScore());
            }
            benchmarkScores = scoreBuilder.build();
        }else if(isPcMark10) { // Display deep subscores here
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST, ResultLevelType.TEST_SECONDARY, ResultLevelType.COMPONENT_TEST_SINGLE_PASS);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of(ResultBaseType.GRAPHICS_SCORE_FOR_PASS, ResultBaseType.PHYSICS_SCORE_FOR_PASS, ResultBaseType.COMBINED_SCORE_FOR_PASS);
        } else {
            // Regular score view
            levelsAcceptedAsComponentScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            levelsAcceptedWithDeepSubScores = ImmutableSet.of(ResultLevelType.COMPONENT_TEST);
            baseTypesAcceptedAsComponentScores = ImmutableSet.of();
            baseTypesAcceptedAsSubScores = ImmutableSet.of(); // Don't show sub scores for pass scores
        }
        
        // Check if overall score should be secondary (Complementary)
        boolean useSecondaryScore = false;
        // When several summary entries have base type PCM10_TEMPORARY_OVERALL, the last one
        // iterated decides. An int value of 1 switches the overall to the COMPLEMENTARY_OVERALL
        // entry, and any other value keeps the OVERALL entry.
        for(Map.Entry<Pair<Integer, ResultType>, Score> e : benchmarkScores.entrySet()) {
            if(e.getKey().first == -1 && e.getKey().second.getResultBaseType() == ResultBaseType.PCM10_TEMPORARY_OVERALL) {
                useSecondaryScore = e.getValue().getIntValue() == 1;
            }
        }

        // Build components scores by looking at the subscores' and then extracting the dependencies of each
        for(Map.Entry<Pair<Integer, ResultType>, Score> e : benchmarkScores.entrySet()) {
            Pair<Integer, ResultType> k = e.getKey();
            ResultType resultType = k.second;

            // The preset check is bypassed for isPcMark8, so its pass-0 compound results are never
            // dropped for a preset mismatch. A skipped entry can still not become the overall
            // score.
            if ((resultTypeMatters && resultType.getPreset() != test.getPreset() && !isPcMark8) || resultTypesToSkip.contains(resultType)) {
                continue;
            }

            boolean accepted = levelsAcceptedAsComponentScores.contains(resultType.getResultLevelType()) ||
                               baseTypesAcceptedAsComponentScores.contains(resultType.getResultBaseType());

            Score score = e.getValue();

            // Flag Overall as Main Score or Complementary
            if (!useSecondaryScore) {
                // If several summary entries qualify, the last one iterated becomes the overall
                // score. An entry can be both the overall score and a component score.
                if (k.first == -1 && k.second.getResultBaseType().getResultLevelType() == ResultLevelType.OVERALL) {
                    this.overallScore = new OverallScore(score, isSustainedWildLife);
                }
            } else if(k.first == -1 && k.second.getResultBaseType().getResultLevelType() == ResultLevelType.COMPLEMENTARY_OVERALL) {
                this.overallScore = new OverallScore(score, isSustainedWildLife);
            }

            if(accepted) {
                // As in getDependenciesForResultType, the first VM in list order that has the
                // variable is used.
                Optional<VirtualMachineState> vm = vms.stream().filter(a -> a.hasVariable(resultType)).findFirst();
                ImmutableList<SubScore> subScores = ImmutableList.of();
                if(vm.isPresent()) {
                    // Exceptions for result values that do not make sense to drill down to
                    if(!isNvidiaDlss && !isVrs && !isTumba && !isGankino && !isBolero && !isStorage && !isInnaby) {
                        ImmutableSet<FmVariable> dependencies = getDependenciesForResultType(vms, resultType);

                        // Worst-loop, best-loop and FPS-stability scores have no subscores, even
                        // when their variables have dependencies.
                        if (e.getValue().getScoreType() != ResultBaseType.WORST_LOOP_SCORE &&
                            e.getValue().getScoreType() != ResultBaseType.BEST_LOOP_SCORE &&
                                e.getValue().getScoreType() != ResultBaseType.SUSTAINED_TEST_FPS_STABILITY) {
                            subScores = getSubScores(e.getValue().getScoreType(), dependencies, vms, levelsAcceptedWithDeepSubScores, baseTypesAcceptedAsSubScores);
                        }
                    }
                }else{
                        log.warn("No such variable in calculated vms: {}", resultType);
                }

                // Remove values with unknown type and 0 scores
                if(resultTypeMatters) {
                    // Untyped variables become subscores of type UNKNOWN, so this pass removes
                    // them. When doNotShowZeroScores is set, it also removes subscores scoring 0
                    // or less; for example, scores 0, 12.4 and -1 keep only 12.4. Only the top
                    // level is pruned, and deeper subscores are left as they are.
                    ImmutableList.Builder<SubScore> prunedSubScoreBuilder = new ImmutableList.Builder<>();
                    for (SubScore subScore : subScores)
                        if (subScore.getType() != AllResultTypes.UNKNOWN && (!doNotShowZeroScores || !(subScore.getScore() <=0)))
                            prunedSubScoreBuilder.add(subScore);
                    subScores = prunedSubScoreBuilder.build();
                }

                // Port Royal CPU scores are not shown as component scores
                if (e.getValue().getScoreKey() == TestDb.findResultTypeByJavaConstantName("PORT_ROYAL_CPU_SCORE_P") || e.getValue().getScoreKey() == TestDb.findResultTypeByJavaConstantName("PORT_ROYAL_CPU_SCORE_CUSTOM")) {
                    continue;
                }
                // A component is kept if zero-pruning is off, if it has no subscores, or if any
                // subscore is positive. For example, a custom DM test whose remaining subscores
                // score 0 and 0 loses the component.
                if(!doNotShowZeroScores || subScores.size() <= 0 || subScores.stream().anyMatch(s -> s.getScore() > 0)) {
                    componentScoreBuilder.add(new ComponentScore(e.getValue(), subScores, isSustainedWildLife));
                }
            }
        }

        // Sort component scores
        ArrayList<ComponentScore> list = new ArrayList<>(componentScoreBuilder.build());
        // ArrayList.sort is stable, so components with equal priority keep the map's iteration
        // order.
        list.sort((o1, o2) -> Integer.compare(o1.getType().getOrderingPriority(), o2.getType().getOrderingPriority()));

        if(isPcMark10) {
            // This cleanup replaces the subscore lists on the same ComponentScore objects rather
            // than copying them.
            this.componentScores = cleanSubScores(list, levelsAcceptedWithDeepSubScores);
        } else if(isServermark) {
            // Remove subscores starting with "avg_"
            for(ComponentScore s : list) {
                ArrayList<SubScore> listComponentScore = new ArrayList<>();

                // Filter the subscores beginning with avg_
                for(SubScore x : s.getSubScores()) {
                    // The check uses the subscore's result type as a string. The new list is
                    // written back into each ComponentScore in place.
                    if(!x.getResultType().toString().startsWith("avg_")) {
                        listComponentScore.add(x);
                    }
                }

                ImmutableList<SubScore> subScoresList = ImmutableList.copyOf(listComponentScore);
                s.setSubScores(subScoresList);
            }
            this.componentScores = ImmutableList.copyOf(list);
        }
        else if(isNightRaidStressTest)
        {
            // Show values for highest and lowest FPS
            // No scores to show if the result is blank
            ImmutableList<WorkloadResultItem> resultItems = getPrimaryResults(runState);
            // No worst or best entries are added when getPrimaryResults finds nothing.
            if(resultItems.size() > 0) {
                // The first value replaces each start value only when it is above -1.0 or below
                // 999999.9. For example, values 30.5, 42.0 and 38.1 give a worst of 30.5 and a
                // best of 42.0.
                double maxValue = -1.0, minValue = 999999.9;
                for(WorkloadResultItem workloadResultItem: resultItems) {
                    if(workloadResultItem.getValue() > maxValue) {
                        maxValue = workloadResultItem.getValue();
                    }
                    if(workloadResultItem.getValue() < minValue) {
                        minValue = workloadResultItem.getValue();
                    }
                }

                // Add a component score for the best and worst FPS results in Night Raid Stress test
                list.add(new ComponentScore(new TypedWorkloadResultItem(TestDb.findResultTypeByJavaConstantName("NIGHT_RAID_STRESS_TEST_WORST_FPS_P"), minValue), ImmutableList.of(), false));
                // Both entries are appended after sorting, so they come last, worst before best,
                // and carry no subscores.
                list.add(new ComponentScore(new TypedWorkloadResultItem(TestDb.findResultTypeByJavaConstantName("NIGHT_RAID_STRESS_TEST_BEST_FPS_P"), maxValue), ImmutableList.of(), false));
            }
            this.componentScores = ImmutableList.copyOf(list);
        } else if(isStorage) {
            // A run with no accepted component scores never enters the loop below.
            this.componentScores = ImmutableList.copyOf(list);
            // The count covers components other than the two storage overall types that score
            // above 0. Because the count only grows, the assignment made on the last iteration
            // reflects the whole list. With any such component, all of them are kept; otherwise
            // only the two overall types remain.
            int subScoreCount = 0;
            for(ComponentScore s : list) {
                if (!s.getType().equals(TestDb.findResultTypeByJavaConstantName("STORAGE_BANDWIDTH_OVERALL"))&&!s.getType().equals(TestDb.findResultTypeByJavaConstantName("STORAGE_AVERAGE_ACCESS_TIME_OVERALL")) &&s.getScore() > 0)
                    subScoreCount++;
                if(subScoreCount > 0)
                    this.componentScores = ImmutableList.copyOf(list);
                else
                    this.componentScores = ImmutableList.copyOf(list.stream().filter(s1 -> s1.getType().equals(TestDb.findResultTypeByJavaConstantName("STORAGE_BANDWIDTH_OVERALL")) || s1.getType().equals(TestDb.findResultTypeByJavaConstantName("STORAGE_AVERAGE_ACCESS_TIME_OVERALL"))).collect(Collectors.toList()));
            }
        } else {
            this.componentScores = ImmutableList.copyOf(list);
        }
    }

    /**
     * Looks only at the first workload of the first set and returns an empty list when either is
     * missing. Results without a primary item are ignored. With several results, every primary
     * item is kept; a single result is kept only if its value is above 0, so a lone 0 gives an
     * empty list.
     */
    private ImmutableList<WorkloadResultItem> getPrimaryResults(BenchmarkRunState runState) {
        ImmutableList.Builder<WorkloadResultItem> builder = ImmutableList.builder();

        if(runState.getSets().size() > 0) {
            WorkloadSet sets = runState.getSets().get(0);
            if(sets.getWorkloads().size() > 0) {
                Workload w = sets.getWorkloads().get(0);
                for (WorkloadResult r : w.getResults()) {
                    if(r.getPrimaryResultItem() != null) {
                        if(w.getResults().size() > 1) {
                            builder.add(r.getPrimaryResultItem());
                        } else if (r.getPrimaryResultItem().getValue() > 0) {
                            builder.add(r.getPrimaryResultItem());
                        }
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Removes subvariables that do not make sense for PCMark10
     *
     * @param list to process
     * @param levelsAcceptedWithDeepSubScores only levels to include
     * @return new List with filtered values
     */
    private ImmutableList<ComponentScore> cleanSubScores(ArrayList<ComponentScore> list, Set<ResultLevelType> levelsAcceptedWithDeepSubScores) {
        // A subscore survives only when its base type's level is in the given set and its type is
        // not UNKNOWN. The children of surviving subscores lose their UNKNOWN entries, one level
        // deep only. The same ComponentScore and SubScore objects are mutated and returned.
        ImmutableList.Builder<ComponentScore> componentScoreBuilder = new ImmutableList.Builder<>();
        for(ComponentScore componentScore: list) {
            ImmutableList.Builder<SubScore> subScoreBuilder = new ImmutableList.Builder<>();
            componentScore
                .getSubScores()
                .stream()
                .filter(subScore -> levelsAcceptedWithDeepSubScores.contains(subScore.getBaseType().getResultLevelType()))
                .filter(subScore -> subScore.getType() != AllResultTypes.UNKNOWN)
                .forEach(subScore -> {
                    if (subScore.getSubScores().size() > 0) {
                        ImmutableList.Builder<SubScore> deepSubscoresBuilder = new ImmutableList.Builder<>();
                        subScore
                            .getSubScores()
                            .stream()
                            .filter(score -> score.getType() != AllResultTypes.UNKNOWN)
                            .forEach(deepSubscoresBuilder::add);
                        subScore.setSubScores(deepSubscoresBuilder.build());
                    }
                    subScoreBuilder.add(subScore);
                });
            componentScore.setSubScores(subScoreBuilder.build());
            componentScoreBuilder.add(componentScore);
        }

        return componentScoreBuilder.build();
    }

    /**
     * Returns every dependency the first matching VM reports for the variable. It returns an empty
     * set when no VM has the variable, and that empty set ends the recursion in getSubScores.
     */
    public ImmutableSet<FmVariable> getDependenciesForResultType(ImmutableList<VirtualMachineState> vms, ResultType	resultType) {

        Optional<VirtualMachineState> vm = vms.stream()
                                              .filter(a -> a.hasVariable(resultType))
                                              .findFirst();
        if(vm.isPresent()){
            return vm.get().dereferenceVariable(resultType).getAllDependencies();
        }
        return ImmutableSet.of(); // No VM has this variable
    }

    /**
     * @param allDependencies All dependencies of previous subscore
     * @return subvariables to given result type
     * @param levelsAcceptedWithDeepSubScores only subvariables of these levels should be processed
     * @param baseTypesAcceptedInPassScores base types of "_FOR_PASS" variables to include
     */
    private ImmutableList<SubScore> getSubScores(ResultBaseType	resultBaseType, ImmutableSet<FmVariable> allDependencies, ImmutableList<VirtualMachineState> vms, Set<ResultLevelType> levelsAcceptedWithDeepSubScores, Set<ResultBaseType> baseTypesAcceptedInPassScores) {
        // Each dependency turns into at most one subscore. Untyped variables become UNKNOWN
        // leaves. Typed variables whose base type differs from the parent's base type are followed
        // recursively. Typed variables with the parent's base type are kept only if convertType
        // maps them to a display type.
        List<SubScore> subScores = new ArrayList<>();
        allDependencies.stream().forEach(d->{

            if(d instanceof  FmUntypedVariable) {
                FmUntypedVariable untypedVariable = (FmUntypedVariable) d;
                SubScore subScore = new SubScore();
                subScore.setResultType(untypedVariable.getName());
                subScore.setType(AllResultTypes.UNKNOWN);
                subScore.setBaseType(ResultBaseType.UNKNOWN);
                subScore.setScore(d.doubleValue());
                // Math.round rounds half up, so 12.5 is shown as "13" and -2.5 as "-2".
                subScore.setUiValue(""+Math.round(d.doubleValue()));
                subScores.add(subScore);
                subScores.sort((a,b)->a.getSerializedType().compareTo(b.getSerializedType()) );
            }
            if(d instanceof  FmTypedVariable) {
                // Will hold FmTypedVariable, which wraps a ResultType
                FmTypedVariable t = (FmTypedVariable) d;
                // Returning here only leaves the lambda, which skips this dependency and goes on
                // to the next one.
                if(t.getType().getJavaConstantName().endsWith("_FOR_PASS")) {
                    // Check if this sub value should be excluded
                    if(!baseTypesAcceptedInPassScores.contains(t.getType().getResultBaseType())) return;
                }

                if(t.getType().getResultBaseType()!=resultBaseType){
                    ImmutableSet<FmVariable> dependenciesForResultType = getDependenciesForResultType(vms, t.getType());
                    // The recursion stops once a variable has no dependencies or only
                    // same-base-type ones. Unmapped types are still shown here because convertType
                    // is called with false.
                    ImmutableList<SubScore> deepSubScores = getSubScores(t.getType().getResultBaseType(), dependenciesForResultType, vms, levelsAcceptedWithDeepSubScores, baseTypesAcceptedInPassScores);
                    SubScore subScore = new SubScore(convertType(t, false), deepSubScores);
                    subScores.add(subScore);
                }else{
                    // Check here because this is the base case
                    FmTypedVariable convertedType = convertType(t, true);
                    // convertType returns null for any type other than the FIRE_STRIKE pass types,
                    // so same-base-type dependencies without a mapping are left out.
                    if(convertedType != null) subScores.add(new SubScore(convertedType));
                }
            }
        });
        // This final sort by ascending ordering priority decides the returned order. Because
        // List.sort is stable, entries with equal priority keep the order left by the earlier
        // sorts.
        subScores.sort((a,b)->a.getType().getOrderingPriority()-b.getType().getOrderingPriority());
        return ImmutableList.copyOf(subScores);
    }

    /**
     * Maps the CUSTOM and non-CUSTOM FIRE_STRIKE graphics, physics and combined "_FOR_PASS" types
     * to their display types while keeping the variable's number. For example,
     * FIRE_STRIKE_PHYSICS_SCORE_FOR_PASS with number 7 becomes FIRE_STRIKE_PHYSICS_SCORE with
     * number 7. Any other type yields null when the flag is true, and the unchanged input when it
     * is false.
     */
    private FmTypedVariable convertType(FmTypedVariable typedVariable, boolean returnNotConvertedAsNull) {
        String resultTypeName = typedVariable.getType().getJavaConstantName();

        // Convert Fire Strike "_FOR_PASS" scores to their displayed score types
        if (resultTypeName.equals("FIRE_STRIKE_GRAPHICS_SCORE_CUSTOM_FOR_PASS") || resultTypeName.equals("FIRE_STRIKE_GRAPHICS_SCORE_FOR_PASS")) {
            // Replace to get pass scores to display
            return new FmTypedVariable(typedVariable.getNumber(), TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P"));
        }

        if (resultTypeName.equals("FIRE_STRIKE_PHYSICS_SCORE_CUSTOM_FOR_PASS") || resultTypeName.equals("FIRE_STRIKE_PHYSICS_SCORE_FOR_PASS")) {
            // Replace to get pass scores to display
            return new FmTypedVariable(typedVariable.getNumber(), TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_SCORE"));
        }

        if (resultTypeName.equals("FIRE_STRIKE_COMBINED_SCORE_CUSTOM_FOR_PASS") || resultTypeName.equals("FIRE_STRIKE_COMBINED_SCORE_FOR_PASS")) {
            // Replace to get pass scores to display
            return new FmTypedVariable(typedVariable.getNumber(), TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_SCORE_P"));
        }

        // Not a converted type
        return returnNotConvertedAsNull ? null : typedVariable;
    }

    public OverallScore getOverallScore() {
        return overallScore;
    }

    /**
     * Used by JSON to fill an instance made with the no-argument constructor.
     */
    public void setOverallScore(OverallScore overallScore) {
        this.overallScore = overallScore;
    }

    public ImmutableList<ComponentScore> getComponentScores() {
        return componentScores;
    }

    @JsonIgnore
    @Nullable
    public ComponentScore getComponentScore(ResultType resultType) {
        // Matches by reference on ResultType and returns null when there is no match. The first
        // match in sorted order wins, and the list must have been set, either by the main
        // constructor or by setComponentScores.
        Optional<ComponentScore> first = componentScores.stream().filter(cs -> cs.getType() == resultType).findFirst();
        return first.orElse(null);
    }

    /**
     * Stores the list as given, without re-sorting or filtering it.
     */
    public void setComponentScores(ImmutableList<ComponentScore> componentScores) {
        this.componentScores = componentScores;
    }

}
