/*
 * Drives one benchmark run as the worker side of a stateless4j state machine: each step method
 * does its part of the run and then fires the trigger that moves the machine on. startBenchmark
 * and initializeBenchmark prepare progress reporting, beforeFirstWorkload starts optional hardware
 * monitoring and fixes the run's time base, and waitPreviousWorkloadCleanup and startWorkload pick
 * the workload at the execution index and hand it to a WorkloadRunner. The runner's completion
 * callback turns the raw run output into WorkloadResult entries, monitoring series and events, and
 * workloadResultAvailable then advances the index, records an error or cancels. All of this shares
 * runState, latestResult and the timing fields, and most methods synchronize on the instance. The
 * injected setters and setStateMachine must run before any step method, because every step reads
 * runState or fires on stateMachine.
 */
package com.nornetec.choros.runner;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.TempFolderPathBuilderUtil;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.FpsSeriesKey;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.events.BenchmarkRunEvent;
import com.nornetec.choros.message.ChorosBroadcastService;
import com.nornetec.choros.model.BenchmarkProgress;
import com.nornetec.choros.model.type.BenchmarkRunMode;
import com.nornetec.choros.monitoring.MonitoringService;
import com.nornetec.choros.monitoring.TimeSeries;
import com.nornetec.choros.monitoring.TimeSeriesImpl;
import com.nornetec.choros.service.ProductStateServiceImpl;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.WorkloadProgress;
import com.nornetec.choros.service.WorkloadProgressServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.nornetec.choros.util.TempFolderUtil;
import com.github.oxo42.stateless4j.StateMachine;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;

public abstract class AbstractBenchmarkRunner implements BenchmarkRunner {
	private static final Logger log = LoggerFactory.getLogger(AbstractBenchmarkRunner.class);
	/**
	 * Separate logger named "command_line" that receives only the begin and end line of each
	 * workload set.
	 */
	private static final Logger cmdLineLogger = LoggerFactory.getLogger("command_line");

	/**
	 * Workload types in this set are routed to a ProcessHandler by getProcessHandlerFor, and all
	 * other types go to a StdInOutProcessHandler.
	 */
	private static final ImmutableSet<WorkloadType> NEW_INTERFACE_WORKLOADS = WorkloadType.NEW_INTERFACE_WORKLOADS;

	/**
	 * Holds the workloads, settings, run errors and the execution state (current workload index
	 * and looping counter) that every step reads or updates.
	 */
	@GuardedBy("this")
	private BenchmarkRunState runState;

	private ApplicationEventPublisher publisher;

	/**
	 * Every step method ends by firing a trigger on this machine, so it must be set before the run
	 * starts.
	 */
	@GuardedBy("this")
	protected volatile StateMachine<BmRunExecutionFsmState, BenchmarkFsmFactory.BenchmarkTrigger> stateMachine;

	/**
	 * Scanned in array order by getProcessHandlerFor, and the first runner of the wanted kind
	 * wins.
	 */
	@Autowired
	private WorkloadRunner[] processHandlers;
	/**
	 * Written by integrateResultToRunState and read by workloadResultAvailable, which clears it
	 * only when the run moves on to the next workload.
	 */
	private WorkloadResult latestResult;
	@Autowired
	private MonitoringService monitoring;
	@Autowired
	private SystemInfoService systemInfoService;
	/**
	 * Wall-clock start used for workload time offsets and for stopMonitoring, while
	 * benchmarkStartNanos is the monotonic base for getRunTime.
	 */
	private Instant benchmarkStartTime;
	private long benchmarkStartNanos;
	/**
	 * Set each time startWorkload hands a workload to a runner, and its distance from
	 * benchmarkStartTime becomes offsetSeconds when the results are integrated.
	 */
	private Instant latestWorkloadStartTime;
	/**
	 * Set in startWorkload; addEvent does nothing while it is null, and benchmarkCompleted reads
	 * its type to choose the closing event.
	 */
	private Workload currentWorkload;
	private boolean hardwareMonitoringEnabled;
	/**
	 * Created lazily by setUpBroadcastService and passed to each runner so it can report progress.
	 */
	private WorkloadProgress workloadProgress;
	/**
	 * Baseline taken by the first startWorkload call; each later call stores its distance from
	 * this baseline in workloadStartDiff, in milliseconds.
	 */
	private Date firstWorkloadTime = null;
	private volatile long workloadStartDiff = 0L;
	/**
	 * Supplied by startBenchmark and used by beforeFirstWorkload to announce the benchmark start.
	 */
	BenchmarkRunUtil.BenchmarkRunProgress broadcastProgress;

	@Autowired
	public synchronized void setRunState(final BenchmarkRunState runState) {
		this.runState = runState;
	}

	@Autowired
	public synchronized void setPublisher(final ApplicationEventPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public synchronized void setStateMachine(final StateMachine<BmRunExecutionFsmState, BenchmarkFsmFactory.BenchmarkTrigger> stateMachine) {
		this.stateMachine = stateMachine;
	}

	@Override
	@Async
	public synchronized void beforeFirstWorkload() {
		if (isStorageRun()) {
			// show the storage test in the progress UI
			workloadProgress.updateBenchmarkProgress("TEST", "3DMarkStorageTest", "3DMarkStorageTest", null, null, null, null, 0.0, false, BenchmarkProgress.MessageType.PROGRESS);
		}
		if (hardwareMonitoringEnabled) {
			File tempPath = null;
			// The monitoring temp path is used only when the FPS graph mode setting has the int
			// value 3 and a samples filename setting exists, and it is that file's parent folder.
			ConcreteSetting graphModeSetting = runState.getSettingByType(SettingType.FPS_GRAPH_MODE);
			ConcreteSetting tempFileSetting = runState.getSettingByType(SettingType.READ_FPS_SAMPLES_FILENAME);
			if (graphModeSetting != null && graphModeSetting.getIntValue() == 3 && tempFileSetting != null) {
				// Any failure while building the path leaves tempPath null, so monitoring still
				// starts without it.
				try {
					File file = new File(tempFileSetting.getStringValue());
					tempPath = file.getParentFile();
				} catch (Exception e) {
					// fall back to monitoring without a temp path
				}
			}
			// A false return only logs, and the run continues without hardware data.
			if (systemInfoService.startMonitoring(tempPath)) {
				log.trace("hardware monitoring started");
			} else {
				log.info("running workload without monitoring, as monitoring failed to start");
			}
		} else {
			log.trace("running workload without monitoring");
		}
		broadcastProgress.onProgress("STARTING_BENCHMARK", "ONLY_DISABLE");
		// Both clocks are taken together: the Instant feeds Duration offsets and stopMonitoring,
		// and the nano value feeds getRunTime for event timestamps.
		benchmarkStartTime = Instant.now();
		benchmarkStartNanos = System.nanoTime();
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.RUN_NEXT_WORKLOAD);
	}

	@Override
	@Async
	public synchronized void willRunNextWorkload() {
		// Only moves the machine to its progress screen step.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.SHOW_PROGRESS_SCREEN);
	}

	@Override
	@Async
	public synchronized void waitProgressScreen() {
		// Only moves the machine on to the cleanup wait.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.WAIT_CLEAN_UP);
	}

	@Override
	public synchronized void waitPreviousWorkloadCleanup() {
		final int workloadIndex = getExecutionState().getCurrentWorkloadIndex();
		final Workload workload = runState.findByIndex(workloadIndex);
		if (workload == null) {
			if (runState.getSets().size() - 1 > workloadIndex) {
				log.warn("no first workload found (workload index {})", workloadIndex);
			}
			stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.PASS_COMPLETED);
			return;
		}
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.START_WORKLOAD);
	}

	@Override
	@Async
	public synchronized void stopBenchmark() {
		log.trace("stopBenchmark()");
		log.info("User cancelled the benchmark run");
		notifyAll();
		stopBenchmark(new BenchmarkRunError(Status.CANCEL, "User cancelled"));
	}

	/**
	 * Asks the runner of the current workload to stop, then records the error and fires
	 * USER_CANCEL. A failure while stopping the runner is only logged, so the error is still
	 * recorded and the trigger still fires.
	 */
	private synchronized void stopBenchmark(BenchmarkRunError runError) {
		notifyAll();
		final int workloadIndex = getExecutionState().getCurrentWorkloadIndex();
		final Workload workload = runState.findByIndex(workloadIndex);
		try {
			getProcessHandlerFor(workload).stopBenchmark(runError);
		} catch (Exception e) {
			log.error("stopBenchmark() problem_");
		}
		runState.addRunError(runError);
		log.trace("Fire > USER_CANCEL");
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.USER_CANCEL);
	}

	/**
	 * Resets the shader folder flags in ApplicationData and, for the TIME_SPY,
	 * TIME_SPY_STRESS_TEST and CPU_PROFILE families, deletes compiled shaders and the platform's
	 * temp subfolder. With deleteTemp true it returns "" right after the deletion and skips the
	 * access check, which leaves the flags at their reset values (not denied, empty path).
	 */
	private synchronized String checkTempFolderRightsOrDeleteTempFolder(boolean deleteTemp) {
		boolean accessDenied;
		ApplicationData.setTempShaderFolderAccessDenied(false);
		ApplicationData.setTempShaderFolderPath("");
		// The test type comes from the first benchmark test info item, so the list must not be
		// empty.
		TestAndPresetType testAndPresetType = runState.getBenchmarkTestInfoItems().get(0).getTestAndPresetType();
		// Default path to check is the parent of the run's temp directory, and it is kept for the
		// other test families.
		String tempPath = runState.getTempDirectory().getParent();
		if (testAndPresetType != null && (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.TIME_SPY
				|| testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.TIME_SPY_STRESS_TEST
				|| testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.CPU_PROFILE
		)) {
			BenchmarkRunUtil.deleteCompiledShaders(runState);
			Version.Platform platform = ApplicationData.getVersion().getPlatform();
			String oldPath = runState.getTempDirectory().getParent();
			// Each named platform has its own subfolder. Any other platform also has its workloads
			// folder removed before its standalone folder is deleted.
			if (platform == Version.Platform.STEAM) {
				oldPath += "/steam";
			} else if (platform == Version.Platform.WEGAME) {
				oldPath += "/wegame";
			} else {
				BenchmarkRunUtil.deleteRecursive(new File(oldPath + "/workloads"));
				oldPath += "/standalone";
			}
			BenchmarkRunUtil.deleteRecursive(new File(oldPath));
			if (deleteTemp) {
				return "";
			} else {
				// When keeping the folder, the checked path becomes the final path built for
				// "timespy" under the temp parent for the current platform.
				tempPath = TempFolderPathBuilderUtil.getFinalPath(runState.getTempDirectory().getParent(), ApplicationData.getVersion().getPlatform(), "timespy");
			}
		}
		// The result is published through ApplicationData so that workloadResultAvailable can
		// reword a missing-result error into a folder permission message.
		accessDenied = TempFolderUtil.isTempFolderAccessDenied(tempPath);
		ApplicationData.setTempShaderFolderAccessDenied(accessDenied);
		ApplicationData.setTempShaderFolderPath(tempPath);
		return tempPath;
	}

	@Override
	@Async
	public synchronized void startWorkload() {
		try {
			// A denied folder raises an exception that the catch below turns into
			// WORKLOAD_COMPLETED without a result, and the access-denied flag stays set for
			// workloadResultAvailable.
			String tempPath = checkTempFolderRightsOrDeleteTempFolder(false);
			if (ApplicationData.getTempShaderFolderAccessDenied()) {
				log.error("AbstractBenchmarkRunner.startWorkload Exception from folder permissions");
				// Forward slashes are shown as backslashes in the message.
				throw new Exception(String.format("3DMark cannot write files to folder %s. Please, correct folder permissions.", tempPath.replace("/", "\\")));
			}
			if (isStorageRun()) {
			}
			final int workloadIndex = getExecutionState().getCurrentWorkloadIndex();
			final Workload workload = runState.findByIndex(workloadIndex);
			currentWorkload = workload;
			cmdLineLogger.info("Begin workload set {}", workload.getType().getUiName());
			// CPU profile workloads open with an init event and others with a work event, and
			// benchmarkCompleted closes with the matching de-init or work end event.
			if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType())) {
				addEvent(BenchmarkEventType.BEGIN_WORKLOAD_INIT);
			} else {
				addEvent(BenchmarkEventType.BEGIN_WORKLOAD_WORK);
			}
			// The first call sets the baseline. A later call started 12,500 ms after it sets
			// workloadStartDiff to 12500, which shifts that workload's CPU profile event times.
			if (firstWorkloadTime == null) {
				firstWorkloadTime = new Date();
			} else {
				workloadStartDiff = new Date().getTime() - firstWorkloadTime.getTime();
			}
			latestWorkloadStartTime = Instant.now();
			// Inside the callback the results are integrated before WORKLOAD_COMPLETED fires, so
			// latestResult is ready for workloadResultAvailable, and the temp folder is deleted
			// only after the trigger.
			getProcessHandlerFor(workload).startProcess(workload, r -> {
				integrateResultToRunState(r);
				cmdLineLogger.info("End workload set {}", workload.getType().getUiName());
				stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.WORKLOAD_COMPLETED);
				checkTempFolderRightsOrDeleteTempFolder(true);
			}, workloadProgress);
		} catch (Exception e) {
			// Any failure still fires WORKLOAD_COMPLETED so the run moves on instead of waiting
			// for a callback from a runner that never started.
			log.error("unforseen problem", e);
			stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.WORKLOAD_COMPLETED);
		}
	}

	/**
	 * In SKIP_WORKLOAD mode the first TestRunner is chosen. Otherwise new-interface workload types
	 * take the first ProcessHandler and all other types the first StdInOutProcessHandler. If no
	 * runner matches, SKIP_WORKLOAD_RUNNER is returned.
	 */
	private WorkloadRunner getProcessHandlerFor(Workload workload) {
		for (WorkloadRunner workloadRunner : processHandlers) {
			if (BenchmarkRunUtil.getBenchmarkRunMode() == BenchmarkRunMode.SKIP_WORKLOAD) {
				if (workloadRunner instanceof TestRunner) {
					return workloadRunner;
				}
			} else if (NEW_INTERFACE_WORKLOADS.contains(workload.getType())) {
				if (workloadRunner instanceof ProcessHandler) {
					return workloadRunner;
				}
			} else if (workloadRunner instanceof StdInOutProcessHandler) {
				return workloadRunner;
			}
		}
		return WorkloadRunner.SKIP_WORKLOAD_RUNNER;
	}

	/**
	 * Turns one runner result into a WorkloadResult attached to the current workload, plus
	 * monitoring series and events placed on the benchmark timeline. A null runResult changes
	 * nothing, so latestResult keeps its earlier value.
	 */
	private synchronized void integrateResultToRunState(WorkloadRunResult runResult) {
		log.trace("Workload completed, integrating results ({})", runResult);
		int passIndex = getExecutionState().getLoopingCounter();
		final int workloadIndex = getExecutionState().getCurrentWorkloadIndex();
		final Workload workload = runState.findByIndex(workloadIndex);
		TestAndPresetType testAndPresetType = runState.getBenchmarkTestInfoItems().get(0).getTestAndPresetType();
		Instant benchmarkStartTime = this.benchmarkStartTime;
		Instant latestWorkloadStartTime = this.latestWorkloadStartTime;
		// The workload offset has millisecond precision: a gap of 12 s plus 345,678,901 ns gives
		// 12 + 345 / 1000.0 = 12.345 seconds.
		final Duration timeBetween = Duration.between(benchmarkStartTime, latestWorkloadStartTime);
		double offsetSeconds = timeBetween.getSeconds() + TimeUnit.NANOSECONDS.toMillis(timeBetween.getNano()) / 1000.0;
		Status status = Status.ERROR;
		String detailedError = "";
		String detailedMessage = "";
		final WorkloadStatus.WorkloadStatusCode workloadStatusCode = runResult != null && runResult.getStatus() != null ? runResult.getStatus().getStatusCode() :
				WorkloadStatus.WorkloadStatusCode.ERROR; // a missing result or status counts as an error
		switch (workloadStatusCode) {
			case SUCCESS:
				status = Status.OK;
				break;
			case CANCEL:
				log.trace("Workload cancel");
				// Cancelling an interactive workload counts as a normal finish, and any other
				// cancel keeps the CANCEL status.
				status = isInteractiveMode(workload.getType()) ? Status.OK : Status.CANCEL;
				break;
			case ERROR:
				log.trace("Workload error");
				status = Status.ERROR;
				// The error text is the detailed error, or the detailed message when the detailed
				// error is empty. It stays "" when the detailed error is null.
				if (runResult != null && runResult.getStatus() != null && runResult.getStatus().getDetailedError() != null) {
					detailedError = runResult.getStatus().getDetailedError();
					if (detailedError.length() == 0) {
						detailedError = runResult.getStatus().getDetailedMessage();
					}
				}
				break;
			default:
				break;
		}
		if (runResult != null) {
			// Uses the status message when it is present and non-empty, and an empty string in
			// every other case.
			detailedMessage = (runResult.getStatus() != null && runResult.getStatus().getDetailedMessage() != null && !runResult.getStatus().getDetailedMessage().isEmpty()) ? runResult.getStatus().getDetailedMessage() :
					status == Status.ERROR ? "" : "";
		}
		if (runResult != null) {
			final WorkloadResult workloadResult = new WorkloadResult(passIndex, status);
			workloadResult.setErrorMessage(detailedError);
			// Only storage runs carry the detailed message on the result, where
			// workloadResultAvailable later puts it in front of the error text.
			if (isStorageRun()) {
				workloadResult.setDetailedInformation(detailedMessage);

				// the detailed message of this result replaces the earlier run errors
				if (status == Status.ERROR && !detailedMessage.isEmpty()) {
					runState.setRunErrors(ImmutableList.of());
				}
			}
			List<TypedOutput> typedOutputs = new ArrayList<>();
			List<TypedOutputs> loopResults = new ArrayList<>();
			List<Double> startTimes = new ArrayList<>();
			// WORKLOAD_STARTED times are collected in seconds, each loop start becomes a
			// work-begin event, and for CPU profile workloads start and end events are shifted by
			// workloadStartDiff so they line up across workloads.
			runResult.getEvents().stream().forEach(event -> {
				if (event.getEventType() == WorkloadEventType.WORKLOAD_STARTED) {
					startTimes.add(new Double(event.getMsSinceStart() / 1000.0));
				}
				if (event.getEventType() == WorkloadEventType.WORKLOAD_LOOPED) {
					monitoring.addEvent(
							new com.nornetec.arielle.monitoring.Event(BenchmarkEventType.BEGIN_WORKLOAD_WORK, workload.getParentWorkload().getType(), workload.getType(), 0, 0),
							event.getMsSinceStart() / 1000L);
				}
				if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType()) &&
						(event.getEventType() == WorkloadEventType.WORKLOAD_STARTED ||
								event.getEventType() == WorkloadEventType.WORKLOAD_COMPLETED)) {
					monitoring.addEvent(
							new com.nornetec.arielle.monitoring.Event(
									event.getEventType() == WorkloadEventType.WORKLOAD_STARTED ? BenchmarkEventType.BEGIN_WORKLOAD_WORK : BenchmarkEventType.END_WORKLOAD_WORK,
									workload.getParentWorkload().getType(), workload.getType(), 0, 0),
							(workloadStartDiff + event.getMsSinceStart()) / 1000L);
				}
			});
			ImmutableList.Builder<com.nornetec.arielle.model.WorkloadOutput> outputBuilder = new ImmutableList.Builder<>();
			// First pass over the outputs: it collects typed results and loop results and turns
			// time series into monitoring series.
			runResult.getOutputs().stream().forEach(w -> {
				switch (w.getOutputType()) {
					case TYPED_RESULT:
						final TypedOutput typedResult = (TypedOutput) w;
						typedOutputs.add(typedResult);
						break;
					case TYPED_LOOP_RESULTS:
						loopResults.add((TypedOutputs) w);
						break;
					case TIME_SERIES:
						final TimeSeriesOutput series = (TimeSeriesOutput) w;

						String seriesName = series.getOutputName().toLowerCase();
						if (seriesName.toLowerCase().contains("fps")) {
							seriesName = new FpsSeriesKey().getName();
							if (workload.isDemo()) {
								// no raw frame series in demo mode
								break;
							}
						}
						if (seriesName.toLowerCase().contains("simulation time")) {
							break;
						}
						seriesName = new FpsSeriesKey().getName();

						if (workload.getType().equals(WorkloadType.VR_BENCHMARK_ORANGE_ROOM_DESKTOP) ||
								workload.getType().equals(WorkloadType.VR_BENCHMARK_BLUE_ROOM_DESKTOP) ||
								workload.getType().equals(WorkloadType.VR_EXPERIENCE_ORANGE_ROOM_DESKTOP) ||
								workload.getType().equals(WorkloadType.VR_EXPERIENCE_BLUE_ROOM_DESKTOP)
						) {
							// the converted values are not used further
							double[] newValues = new double[series.getValues().length];
							for (int i = 0; i < series.getValues().length; i++) {
								newValues[i] = 1 / (1 / series.getValues()[i] + 0.001);
							}
						}

						// stress tests also get a series of average fps per loop
						if (testAndPresetType.toString().toUpperCase().contains("_STRESS_TEST")) {
							TimeSeriesImpl averageSeries = new TimeSeriesImpl(seriesName, "fps"); // this will contain FPS averages per loop results
							TimeSeriesImpl prunedFps = new TimeSeriesImpl(seriesName, "fps"); // this will contain the FPS samples of the current loop
							double[] times = series.getTimes();
							double[] values = series.getValues();
							// A sample of -1 ends a loop segment, and the last sample also ends
							// one without being added. For values 60, 62, -1, 58, 59 the segments
							// are {60, 62} and {58}.
							for (int i = 0; i < times.length; ++i) {
								double time = times[i];
								double sampleValue = values[i];
								if (sampleValue == (double) -1 || i + 1 == times.length) {
									// end of a loop segment - calculate average from this segment
									calculateAverageOverSeries(averageSeries, prunedFps);
									// start a new segment
									prunedFps.reset();
								} else {
									// add values to new fps time series for this specific loop segment
									prunedFps.addPoint(time, sampleValue);
								}
							}

							// The per-loop averages are copied into a series named and united by
							// the per-loop average FPS key, then shifted onto the benchmark
							// timeline.
							FpsSeriesKey seriesAvgFpsPerLoop = new FpsSeriesKey(
									new SamplingInfo(SamplingInfoTypeEnum.UNKNOWN), DataSourceType.BENCHMARK, VariableType.FRAMES_PER_SECOND_AVG_PER_LOOP);
							TimeSeriesImpl timeSeriesAvgFpsPerLoop = new TimeSeriesImpl(seriesAvgFpsPerLoop.getName(), seriesAvgFpsPerLoop.getSeriesUnit().toString());
							timeSeriesAvgFpsPerLoop.addPoints(averageSeries.getTimes(), averageSeries.getValues());
							timeSeriesAvgFpsPerLoop.offsetTime(offsetSeconds);
							monitoring.addTimeSeries(timeSeriesAvgFpsPerLoop);
						}

						final TimeSeriesImpl timeSeries = new TimeSeriesImpl(seriesName, series.getUnit());
						// Only a single start event sets the series start offset, and with zero or
						// several no offset is set.
						if (startTimes.size() == 1) {
							double startTime = startTimes.get(0).doubleValue();
							timeSeries.setStartTimeOffset(startTime);
						}
						timeSeries.addPoints(series.getTimes(), series.getValues());
						// Moves workload-relative times onto the benchmark timeline by adding
						// offsetSeconds.
						timeSeries.offsetTime(offsetSeconds);
						monitoring.addTimeSeries(timeSeries);
						break;
					default:
						break;
				}
			});
			List<OutputItemType> outputItemTypes = new ArrayList<>();
			// Second pass over the outputs: it handles events, device and output settings, extra
			// files and the windowed mode check. outputItemTypes keeps only the first output of
			// each storage or volume type.
			runResult.getOutputs().stream().forEach(w -> {
				switch (w.getOutputType()) {
					case EVENT:
						EventOutput eventOutput = (EventOutput) w;
						// Event times are divided by 1000 to turn ms into seconds, and the three
						// latency workloads add them unscaled. A marker at 2500 ms with offset
						// 12.345 lands at 14.845.
						double eventDivider = 1000;
						if (workload.getType() == WorkloadType.VRMARK_LATENCY_DISPLAY_DEFAULT
								|| workload.getType() == WorkloadType.VRMARK_LATENCY_OCULUS_VR_DEFAULT
								|| workload.getType() == WorkloadType.VRMARK_LATENCY_VR_DEFAULT) {
							eventDivider = 1;
						}
						if (eventOutput.getEventType() == EventOutput.EventOutputType.MARKER) {
							EventMarkerOutput markerOutput = (EventMarkerOutput) w;
							monitoring.addEvent(
									new com.nornetec.arielle.monitoring.Event(BenchmarkEventType.WORKLOAD_EVENT, workload.getParentWorkload().getType(), workload.getType(), 0, 0,
											markerOutput.getOutputName()),
									offsetSeconds + markerOutput.getMsSinceStart() / eventDivider);
							break;
						}
						if (eventOutput.getEventType() == EventOutput.EventOutputType.INDICATORS) {
							EventIndicatorsOutput indicatorsOutput = (EventIndicatorsOutput) w;
							Double[] msSinceStart = indicatorsOutput.getMsSinceStart();
							// Indicator times are scaled and shifted by offsetSeconds, like markers
							// and ranges.
							for (double d : msSinceStart) {
								monitoring.addSingularEvent(
										new com.nornetec.arielle.monitoring.Event(BenchmarkEventType.INDICATOR, workload.getParentWorkload().getType(), workload.getType(), 0, 0,
												indicatorsOutput.getOutputName()),
										offsetSeconds + d / eventDivider);
							}
							break;
						}
						// A range is stored as two singular events, one at its start and one at
						// its end.
						if (eventOutput.getEventType() == EventOutput.EventOutputType.RANGE) {
							EventRangeOutput rangeOutput = (EventRangeOutput) w;
							monitoring.addSingularEvent(new com.nornetec.arielle.monitoring.Event(BenchmarkEventType.RANGE_START, workload.getParentWorkload().getType(), workload.getType(), 0, 0,
									rangeOutput.getOutputName()), offsetSeconds + rangeOutput.getMsStartTime() / eventDivider);
							monitoring.addSingularEvent(new Event(BenchmarkEventType.RANGE_END, workload.getParentWorkload().getType(), workload.getType(), 0, 0, rangeOutput.getOutputName()),
									offsetSeconds + rangeOutput.getMsEndTime() / eventDivider);
						}
						break;
					case DEVICE_SELECTION:
						DeviceSelectionOutput deviceSelectionOutput = (DeviceSelectionOutput) w;
						// Device choices are written to runState as run-wide settings through
						// addDeviceSetting, and an adapter id is stored only when it is positive.
						if (deviceSelectionOutput.isOpenCl11Device()) {
							addDeviceSetting(new ConcreteSetting(SettingType.OPENCL_11_DEVICE, deviceSelectionOutput.getName()));
						}
						if (deviceSelectionOutput.isOpenCl12Device()) {
							addDeviceSetting(new ConcreteSetting(SettingType.OPENCL_12_DEVICE, deviceSelectionOutput.getName()));
						}
						if (deviceSelectionOutput.getAdapterId() > 0) {
							addDeviceSetting(new ConcreteSetting(SettingType.USED_ADAPTER_LUID, deviceSelectionOutput.getAdapterId()));
						}
						if (deviceSelectionOutput.getMonitorId() != null) {
							addDeviceSetting(new ConcreteSetting(SettingType.USED_DISPLAY_ID, deviceSelectionOutput.getMonitorId()));
						}
						// The device type string decides which setting receives a non-empty device
						// id, and getDeviceId must not return null here.
						if (!deviceSelectionOutput.getDeviceId().isEmpty() && deviceSelectionOutput.getDeviceType().equals("RENDERING_ADAPTER")) {
							addDeviceSetting(new ConcreteSetting(SettingType.USED_ADAPTER_LUID, deviceSelectionOutput.getDeviceId()));
						}
						if (!deviceSelectionOutput.getDeviceId().isEmpty() && deviceSelectionOutput.getDeviceType().equals("PRESENT_ADAPTER")) {
							addDeviceSetting(new ConcreteSetting(SettingType.PRESENT_ADAPTER_LUID, deviceSelectionOutput.getDeviceId()));
						}
						if (!deviceSelectionOutput.getDeviceId().isEmpty() && deviceSelectionOutput.getDeviceType().equals("PRESENT_DISPLAY")) {
							addDeviceSetting(new ConcreteSetting(SettingType.PRESENT_DISPLAY, deviceSelectionOutput.getDeviceId()));
						}
						// Once both the present and used adapter LUIDs are known, records "true"
						// or "false" for whether they match, creating the application info when it
						// is absent.
						synchronized (this) {
							ConcreteSetting presentAdapterSetting = runState.getSettingByType(SettingType.PRESENT_ADAPTER_LUID);
							ConcreteSetting usedAdapterSetting = runState.getSettingByType(SettingType.USED_ADAPTER_LUID);
							if (presentAdapterSetting != null && usedAdapterSetting != null) {
								if (runState.getApplicationInfo() == null) {
									runState.setApplicationInfo(new ApplicationInfo());
								}
								runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.DISPLAY_CONNECTED_TO_GPU, "" + (presentAdapterSetting.getLongValue() == usedAdapterSetting.getLongValue())));
							}
						}
						// The device type string is mapped to its real output type, and only
						// storage, volume and power scheme types become workload outputs.
						OutputItemType outputType = OutputItemType.get(deviceSelectionOutput.getDeviceType()).getRealType();
						String outputValue = "";
						if (outputType == OutputItemType.STORAGE_PATH
								|| outputType == OutputItemType.STORAGE_DRIVE
								|| outputType == OutputItemType.STORAGE_DRIVE_NAME
								|| outputType == OutputItemType.VOLUME_PATH
								|| outputType == OutputItemType.VOLUME_NAME
								|| outputType == OutputItemType.VOLUME_SERIAL
								|| outputType == OutputItemType.VOLUME_FLAGS
								|| outputType == OutputItemType.VOLUME_MAX_COMPONENT_LENGTH
								|| outputType == OutputItemType.VOLUME_FILESYSTEM
								|| outputType == OutputItemType.ORIGINAL_POWER_SCHEME_NAME) {
							outputValue = deviceSelectionOutput.getDeviceId();
							com.nornetec.arielle.model.WorkloadOutput deviceWorkloadOutput = new com.nornetec.arielle.model.WorkloadOutput(outputType, outputValue);
							if (!outputItemTypes.contains(outputType)) {
								outputBuilder.add(deviceWorkloadOutput);
								outputItemTypes.add(outputType);
							}
						}

						break;
					case EXTRA_FILE:
						ExtraFileOutput extraFileOutput = (ExtraFileOutput) w;
						outputBuilder.add(new com.nornetec.arielle.model.WorkloadOutput(OutputItemType.EXTRA_FILE, extraFileOutput.getExtraFileName()));
						break;
					case DEVICE_INFO:
						DeviceInfoOutput deviceInfoOutput = (DeviceInfoOutput) w;
						// Device info goes onto the workload's own settings rather than the
						// run-wide ones.
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_API, deviceInfoOutput.getApi()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_NAME, deviceInfoOutput.getName()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_REFRESH_RATE, deviceInfoOutput.getRefreshRate()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_MODEL_NUMBER, deviceInfoOutput.getModelNumber()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_MANUFACTURER_NAME, deviceInfoOutput.getManufacturerName()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_VENDOR_ID, deviceInfoOutput.getVendorId()));
						workload.setSetting(new ConcreteSetting(SettingType.DEVICE_FIRMWARE_VERSION, deviceInfoOutput.getFirmwareVersion()));
						break;
					case THREAD_COUNT:
						ThreadCountOutput threadCountOutput = (ThreadCountOutput) w;
						// A thread count of zero or less is not recorded.
						if (threadCountOutput.getThreadCount() > 0) {
							workload.setSetting(new ConcreteSetting(SettingType.USED_THREAD_COUNT, threadCountOutput.getThreadCount()));
						}
						break;
					case INSTRUCTION_SET:
						InstructionSetOutput instructionSetOutput = (InstructionSetOutput) w;
						outputBuilder.add(new com.nornetec.arielle.model.WorkloadOutput(OutputItemType.CPU_INSTRUCTION_SET, instructionSetOutput.getInstructionSet()));
						break;
					case WINDOWED_MODE:
						WindowedModeOutput windowedModeOutput = (WindowedModeOutput) w;
						// A windowed run of a workload that is not allowed to be windowed turns
						// the result into CANCEL with an explanatory message.
						if (windowedModeOutput.getWindowOutputBooleanValue() && !isAllowedToBeWindowed(workload)) {
							workloadResult.setErrorMessage("Workload appears to be running in Windowed mode, this invalidates this result");
							workloadResult.setStatus(Status.CANCEL);
						}
						break;
					default:
						break;
				}
			});
			boolean addedResults = false;
			// For stress-test workloads with loop results, every loop value becomes its own OK
			// result, numbered across all loop outputs. Outputs of 3 and 2 values give indices 0
			// to 4, and the last one becomes latestResult. workloadResult itself is then not
			// attached.
			if (loopResults.size() > 0 && WorkloadType.STRESS_TEST_WORKLOADS.contains(workload.getType())) {
				int index = 0;
				for (TypedOutputs output : loopResults) {
					for (double value : output.getValues()) {
						WorkloadResult result = new WorkloadResult(index, Status.OK);
						result.setPrimaryResultItem(new TypedWorkloadResultItem(output.getResultType(), value, 0, Status.OK, null));
						result.setChecksum("");
						workload.addResult(result);
						latestResult = result;
						index++;
					}
				}
				addedResults = true;
			} else if (typedOutputs.size() == 1) {
				TypedOutput typedOutput = typedOutputs.get(0);
				workloadResult.setPrimaryResultItem(new TypedWorkloadResultItem(typedOutput.getResultType(), typedOutput.getValue(), typedOutput.getDeviation(), Status.OK, null));
				Optional<String> checksum = Optional.ofNullable(typedOutput.getCheckSum());
				workloadResult.setChecksum(checksum.orElse(""));
				if (typedOutput.getWarning() != null && !typedOutput.getWarning().isEmpty()) {
					workloadResult.setWarningMessage(typedOutput.getWarning());
				}
				if (typedOutput.getVendor() != null) {
					workload.setSetting(new ConcreteSetting(SettingType.VENDOR, typedOutput.getVendor()));
				}
				if (typedOutput.getUsedSecondaryCommandBuffers() != null) {
					workload.setSetting(new ConcreteSetting(SettingType.USED_SECONDARY_COMMAND_BUFFERS, typedOutput.getUsedSecondaryCommandBuffers()));
				}
			} else {
				// With zero or several typed outputs each becomes a secondary item, valued 0.0 on
				// CANCEL. When several carry warnings, the last non-empty warning is kept.
				for (TypedOutput typedOutput : typedOutputs) {
					double value = status == Status.CANCEL ? 0.0 : typedOutput.getValue();
					workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(typedOutput.getResultType(), value, typedOutput.getDeviation(), Status.OK, null));
					if (typedOutput.getWarning() != null && !typedOutput.getWarning().isEmpty()) {
						workloadResult.setWarningMessage(typedOutput.getWarning());
					}
					if (typedOutput.getVendor() != null) {
						workload.setSetting(new ConcreteSetting(SettingType.VENDOR, typedOutput.getVendor()));
					}
					if (typedOutput.getUsedSecondaryCommandBuffers() != null) {
						workload.setSetting(new ConcreteSetting(SettingType.USED_SECONDARY_COMMAND_BUFFERS, typedOutput.getUsedSecondaryCommandBuffers()));
					}
				}
			}
			// Attaches the single assembled result and makes it the latest, except when loop
			// results were already added above.
			if (!addedResults) {
				workloadResult.setOutputs(outputBuilder.build());
				latestResult = workloadResult;
				workload.addResult(workloadResult);
			}
		}
	}

	/**
	 * Cancelling a workload of these types is treated as success by integrateResultToRunState.
	 */
	private boolean isInteractiveMode(WorkloadType type) {
		return WorkloadType.INTERACTIVE_WORKLOADS.contains(type);
	}

	/**
	 * Returns false until runState has been injected.
	 */
	private boolean isStorageRun() {
		boolean storageRun = false;
		if (runState != null) {
			storageRun = runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.DM_STORAGE_TEST);
		}
		return storageRun;
	}

	/**
	 * Appends the average of the series, ignoring its first and last three seconds, at the series start and end
	 * times, followed by a NaN point that separates it from the next segment.
	 *
	 * @param averageSeries Time series where we store averages
	 * @param series        Series which we calculate average over
	 */
	private void calculateAverageOverSeries(TimeSeriesImpl averageSeries, TimeSeriesImpl series) {
		// repeat average series values at beginning and end of graph
		double skipSecondsForAverage = 3d;
		// A series from 10 s to 40 s is averaged over samples between 13 s and 37 s and drawn at
		// 10 s and 40 s, with NaN at 40.001 s. A segment of 6 s or less can have no qualifying
		// samples, which gives an average of 0.
		double skipSecondsForGraph = 0d;
		double firstAllowedTime = series.getStartTime() + skipSecondsForAverage;
		double lastAllowedTime = series.getEndTime() - skipSecondsForAverage;
		double firstGraphTime = series.getStartTime() + skipSecondsForGraph;
		double lastGraphTime = series.getEndTime() - skipSecondsForGraph;
		double sum = 0;
		int count = 0;
		for (Pair<Double, Double> point : series) {
			double time = point.first;
			double value = point.second;
			if (time < firstAllowedTime || time > lastAllowedTime) {
				continue;
			}
			sum += value;
			++count;
		}
		double average = count != 0 ? sum / count : 0d;
		// add points to average series
		averageSeries.addPoint(firstGraphTime, average);
		averageSeries.addPoint(lastGraphTime, average);
		// The NaN point breaks the plotted line so segments of consecutive loops are not joined.
		averageSeries.addPoint(lastGraphTime + 0.001, Double.NaN);
	}

	private BmRunExecutionState getExecutionState() {
		return runState.getBmRunExecutionState();
	}

	@Async
	public synchronized void addDeviceSetting(ConcreteSetting setting) {
		runState.setSetting(setting);
	}

	@Override
	@Async
	public synchronized void waitServicesAfterWorkload() {
		// Only reports that services are done after the workload.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.SERVICES_COMPLETED);
	}

	@Override
	@Async
	public synchronized void workloadStarted() {
	}

	@Override
	@Async
	public synchronized void workloadResultAvailable() {
		Status status = latestResult == null ? Status.RESULT_MISSING : latestResult.getStatus();
		boolean ok = latestResult != null && status.isOk();
		boolean cancel = latestResult != null && status.isCancel();
		if (cancel) {
			runState.addRunError(new BenchmarkRunError(status, latestResult.getErrorMessage()));
		}
		// pass completed
		if (getExecutionState().getCurrentWorkloadIndex() == runState.getWorkloadCount() - 1 && runState.getWorkloadCount() > 1) {
			stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.PASS_COMPLETED);
		} else {
			final int workloadIndex = getExecutionState().getCurrentWorkloadIndex();
			final Workload workload = runState.findByIndex(workloadIndex);
			// A workload with ALLOW_FAIL set, or any workload in SKIP_WORKLOAD mode, moves on even
			// when its result is not OK.
			boolean allowedToFail = workload.getBooleanSetting(SettingType.ALLOW_FAIL, false) ||
					BenchmarkRunUtil.getBenchmarkRunMode() == BenchmarkRunMode.SKIP_WORKLOAD;
			if (cancel) {
				stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.USER_CANCEL);
			} else if (!ok && !allowedToFail) {
				String errorMessage = latestResult == null ? "Result missing" : latestResult.getErrorMessage();
				// When the temp folder check failed, the message is replaced with one naming the
				// folder the run could not write to.
				if (ApplicationData.getTempShaderFolderAccessDenied()) {
					String folderPath = TempFolderPathBuilderUtil.getFinalPath(runState.getTempDirectory().getParent(), ApplicationData.getVersion().getPlatform(), "timespy");
					errorMessage = String.format("Result missing. 3DMark cannot write files to folder %s. Please, correct folder permissions.", folderPath.replace("/", "\\"));
				}
				// Storage runs put the detailed information in front, as "<detail> (<error
				// message>)".
				if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.DM_STORAGE_TEST)) {
					if (latestResult != null && latestResult.getDetailedInformation() != null && !latestResult.getDetailedInformation().isEmpty()) {
						errorMessage = String.format("%s (%s)", latestResult.getDetailedInformation(), errorMessage);
					}
				}
				runState.addRunError(new BenchmarkRunError(status, errorMessage));
				stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.ERROR_RECORDED);
			} else {
				/**
				 * This needs to be cleared to avoid keeping any stale workload results from influencing the run further
				 */
				latestResult = null;
				// The index is advanced before RUN_NEXT_WORKLOAD so the next lookup finds the
				// following workload.
				runState.setBmRunExecutionState(getExecutionState().incrementCurrentWorkloadIndex());
				stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.RUN_NEXT_WORKLOAD);
			}
			// On every branch except the end of a pass, removes files ending in ".tempresult" from
			// the product folder under local application data. A failure is only logged so the run
			// continues.
			Path dirPath = Paths.get(ApplicationData.getLocalAppData(), "UL", ApplicationData.getProduct().getName());
			try (DirectoryStream<Path> newDirectoryStream = Files.newDirectoryStream(dirPath)) {
				for (Path path : newDirectoryStream) {
					if (path.getFileName().toString().endsWith(".tempresult")) {
						Files.delete(path);
					}
				}
			} catch (IOException e) {
				log.error("unable to delete temporary workload result, continuing with run", e);
			}
		}
	}

	@Override
	@Async
	public synchronized void passCompleted() {
		// Only forwards the end of the pass to the machine.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.PASS_COMPLETED);
	}

	@Override
	@Async
	public synchronized void finalizeBenchmarkResult() {
		// Only moves the machine to benchmark completion.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.BENCHMARK_COMPLETED);
	}

	@Override
	@Async
	public synchronized void benchmarkCompleted() {
		if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(currentWorkload.getType())) {
			addEvent(BenchmarkEventType.END_WORKLOAD_DEINIT);
		} else {
			addEvent(BenchmarkEventType.END_WORKLOAD_WORK);
		}
		ImmutableList<TimeSeries> timeSeries = systemInfoService.stopMonitoring(benchmarkStartTime);
		monitoring.addAllTimeSeries(timeSeries);
		publisher.publishEvent(new BenchmarkRunEvent(this, BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_COMPLETED));
	}

	private ImmutableList<DlcDefinition> getDlcDefinitions() {
		// Looks up DLC definitions from the classpath repository for the current product and
		// version.
		ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository(ProductStateServiceImpl.class);
		return repository.findDlcDefinitions(new ProductVersionKey(ApplicationData.getProduct(), ApplicationData.getVersion()));
	}

	/**
	 * Timestamps an event with getRunTime and tags it with the current set index and looping
	 * counter. Nothing is recorded before the first workload has started.
	 */
	private void addEvent(BenchmarkEventType event) {
		if (this.currentWorkload == null) {
			return;
		}
		int setIndex = runState.getBmRunExecutionState().getCurrentWorkloadIndex();
		int repeatIndex = runState.getBmRunExecutionState().getLoopingCounter();
		monitoring.addEvent(new com.nornetec.arielle.monitoring.Event(event, this.currentWorkload.getParentWorkload().getType(), this.currentWorkload.getType(), setIndex, repeatIndex), getRunTime());
	}

	public double getRunTime() {
		// Seconds since beforeFirstWorkload captured the nano clock: 2,500,000,000 ns elapsed
		// gives 2.5.
		return (System.nanoTime() - benchmarkStartNanos) / 1.0e9;
	}

	@Override
	@Async
	public synchronized void waitBenchmarkPreconditions() {
		// Preconditions are always reported as met.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.PRECONDITIONS_COMPLETED);
	}

	@Override
	@Async
	public synchronized void initializeBenchmark() {
		// Sets up the progress broadcast only once per runner, then reports initialization done.
		if (workloadProgress == null) setUpBroadcastService();
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.INITIALIZE_COMPLETED);
	}

	@Override
	@Async
	public synchronized void workloadError() {
		// Only forwards the error trigger, and the error itself has already been recorded by the
		// caller.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.ERROR_RECORDED);
	}

	@Override
	@Async
	public synchronized void installDlc() {
		// Always reports that there is nothing to install.
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.NOTHING_TO_INSTALL);
	}

	@Override
	@Async
	public synchronized void startBenchmark(boolean useHardwareMonitoring, BenchmarkRunUtil.BenchmarkRunProgress broadcastProgress) {
		this.broadcastProgress = broadcastProgress;
		this.hardwareMonitoringEnabled = useHardwareMonitoring;
		publisher.publishEvent(new BenchmarkRunEvent(this, BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_STARTED));
		stateMachine.fire(BenchmarkFsmFactory.BenchmarkTrigger.START_BENCHMARK);
	}

	@Async
	private synchronized boolean isAllowedToBeWindowed(Workload workload) {
		return workload.getSettingByType(SettingType.IS_WINDOWED) != null ?
				workload.getSettingByType(SettingType.IS_WINDOWED).getBooleanValue() :
				workload.getSettingByType(SettingType.ENABLE_WINDOW_MODE) != null &&
						workload.getSettingByType(SettingType.ENABLE_WINDOW_MODE).getBooleanValue();
	}

	@Async
	void setUpBroadcastService() {
		if (workloadProgress == null) {
			ChorosBroadcastService chorosBroadcastService = new ChorosBroadcastService();
			Map<NanoWebSocketServer.WebSocket, UUID> webSockets = ApplicationData.getWebSockets();
			webSockets.forEach(chorosBroadcastService::addWebSocket); // this will add all connected websockets to chorosBroadcastService
			workloadProgress = new WorkloadProgressServiceImpl(chorosBroadcastService);
		}
	}

}
