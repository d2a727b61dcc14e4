/*
 * Runs score scripts against an evaluation state, either alone or over the results of a benchmark
 * run. Every entry point turns its input into script bytes. The private evaluate method lexes and
 * parses those bytes with the generated grammar classes and walks the tree with a ScoreVisitor
 * that changes the given state. For a run, evalBmRunState first builds one state per pass, seeded
 * from that pass's scores and workload results. It runs the local script on each pass state and
 * writes the changed globals back into the run as per-pass results. Only after that does it build
 * a single whole-run state that can see the per-pass states, apply each global script in turn and
 * write its results under ALL_RUNS.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.scores.antlr4.FmScoreLexer;
import com.nornetec.arielle.model.scores.antlr4.FmScoreParser;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.impl.SimpleResultPackageAsModels;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreEvaluator
{
    /**
     * Classpath resource paths of score scripts. They are resolved against whatever class the
     * caller passes to the resource-based evaluate overloads, or against this class in the
     * three-argument overload that takes a local and a global name.
     */
    public static final String FMSCORE_PCMA = "/productdb/pcma/1.2/PCMarkAndroid.fmscore";
    public static final String FMSCORE_PCMA_GLOBAL = "/productdb/pcma/1.2/PCMarkAndroid_global.fmscore";
    public static final String FMSCORE_PCMA_BATTERY = "/productdb/pcma/1.2/PCMarkAndroid_battery.fmscore";
    public static final String FMSCORE_PCMA_VIDEO_PLAYBACK = "/productdb/pcma/1.2/videotest.fmscore";
    public static final String FMSCORE_PCMA_WEB = "/productdb/pcma/1.2/webtest.fmscore";
    public static final String FMSCORE_PCMA_PHOTO_EDITING = "/productdb/pcma/1.2/photoediting.fmscore";
    public static final String FMSCORE_PCMA_WRITING = "/productdb/pcma/1.2/writing.fmscore";

    public static final String FMSCORE_STORAGE = "/productdb/pcma/1.4/storage.fmscore";
    public static final String FMSCORE_STORAGE_GLOBAL = "/productdb/pcma/1.4/storage_global.fmscore";

    public static final String FMSCORE_ICE_STORM_PERFORMANCE = "/productdb/dma/1.4/ice_storm_performance.fmscore";
    public static final String FMSCORE_ICE_STORM_EXTREME = "/productdb/dma/1.4/ice_storm_extreme.fmscore";
    public static final String FMSCORE_ICE_STORM_UNLIMITED = "/productdb/dma/1.4/ice_storm_unlimited.fmscore";
    public static final String FMSCORE_ICE_STORM_CUSTOM = "/productdb/dma/1.4/ice_storm_custom.fmscore";

    public static final String FMSCORE_ICE_STORM_PERFORMANCE_GLOBAL = "/productdb/dma/1.4/ice_storm_performance_global.fmscore";
    public static final String FMSCORE_ICE_STORM_EXTREME_GLOBAL = "/productdb/dma/1.4/ice_storm_extreme_global.fmscore";
    public static final String FMSCORE_ICE_STORM_UNLIMITED_GLOBAL = "/productdb/dma/1.4/ice_storm_unlimited_global.fmscore";
    public static final String FMSCORE_ICE_STORM_CUSTOM_GLOBAL = "/productdb/dma/1.4/ice_storm_custom_global.fmscore";
    public static final String FMSCORE_ICE_STORM_BATTERY = "/productdb/dma/1.4/ice_storm_battery.fmscore";

    public static final String FMSCORE_SLING_SHOT_ES_30 = "/productdb/dma/1.5/sling_shot_es30.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31 = "/productdb/dma/1.5/sling_shot_es31.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_UNLIMITED = "/productdb/dma/1.5/sling_shot_es30_unlimited.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_UNLIMITED = "/productdb/dma/1.5/sling_shot_es31_unlimited.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_HDR = "/productdb/dma/1.5/sling_shot_es30_hdr.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_HDR = "/productdb/dma/1.5/sling_shot_es31_hdr.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_HDR_UNLIMITED = "/productdb/dma/1.5/sling_shot_es30_hdr_unlimited.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_HDR_UNLIMITED = "/productdb/dma/1.5/sling_shot_es31_hdr_unlimited.fmscore";

    public static final String FMSCORE_SLING_SHOT_CUSTOM = "/productdb/dma/1.5/sling_shot_custom.fmscore";
    public static final String FMSCORE_SLING_SHOT_CUSTOM_UNLIMITED = "/productdb/dma/1.5/sling_shot_custom_unlimited.fmscore";

    public static final String FMSCORE_SLING_SHOT_ES_30_GLOBAL = "/productdb/dma/1.5/sling_shot_es30_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_GLOBAL = "/productdb/dma/1.5/sling_shot_es31_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_UNLIMITED_GLOBAL = "/productdb/dma/1.5/sling_shot_es30_unlimited_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_UNLIMITED_GLOBAL = "/productdb/dma/1.5/sling_shot_es31_unlimited_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_HDR_GLOBAL = "/productdb/dma/1.5/sling_shot_es30_hdr_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_HDR_GLOBAL = "/productdb/dma/1.5/sling_shot_es31_hdr_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_HDR_UNLIMITED_GLOBAL = "/productdb/dma/1.5/sling_shot_es30_hdr_unlimited_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_HDR_UNLIMITED_GLOBAL = "/productdb/dma/1.5/sling_shot_es31_hdr_unlimited_global.fmscore";

    public static final String FMSCORE_SLING_SHOT_CUSTOM_GLOBAL = "/productdb/dma/1.5/sling_shot_custom_global.fmscore";
    
    public static final String FMSCORE_ICE_STORM_ULTRA_PERFORMANCE = "/productdb/dma/1.4/humppa_performance.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_UNLIMITED = "/productdb/dma/1.4/humppa_unlimited.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_CUSTOM = "/productdb/dma/1.4/humppa_custom.fmscore";

    public static final String FMSCORE_ICE_STORM_ULTRA_PERFORMANCE_GLOBAL = "/productdb/dma/1.4/humppa_performance_global.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_UNLIMITED_GLOBAL = "/productdb/dma/1.4/humppa_unlimited_global.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_CUSTOM_GLOBAL = "/productdb/dma/1.4/humppa_custom_global.fmscore";


    // 3DM feccs
    public static final String FMSCORE_FIRE_STRIKE_PERFORMANCE = "/productdb/3dm/2.0/FireStrike/performance-pass.fmscore";
    public static final String FMSCORE_FIRE_STRIKE_PERFORMANCE_GLOBAL = "/productdb/3dm/2.0/FireStrike/performance-overall.fmscore";
    
    public static final String FMSCORE_FIRE_STRIKE_EXTREME = "/productdb/3dm/2.0/FireStrike/extreme-pass.fmscore";
    public static final String FMSCORE_FIRE_STRIKE_EXTREME_GLOBAL = "/productdb/3dm/2.0/FireStrike/extreme-overall.fmscore";
    
    public static final String FMSCORE_FIRE_STRIKE_ULTRA = "/productdb/3dm/2.0/FireStrike/ultra-pass.fmscore";
    public static final String FMSCORE_FIRE_STRIKE_ULTRA_GLOBAL = "/productdb/3dm/2.0/FireStrike/ultra-overall.fmscore";
    
    public static final String FMSCORE_FIRE_STRIKE_CUSTOM = "/productdb/3dm/2.0/FireStrike/custom-pass.fmscore";
    public static final String FMSCORE_FIRE_STRIKE_CUSTOM_GLOBAL = "/productdb/3dm/2.0/FireStrike/custom-overall.fmscore";
    
    private static final Logger logger = LoggerFactory.getLogger(ScoreEvaluator.class);

    /**
     * Pass index that stands for the whole run. It is used to seed the whole-run state and to tag
     * the results that state writes, while per-pass results carry their own index from 0 upward.
     */
    public static final int ALL_RUNS = -1;

    /**
     * Passed unchanged to every VirtualMachineState created here and to every ScoreVisitor, so all
     * states in one evaluation share the same mode.
     */
    private final EvaluationMode vmMode;

    public ScoreEvaluator(final EvaluationMode vmMode)
    {
        this.vmMode = vmMode;
    }

    /**
     * Reads the whole stream into memory before parsing, then evaluates it in a fresh state with
     * no run data and no monitoring data. An IOException from reading is rethrown unchecked.
     */
    public VirtualMachineState evaluate(final InputStream source)
    {
        try
        {
            return evalString(ByteStreams.toByteArray(source), getClass());
        }
        catch(final IOException e)
        {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }

    /**
     * The resource is looked up relative to clazz, and the same clazz is handed to the visitor.
     * The returned state belongs only to this call, and no run results are written.
     */
    public VirtualMachineState evaluate(final Class<?> clazz, final String localResourceName)
    {
        try
        {
            final VirtualMachineState vmState = new VirtualMachineState(vmMode);
            final ScriptStream local = new ScriptStream(clazz.getResourceAsStream(localResourceName), localResourceName);
            evaluate(local.loadScript(), vmState, clazz, null);

            return vmState;
        }
        catch(final IOException e)
        {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }

    /**
     * All scripts are loaded before evalBmRunState is entered, so a read failure in any of them
     * ends the call before the run state gets any result. A null globals array skips the whole-run
     * phase. An empty array still builds, seeds and writes back a whole-run state, only without
     * applying scripts. Any exception, including one raised while a script is evaluated, comes out
     * wrapped in a RuntimeException.
     */
    public ImmutableList<VirtualMachineState> evaluateStream(BenchmarkRunState runState,
                                                             final Class<?> clazz,
                                                             final ScriptStream local,
                                                             final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData,
                                                             final ScriptStream... globals)
    {
        try
        {
            ScriptSource[] globalScripts = null;
            if(globals != null)
            {
                globalScripts = new ScriptSource[globals.length];
                for(int i = 0; i < globals.length; i++)
                {
                    globalScripts[i] = globals[i].loadScript();
                }
            }
            return evalBmRunState(new SimpleResultPackageAsModels(runState, rawMonitoringData),
                                  clazz,
                                  local != null ? local.loadScript() : null,
                                  globalScripts);
        }
        catch(final Exception e)
        {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }

    /**
     * The resource names are copied into an immutable list, and this overload passes no monitoring
     * data. Guava's copyOf rejects a null array or null elements with a NullPointerException.
     */
    public ImmutableList<VirtualMachineState> evaluate(final BenchmarkRunState runState,
                                                       final Class<?> clazz,
                                                       final String localResourceName,
                                                       final String... globalResourceNames)
    {
        return evaluate(
                runState,
                clazz,
                localResourceName,
                ImmutableList.copyOf(globalResourceNames),
                null);
    }

    /**
     * Turns resource names into unread streams relative to clazz and leaves the loading to
     * evaluateStream. A null local name means no per-pass script is run. A null list skips the
     * whole-run phase, while an empty list still runs it with no scripts.
     */
    public ImmutableList<VirtualMachineState> evaluate(final BenchmarkRunState runState,
                                                       final Class<?> clazz,
                                                       final String localResourceName,
                                                       final ImmutableList<String> globalResourceNames,
                                                       final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData)
    {
        final ScriptStream local =
                localResourceName != null ? new ScriptStream(clazz.getResourceAsStream(localResourceName),
                                                             localResourceName) : null;

        ScriptStream[] globals = null;
        if(globalResourceNames != null)
        {
            globals = new ScriptStream[globalResourceNames.size()];
            for(int i = 0; i < globalResourceNames.size(); i++)
            {
                globals[i] = new ScriptStream(clazz.getResourceAsStream(globalResourceNames.get(i)),
                                              globalResourceNames.get(i));
            }
        }

        return evaluateStream(runState, clazz, local, rawMonitoringData, globals);
    }

    /**
     * Passing an empty list rather than null means the whole-run state is still built and written
     * back, even though no global script is applied.
     */
    public ImmutableList<VirtualMachineState> evaluate(final BenchmarkRunState runState,
                                                       final Class<?> clazz,
                                                       final String localResourceName)
    {
        return evaluate(runState, clazz, localResourceName, ImmutableList.of(), null);
    }

    /**
     * Both names are resolved against this class, and exactly one global script is used.
     */
    public ImmutableList<VirtualMachineState> evaluate(final BenchmarkRunState runState,
                                                       final String localResourceName,
                                                       final String globalResourceName)
    {
        return evaluate(runState, ScoreEvaluator.class, localResourceName, globalResourceName);
    }

    /**
     * The text is encoded as UTF-8 and evaluated in a fresh state with no run data.
     */
    public VirtualMachineState evaluateString(final String source)
    {
        return evalString(source.getBytes(Charsets.UTF_8), getClass());
    }

    /**
     * Evaluates into the state the caller supplies, so whatever it already holds is visible to the
     * script and is kept unless the script changes it.
     */
    public VirtualMachineState evaluateString(final String source, final VirtualMachineState vm)
    {
        return evalString(source.getBytes(Charsets.UTF_8), getClass(), vm);
    }

    /**
     * Each string becomes a ScriptSource with a null source name. This overload passes no
     * monitoring data. Calling it with no globals gives an empty array rather than null, so the
     * whole-run phase still runs.
     */
    public ImmutableList<VirtualMachineState> evaluateString(final BenchmarkRunState runState,
                                                             final String local,
                                                             final String... globals)
    {
        ScriptSource[] globalBytes = null;
        if(globals != null)
        {
            globalBytes = new ScriptSource[globals.length];
            for(int i = 0; i < globals.length; ++i)
            {
                globalBytes[i] = new ScriptSource(globals[i].getBytes(Charsets.UTF_8), null);
            }
        }

        return evalBmRunState(new SimpleResultPackageAsModels(runState),
                              getClass(),
                              local == null ? null : new ScriptSource(local.getBytes(Charsets.UTF_8), null),
                              globalBytes);
    }

    /**
     * Same as the run-state overload, but the caller's models supply both the run state and the
     * raw monitoring data handed to every script.
     */
    public ImmutableList<VirtualMachineState> evaluateString(final ResultPackageAsModels models,
                                                             final String local,
                                                             final String... globals)
    {
        ScriptSource[] globalBytes = null;
        if(globals != null)
        {
            globalBytes = new ScriptSource[globals.length];
            for(int i = 0; i < globals.length; ++i)
            {
                globalBytes[i] = new ScriptSource(globals[i].getBytes(Charsets.UTF_8), null);
            }
        }

        return evalBmRunState(models,
                              getClass(),
                              local == null ? null : new ScriptSource(local.getBytes(Charsets.UTF_8), null),
                              globalBytes);
    }

    /**
     * Loads a further script and evaluates it into an existing state, so its definitions are added
     * to the ones already there instead of starting fresh.
     */
    protected void evaluateImport(final ScriptStream source,
                                  final VirtualMachineState vmState,
                                  final Class<?> clazz,
                                  final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData)
    {
        try
        {
            evaluate(source.loadScript(),
                     vmState,
                     clazz,
                     rawMonitoringData);
        }
        catch(final IOException e)
        {
            throw new RuntimeException("failed to evaluateString source from stream", e);
        }
    }

    /**
     * Returns the per-pass states in pass order, followed by the whole-run state when global
     * scripts are given. For example, workloads holding 3, 3 and 2 results give three pass states
     * and, with globals, a fourth state last. The run state is changed in place through
     * writeResult.
     */
    private ImmutableList<VirtualMachineState> evalBmRunState(final ResultPackageAsModels models,
                                                              final Class<?> clazz,
                                                              final ScriptSource localScript,
                                                              final ScriptSource... globalScripts)
    {
        Preconditions.checkNotNull(models);

        BenchmarkRunState runState = models.getBenchmarkRunState();

        Preconditions.checkNotNull(runState);

        // A run with no workloads gives -1, so both per-pass loops do nothing and only the
        // whole-run phase, if any, runs.
        final int n = getRunCount(runState); // number of passes to evaluateString

        logger.debug("evaluating over {} passes", n);

        final ImmutableList.Builder<VirtualMachineState> states = ImmutableList.builder();

        // Every pass state is seeded from its own pass index before any script runs, so the local
        // script never sees values from another pass.
        for(int runIndex = 0; runIndex < n; runIndex++)
        {
            final VirtualMachineState vmState = new VirtualMachineState(vmMode);
            vmState.setOriginalRunState(runState);
            readInitialState(runState, vmState, runIndex);

            states.add(vmState);
        }

        // This snapshot holds only the per-pass states. It is the list later given to the
        // whole-run state, so that state never appears among its own run states.
        final ImmutableList<VirtualMachineState> vmStates = states.build();

        // process local script if one exists
        if(localScript != null)
        {
            logger.debug("processing local scripts");
            // The local script is parsed again and run once per pass, and each pass's results are
            // written right after its own evaluation.
            for(int runIndex = 0; runIndex < n; ++runIndex)
            {
                logger.debug("processing local script {}/{}", runIndex + 1, n);
                final VirtualMachineState vmState = vmStates.get(runIndex);
                evaluate(localScript,
                         vmState,
                         clazz,
                         models.getRawMonitoringDataModel());
                writeResult(runState, vmState, runIndex);
            }
        }

        if(globalScripts != null)
        {
            // evaluateString against global values
            logger.debug("processing global scripts");
            // The whole-run state is seeded only after every per-pass result has been written into
            // the run state.
            final VirtualMachineState vmState = new VirtualMachineState(vmMode);
            vmState.setOriginalRunState(runState);
            readInitialState(runState, vmState, ALL_RUNS);
            // Gives the global scripts access to the finished per-pass states.
            vmState.setRunStates(vmStates);

            // All global scripts act on the same state in array order, so a later script sees what
            // earlier ones assigned.
            for(final ScriptSource globalScript : globalScripts)
            {
                // For scripts built from strings the source is null, and that is what gets logged.
                logger.debug("applying script '{}'", globalScript.getSource());
                evaluate(globalScript,
                         vmState,
                         clazz,
                         models.getRawMonitoringDataModel());
            }

            // Results are written once, after the last global script, all under ALL_RUNS.
            writeResult(runState, vmState);

            // The builder still holds the per-pass states, so adding here and building again puts
            // the whole-run state after them without changing the earlier snapshot.
            states.add(vmState);
        }

        return states.build();
    }

    /**
     * Takes the largest result count of any workload as the number of passes. For counts 2, 5 and
     * 3 it returns 5, so passes 3 and 4 are still evaluated for workloads that have fewer results.
     * The first workload replaces the starting -1, and that value is returned only when there are
     * no workloads.
     */
    private int getRunCount(final BenchmarkRunState runState)
    {
        int n = -1;
        for(final Workload workload : runState.getAllWorkloads())
        {
            if(n < 0)
            {
                n = workload.getResults().size();
            }
            else
            {
                n = Math.max(workload.getResults().size(), n);
            }
        }

        return n;
    }

    /**
     * Starts a fresh state so that nothing from earlier evaluations leaks in.
     */
    private VirtualMachineState evalString(final byte[] input,
                                           final Class<?> clazz)
    {
        final VirtualMachineState vmState = new VirtualMachineState(vmMode);
        return evalString(input, clazz, vmState);
    }

    /**
     * Uses a null source name and no monitoring data. It returns the same state object it was
     * given, now changed by the script.
     */
    private VirtualMachineState evalString(final byte[] input,
                                           final Class<?> clazz,
                                           final VirtualMachineState vmState)
    {
        evaluate(new ScriptSource(input, null),
                 vmState,
                 clazz,
                 null);

        return vmState;
    }

    /**
     * The grammar's program rule is the start rule for a whole script. The visitor alone applies
     * the script's effects to vmState, and the parser and the token stream are thrown away
     * afterwards. An IOException from building the ANTLR input stream is rethrown unchecked.
     */
    private void evaluate(final ScriptSource input,
                          final VirtualMachineState vmState,
                          final Class<?> clazz,
                          final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData)
    {
        Preconditions.checkNotNull(vmState);

        try
        {
            final FmScoreLexer lexer = new FmScoreLexer(new ANTLRInputStream(new ByteArrayInputStream(input.getScript())));
            final CommonTokenStream tokens = new CommonTokenStream(lexer);
            final FmScoreParser parser = new FmScoreParser(tokens);
            final ParseTree tree = parser.program();
            final ScoreVisitor visitor = new ScoreVisitor(vmMode, vmState, clazz, input, rawMonitoringData);
            visitor.visit(tree);

        }
        catch(final IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Whole-run counterpart of the per-pass writeResult, and it follows the same rules with
     * ALL_RUNS as the pass index.
     */
    private void writeResult(final BenchmarkRunState runState, final VirtualMachineState vmState)
    {
        if(runState == null)
        {
            return;
        }

        for(final ResultType globalVariable : vmState.getGlobalVariables())
        {
            // Variables that still hold their initial value are skipped, so only values the
            // scripts changed are written back.
            if(vmState.isInitialValue(globalVariable))
            {
                continue;
            }

            final FmVariable value = vmState.dereferenceVariable(globalVariable);

            // NaN is written as 0.0 with status NA rather than as a number, so a score that could
            // not be computed is flagged instead of stored.
            if(Double.isNaN(value.doubleValue()))
            {
                runState.addResultIfAbsent(new BenchmarkResult(ALL_RUNS, globalVariable, 0.0, Status.NA));
            }
            else
            {
                // addResultIfAbsent keeps any result the run already holds for that entry, so a
                // script cannot replace a value that was already there.
                runState.addResultIfAbsent(new BenchmarkResult(ALL_RUNS, globalVariable, value.doubleValue(), Status.OK));
            }
        }
    }

    /**
     * Writes each changed global of one pass state under that pass index. For example, a NaN for
     * some result type in pass 1 becomes a result with index 1, value 0.0 and status NA. A null
     * run state writes nothing.
     */
    private void writeResult(final BenchmarkRunState runState, final VirtualMachineState vmState, final int runIndex)
    {
        if(runState == null)
        {
            return;
        }

        for(final ResultType globalVariable : vmState.getGlobalVariables())
        {
            if(vmState.isInitialValue(globalVariable))
            {
                continue;
            }

            final FmVariable value = vmState.dereferenceVariable(globalVariable);

            if(Double.isNaN(value.doubleValue()))
            {
                runState.addResultIfAbsent(new BenchmarkResult(runIndex, globalVariable, 0.0, Status.NA));
            }
            else
            {
                runState.addResultIfAbsent(new BenchmarkResult(runIndex, globalVariable, value.doubleValue(), Status.OK));
            }
        }
    }

    /**
     * Seeds a state in two steps. First the run's typed scores for the given pass become globals
     * keyed by result type. Then each workload's custom results for that pass become locals in a
     * context named after the set and the workload. With ALL_RUNS as the index, both lookups ask
     * the run state for the whole-run values.
     */
    private void readInitialState(final BenchmarkRunState runState, final VirtualMachineState currentVmState, final int runIndex)
    {
        if(runState == null)
        {
            return; // don't populate if we don't have any data for it
        }

        logger.trace("[run state] starting initial variable copy");

        // copy dedicated results
        for(final Score score : runState.getScoresForPassIndex(runIndex).values())
        {
            // Scores whose type could not be resolved are compared by identity with UNKNOWN and
            // dropped with a warning. They would otherwise all land on the same global key.
            if(score.getScoreKey() == UnknownResultType.UNKNOWN)
            {
                logger.warn("unknown score with name '{}' and value '{}', dropping value from calculation. (this may be a configuration issue, missing quirk plugin or mismatching result type fields)", score.getName(), score.getValue());
                continue;
            }

            // The value is boxed into a temporary variable and stored under the score's result
            // type.
            currentVmState.storeGlobal(score.getScoreKey(), new FmTemporaryVariable(Double.valueOf(score.getValue())), true);
        }

        // copy per workloadTypes per run
        for(final WorkloadSet wlset : runState.getSets())
        {
            final String workloadSetName = wlset.getType().toString();
            // The set's context is entered before its workloads are visited, even when the set has
            // no workloads.
            currentVmState.enterContext(workloadSetName);
            for(final Workload wl : wlset.getWorkloads())
            {
                final String workloadName = wl.getType().toString();
                // The context name joins the set type and the workload type with a dot. A set type
                // "A" and a workload type "B" give "A.B".
                currentVmState.enterContext(workloadSetName + "." + workloadName);

                // store untyped results
                for(final Score result : wl.findCustomResults(runIndex))
                {
                    logger.trace("context: {} score: {} value: {}", currentVmState.getCurrentContextName(), result.getName(), result.getValue());
                    processUntypedResults(currentVmState, result);
                }
            }
        }

        logger.trace("[run state] completed initial variable copy");
    }

    /**
     * Stores one custom result as a local in the current context. A null result is ignored, and a
     * result without a name is logged and skipped.
     */
    private void processUntypedResults(final VirtualMachineState vmState, final Score result)
    {
        if(result == null)
        {
            return;
        }

        final String variableName = result.getName();

        if(variableName == null)
        {
            logger.warn("variable without quantity or result type. unable to consider value {} {} in context {}",
                        result.getValue(),
                        result.getUnit(),
                        vmState.getCurrentContextName());
            return;
        }

        // If the state already reports a variable of this name, the new value is dropped, so the
        // first result with a given name wins and duplicates later in the list have no effect.
        if(vmState.hasVariable(variableName))
        {
            return;
        }

        vmState.storeLocal(variableName, new FmTemporaryVariable(result.getValue()));
    }
}
