/*
 * Launches a benchmark workload executable as a child process and turns what it leaves behind into
 * a WorkloadRunResult for the caller. startProcess writes the workload's settings to a temporary
 * JSON file, builds a per-type command line and working directory, starts the process and hands
 * its output streams to reader threads. When standard output ends, readResultAfterRun reads the
 * result file, renames some result types in the raw JSON, applies any stop error and passes the
 * result to the completion callback. For storage workloads a further thread polls the result file
 * for progress events and reports percentages to WorkloadProgress. Per-run state lives in instance
 * fields that startProcess resets and the reader threads read later, so the fields describe only
 * the most recently started run.
 */
package com.nornetec.choros.runner;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.service.WorkloadProgress;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProcessHandler implements WorkloadRunner{

    private static final Logger log = LoggerFactory.getLogger(ProcessHandler.class);

    /**
     * Callback that read() runs after its stream ends or an IOException stops reading; the
     * standard-out reader uses it to collect the result.
     */
    public interface ProcessEvent{
        void onEvent();
    }

    /**
     * How read() treats output: NONE drains the stream without logging, while INFO and ERROR both
     * log at info level, since read() tests only for NONE.
     */
    private enum LogLevel{INFO, ERROR, NONE}
    /**
     * Fixed settings written instead of the workload's own settings for the latency display
     * default type; see writeSettings. Raw names must stay unique, because Collectors.toMap throws
     * IllegalStateException on a duplicate key.
     */
    private static ImmutableList<ConcreteSetting> LATENCY_DISPLAY_SETTINGS = ImmutableList.of(
            new ConcreteSetting(SettingType.ONLY_CHECK_SETUP, false),
            new ConcreteSetting(SettingType.SAVE_RAW_DATA, true),
            new ConcreteSetting(SettingType.SCOPE, "Ps2000"),
            new ConcreteSetting(SettingType.WORKLOAD, "DisplayLatencyWorkload"),
            new ConcreteSetting(SettingType.SERIAL, "TTL232R"),
			new ConcreteSetting(SettingType.RENDERER, "DesktopRenderer") 
    );
    
    /**
     * Same fixed list as the display one except for the renderer, used for the latency VR default
     * type.
     */
    private static ImmutableList<ConcreteSetting> LATENCY_VR_SETTINGS = ImmutableList.of(
            new ConcreteSetting(SettingType.ONLY_CHECK_SETUP, false),
            new ConcreteSetting(SettingType.SAVE_RAW_DATA, true),
            new ConcreteSetting(SettingType.SCOPE, "Ps2000"),
            new ConcreteSetting(SettingType.WORKLOAD, "DisplayLatencyWorkload"),
            new ConcreteSetting(SettingType.SERIAL, "TTL232R"),
            new ConcreteSetting(SettingType.RENDERER, "VrRenderer")
    );

	/**
	 * Progress sink set by startProcess and used by the progress-reader thread;
	 * updateProgressFromFile returns at once while it is null.
	 */
	private WorkloadProgress workloadProgress;
	/**
	 * Most recently started child process; stopBenchmark does nothing while it is null.
	 */
	private Process process;
	/**
	 * Standard input of the process, kept so stop() can close it.
	 */
	private OutputStream stdIn;
	/**
	 * Workload named in each progress report.
	 */
	private Workload currentWorkload;
	/**
	 * Counts successive positive msSinceStart values, in read order, that equal the one before; it
	 * carries over between polls and is reset by startProcess.
	 */
	private int noProgressCounter = 0;
	private long currentMsSinceStart = 0;
	/**
	 * Highest percentage already reported, so only increases are sent on; startProcess sets it to
	 * 0, which means a 0% reading is never reported.
	 */
	private int prevPercentage = -1;
	/**
	 * Stop error stored by stopBenchmark before it cancels; when non-null, readResult replaces the
	 * parsed status with it. startProcess clears it for each run.
	 */
	private BenchmarkRunError stopBenchmarkRunError;
	/**
	 * Set for the two Tumba performance types; they select the FPS renaming in fixTumbaResultTypes
	 * and the Avg filtering in removeExtraTypes.
	 */
	private boolean tumbaOff;
	private boolean tumbaOn;
	private boolean intelXessInteractiveTaa = false;
	private boolean intelXessInteractiveXess = false;
	/**
	 * These flags are set from the workload type in startProcess and read later, on the
	 * standard-out reader thread, by the result renaming steps.
	 */
	private boolean runningSpeedWay = false;
	private boolean runningCustomTest = false;
	private boolean runningSpeedWayStressTest = false;
	private boolean runningAttanExtreme = false;
	/**
	 * Type of the current run, compared against the CPU profile types and the Innaby performance
	 * types when result codes are renamed.
	 */
	private WorkloadType workloadType = null;
	
	/**
	 * Writes "cancel" to the process's standard input, waits 10 seconds if the process is still
	 * alive and closes that stream, then, if it is still alive, waits 20 more seconds and kills
	 * it, so the calling thread can block for up to 30 seconds. The error is stored first so that
	 * readResult, which runs once standard output ends, reports it as the run's status. Any
	 * exception, including an interrupted sleep, is logged and not rethrown.
	 */
	@Override
	public void stopBenchmark(BenchmarkRunError error) {

		try {
			if(process != null) {
				setStopBenchmarkRunError(error);
				// write() closes the stream after flushing, so this is the only command sent.
				String string = "cancel\n";
				write(string, process.getOutputStream());
				
				//Give 10 sec for workload to be cancelled properly
				if (process.isAlive()) {
	                 Thread.sleep(10000);
	                 close(process.getOutputStream());
	            }

				// failsafe, kill the workload
				if(process.isAlive()) {
					Thread.sleep(20000);
					process.destroyForcibly();
				}
			}
		} catch (Exception e) {
			log.warn("failed to stopBenchmark(), {}", e.toString());
		} 
	}

	/**
	 * Encodes the string as UTF-8, writes and flushes it, then closes the stream; an IOException
	 * from any of these steps is caught and ignored, so callers see no failure.
	 */
	public void write(String string, OutputStream stream) throws IOException {
		try {

			byte[] bytes = string.getBytes(Charsets.UTF_8);
			stream.write(bytes);
			stream.flush();
			stream.close();

		} catch (IOException e) {
		}
	}


	/**
	 * Cancels with a CANCEL status and a fixed message through stopBenchmark(BenchmarkRunError).
	 */
	@Deprecated
	public void stopBenchmark() {
		// create stub response
		BenchmarkRunError runError = new BenchmarkRunError(
				Status.CANCEL,
				"User cancelled"
		);
		stopBenchmark(runError);
	}

	/**
	 * Launches one workload run. The callback gets null if the executable is missing, and
	 * otherwise is called on the standard-out-reader thread once the process closes its output. If
	 * anything between writing the settings and starting the reader threads throws, the finally
	 * block deletes both temporary files and the exception propagates; once the threads are
	 * running, readResultAfterRun owns the files.
	 */
	@Override
	public void startProcess(Workload workload, CompletedEvent completed,
							 WorkloadProgress workloadProgress) throws IOException {

		// findSetting throws NoSuchElementException when the workload has no LAUNCH_BINARY
		// setting, before any state is touched.
		String launchBinary = findSetting(SettingType.LAUNCH_BINARY, workload.getSettings()).getStringValue();
		workloadType = workload.getType ();
		
		// For this set of types the binary path is a format string with two %s slots filled from
		// the version setting: VERSION_3 gives "3","3", VERSION_2_1 gives "2","2", and anything
		// else, including the VERSION_1_0 default, gives "1" and an empty string. A path without
		// %s is left unchanged, since String.format ignores extra arguments.
		if (WorkloadType.NVIDIA_DLSS_WORKLOADS.contains (workload.getType ())) {

			if (getDlssVersion (workload).equals (DlssVersion.VERSION_3.getValue())){
				launchBinary = String.format (launchBinary, "3", "3");
			}
			else if (getDlssVersion (workload).equals (DlssVersion.VERSION_2_1.getValue())){
				launchBinary = String.format (launchBinary, "2", "2");
			}
			else {
				launchBinary = String.format (launchBinary, "1", "");
			}
		}

		// A missing executable ends the call at once: the callback gets null, no temporary files
		// exist yet and no per-run state is reset.
		File executable = new File(launchBinary);
		if (!executable.exists()) {
			log.error("Can not find workload executable at {}", launchBinary);
			completed.onEvent(null);
			return;
		}

		// Progress and stop state is reset only after the executable is found.
		currentMsSinceStart = 0;
		noProgressCounter = 0;
		this.workloadProgress = workloadProgress;
		prevPercentage = 0;
		setStopBenchmarkRunError(null);
		// These type groups choose both the command builder and the working directory; a type in
		// none of them gets the generic --in/--out command and the executable's own directory.
		boolean isPciExpressWorkload = workload.getType() == WorkloadType.PCI_EXPRESS_PERFORMANCE ||
				workload.getType() == WorkloadType.PCI_EXPRESS_CUSTOM;
		boolean isVrsWorkload = workload.getType() == WorkloadType.VRS_OFF_PERFORMANCE ||
				workload.getType() == WorkloadType.VRS_ON_PERFORMANCE ||
				workload.getType() == WorkloadType.VRS_INTERACTIVE;
		boolean isVrs2Workload = workload.getType() == WorkloadType.VRS2_OFF_PERFORMANCE ||
				workload.getType() == WorkloadType.VRS2_ON_PERFORMANCE ||
				workload.getType() == WorkloadType.VRS2_INTERACTIVE;
		boolean isAttanWorkload = WorkloadType.WILD_LIFE_WORKLOADS.contains(workload.getType());
		boolean isTumbaWorkload = workload.getType() == WorkloadType.SAMPLER_FEEDBACK_FT_ON_PERFORMANCE ||
									workload.getType() == WorkloadType.SAMPLER_FEEDBACK_FT_OFF_PERFORMANCE ||
									workload.getType() == WorkloadType.SAMPLER_FEEDBACK_FT_INTERACTIVE;
		boolean isBoleroWorkload = workload.getType() == WorkloadType.MESH_SHADER_FT_ON_PERFORMANCE ||
				                    workload.getType() == WorkloadType.MESH_SHADER_FT_OFF_PERFORMANCE ||
				                    workload.getType() == WorkloadType.MESH_SHADER_FT_INTERACTIVE;
		boolean isSpeedWayWorkload = workload.getType() == WorkloadType.SPEED_WAY_GT1_CUSTOM ||
									workload.getType() == WorkloadType.SPEED_WAY_GT1_INTERACTIVE ||
									workload.getType() == WorkloadType.SPEED_WAY_GT1_PERFORMANCE;
		boolean isSpeedWayStressTestWorkload = workload.getType() == WorkloadType.SPEED_WAY_GT1_LOOP_PERFORMANCE;
		boolean isStorageWorkload = workload.getType() == WorkloadType.DM_STORAGE_DEFAULT
							||      workload.getType() == WorkloadType.DM_STORAGE_CUSTOM;
		boolean isInnabyWorkload = ImmutableList.of (
										WorkloadType.INTEL_XESS_FT_REFERENCE_INTERACTIVE,
										WorkloadType.INTEL_XESS_FT_TAA_INTERACTIVE,
										WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE,
										WorkloadType.INTEL_XESS_FT_XESS_OFF_PERFORMANCE,
										WorkloadType.INTEL_XESS_FT_XESS_ON_PERFORMANCE
		                        ).contains (workload.getType ());
		// Stored on the instance because the result renaming runs later, on the reader thread.
		this.tumbaOn = workload.getType() == WorkloadType.SAMPLER_FEEDBACK_FT_ON_PERFORMANCE;
		this.tumbaOff = workload.getType() == WorkloadType.SAMPLER_FEEDBACK_FT_OFF_PERFORMANCE;
		// True for the ten extreme variants listed; fixAttanExtremeResultTypes then renames
		// performance-style result codes to extreme ones.
		this.runningAttanExtreme = workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME_UNLIMITED ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME_CUSTOM ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_LOOP_EXTREME ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME_DX12 ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME_DX12_UNLIMITED ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_EXTREME_DX12_CUSTOM ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_LOOP_EXTREME_DX12 ||
									workload.getType() == WorkloadType.WILD_LIFE_GT1_LOOP_EXTREME_DX12_UNLIMITED;
		
		this.runningSpeedWay = isSpeedWayWorkload;
		this.runningSpeedWayStressTest = isSpeedWayStressTestWorkload;
		// isCustom comes from the type itself and only affects renaming for the GT1 custom,
		// interactive and performance group.
		this.runningCustomTest = workloadType.isCustom();

		// Both files are created before the try so the finally block can delete them on failure.
		// The result file is deleted at once so its absence after the run means no result was
		// produced; if that delete fails, readResult finds the empty file and tries to parse it
		// instead.
		File settingsFile = File.createTempFile("fm-workload-", ".json");
		File resultFile = File.createTempFile("fm-result-", ".json");
		if (!resultFile.delete())
			log.warn("failed to delete new temporary file, this disables no result detection.");

		// Marks the hand-off of the temporary files to the reader threads; until it is set, the
		// finally block deletes them.
		boolean threadsStarted = false;
		try {
			// writeSettings logs and swallows its own IOException, so a failed write does not stop
			// the launch.
			writeSettings(workload, settingsFile);
			String launchCommand = "";
			// Exactly one builder is chosen, in this order; the branch just before the default
			// builds the same --in/--out command as the default.
			if (isPciExpressWorkload) {
				launchCommand = getPciExpressLaunchBinary (workload, launchBinary, resultFile);
			} 
			else if (isVrsWorkload) {
				launchCommand = getVrsLaunchBinary (workload, launchBinary, resultFile);
			}
			else if (isVrs2Workload) {
				launchCommand = getVrs2LaunchBinary (workload, launchBinary, resultFile);
			}
			else if(isTumbaWorkload) {
				launchCommand = getTumbaLaunchBinary (workload, launchBinary, resultFile);
			}
			else if(isBoleroWorkload) {
				launchCommand = getBoleroLaunchBinary (workload, launchBinary, resultFile);
			}
			else if (isSpeedWayWorkload || isSpeedWayStressTestWorkload) {
				launchCommand = getSpeedWayLaunchBinary (launchBinary, settingsFile, resultFile);
			}
			else {
				// Quoting the paths keeps paths with spaces as single tokens for the tokenizer
				// below; only --in and --out are passed, everything else travels in the settings
				// file.
				launchCommand = String.format(Locale.ROOT,
						"\"%s\" --in \"%s\" --out \"%s\"",
						launchBinary,
						settingsFile.getAbsolutePath(),
						resultFile.getAbsolutePath());
			}

			// Read by updateProgressFromFile when it reports progress.
			currentWorkload = workload;

			// A null environment makes the child inherit this process's environment, as
			// Runtime.exec defines.
			String[] environment = null;
			File workingDirectory = null;

			// Each group walks up a fixed number of levels from the executable: four here, three
			// for the next two groups, two for storage, four plus a fixed subfolder for the Innaby
			// group and one otherwise. For A/B/C/D/e.exe, four levels give A. A path with too few
			// parents leads to a NullPointerException here or when the directory is logged, and
			// the finally block then deletes the temporary files.
			if (isPciExpressWorkload || isAttanWorkload || isSpeedWayWorkload || isSpeedWayStressTestWorkload) {
				workingDirectory = executable.getParentFile().getParentFile().getParentFile().getParentFile();
			}
			else if(isVrsWorkload || isVrs2Workload || isTumbaWorkload) {
				// remove executable and two directories up
                workingDirectory = executable.getParentFile().getParentFile().getParentFile();
			}
			else if (isBoleroWorkload) {
				workingDirectory = executable.getParentFile().getParentFile().getParentFile();
			}
			else if (isStorageWorkload)
				workingDirectory = executable.getParentFile().getParentFile();
			else if (isInnabyWorkload) {
				workingDirectory = executable.getParentFile().getParentFile().getParentFile().getParentFile ();
				workingDirectory = new File (workingDirectory, "port-royal-test\\bin\\x64");
			}
			else
				workingDirectory = executable.getParentFile();

			log.trace("launch command is {}", launchCommand);
			log.trace("launching workload");
			// getCanonicalPath can throw IOException, which leaves through the finally block like
			// any other launch failure.
			log.trace("  working directory: {}", workingDirectory.getCanonicalPath());
			log.trace("         executable: {}", executable.getCanonicalPath());
			log.trace("           settings: {}", settingsFile.getCanonicalPath());
			log.trace("             result: {}", resultFile.getCanonicalPath());

			List<String> args = new ArrayList<String>();
			// Splits the launch command into argv tokens: a token is either a double-quoted run or a
			// run of non-space characters. For example "\"C:\\a b\\x.exe\" --in \"C:\\t\\s.json\""
			// yields three tokens. On Windows the quotes stay in the tokens, as the command line the
			// process gets is made from them; elsewhere no command line is parsed, so the quotes are
			// removed from each token. A quoted value that itself contains a quote character would
			// be cut short.
			Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(launchCommand);
			while (m.find())
				args.add(File.separatorChar == '\\' ? m.group(1) : m.group(1).replace("\"", ""));

			String[] cmdArray = args.toArray(new String[0]);
			// exec throws IOException if the program cannot be started; the finally block then
			// removes the temporary files.
			process = Runtime.getRuntime().exec(cmdArray, environment, workingDirectory);
			// Kept so stop() can close standard input.
			stdIn = process.getOutputStream();

			// For storage workloads the result file is polled for progress events during the run;
			// other types get no progress updates from this class. An IOException from
			// getCanonicalPath is rethrown unchecked and ends only that thread.
			if(isStorageWorkload) {
				// monitor file
				new Thread(() -> {
					try {
						readWorkloadProgress(resultFile.getCanonicalPath());
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}, "progress-reader").start();
			}

			// Standard output is logged line by line, and when it ends readResultAfterRun reads
			// the result and runs the callback, so the callback runs on this thread. Standard
			// error is drained the same way with nothing to do at the end; draining both keeps the
			// child from blocking on a full pipe.
			new Thread(() -> read(process.getInputStream(), LogLevel.INFO, () -> readResultAfterRun(completed, resultFile, settingsFile)), "standard-out-reader").start();
			new Thread(() -> read(process.getErrorStream(), LogLevel.INFO, this::nop), "standard-err-reader").start();
			threadsStarted = true;
		} finally {
			if (!threadsStarted) {
				if (!settingsFile.delete())
					log.warn("failed to delete temporary file in {}", settingsFile.getAbsolutePath());

				if (!resultFile.delete())
					log.warn("failed to delete temporary file in {}", resultFile.getAbsolutePath());
			}
		}
	}

	/**
	 * True only when a BACKEND setting exists whose string value equals "dx12", compared
	 * case-sensitively.
	 */
	private boolean checkDx12Setting (Workload workload)
	{
		ConcreteSetting backendSetting = workload.getSettingByType(SettingType.BACKEND);
		return backendSetting != null && backendSetting.getStringValue ().equals("dx12");
	}

	/**
	 * Returns the string value of the version setting, or the VERSION_1_0 value when there is
	 * none; startProcess compares the result with the other version values.
	 */
	private String getDlssVersion (Workload workload)
	{
		String version = DlssVersion.VERSION_1_0.getValue();
		ConcreteSetting setting = workload.getSettingByType (SettingType.DLSS_VERSION);

		if (setting != null) {
			version = setting.getStringValue();
		}

		return version;
	}

	/**
	 * Builds a command that names the schema and default settings by relative paths, which the
	 * child sees relative to the working directory chosen in startProcess. Width and height
	 * default to 100 when unset, and full screen is used only when WINDOW_MODE is exactly
	 * "full_screen". No settings file is passed.
	 */
	private String getPciExpressLaunchBinary(Workload workload, String launchBinary, File resultFile)
	{
		ConcreteSetting screenHeightSetting = workload.getSettingByType(SettingType.SCREEN_HEIGHT);
		ConcreteSetting screenWidthSetting = workload.getSettingByType(SettingType.SCREEN_WIDTH);
		int screenHeight = screenHeightSetting != null ? screenHeightSetting.getIntValue() : 100;
		int screenWidth = screenWidthSetting != null ? screenWidthSetting.getIntValue() : 100;

		ConcreteSetting windowModeSetting = workload.getSettingByType(SettingType.WINDOW_MODE);
		boolean useFullScreen = windowModeSetting == null ? false : windowModeSetting.getStringValue ().equals ("full_screen");
		// Width goes first: 1920 wide and 1080 high give --resolution="[1920,1080]".
		String resolutionStr = String.format ("--resolution=\"[%d,%d]\"", screenWidth, screenHeight);

		return String.format(Locale.ROOT,
				"\"%s\" --schema=settings/workload/specs/specification.yaml --settings=settings/workload/tests/default.yaml --fullscreen=%b --out=\"%s\" %s",
				launchBinary,
				useFullScreen,
				resultFile.getAbsolutePath(),
				resolutionStr);
	}

	/**
	 * Builds a command with full-screen mode fixed and the SF_ON boolean as --sf_enabled, so SF_ON
	 * must be present, as it is read without a null check. Adapter LUID and display id options
	 * appear only when set and non-empty, and the interactive type adds --test_mode=demo; an empty
	 * option leaves extra spaces, which the tokenizer in startProcess skips.
	 */
	private String getTumbaLaunchBinary(Workload workload, String launchBinary, File resultFile) {
		String windowMode = "full_screen";
		ConcreteSetting sfOnSetting = workload.getSettingByType(SettingType.SF_ON);
		ConcreteSetting adapterLuidSetting = workload.getSettingByType(SettingType.ADAPTER_LUID);
		String adapterLuidParameter = adapterLuidSetting != null && !adapterLuidSetting.getStringValue().isEmpty()? String.format("--adapter_luid=%s", adapterLuidSetting.getStringValue()) : "";
		ConcreteSetting displayIdSetting = workload.getSettingByType(SettingType.DISPLAY_ID);
		String displayIdParameter = displayIdSetting != null && !displayIdSetting.getStringValue().isEmpty()? String.format("--display_id=%s", displayIdSetting.getStringValue()) : "";

		String mode = "";
		if (workload.getType().equals(WorkloadType.SAMPLER_FEEDBACK_FT_INTERACTIVE)) {
			mode = "--test_mode=demo";
		}

		// Localization file, font and language are resolved the same way in all four builders that
		// pass them.
		String localizationFilePath = ApplicationData.getAssetsPath("localizations/workload.json").getAbsolutePath();

		String fontFilePath = ApplicationData.getAssetsPath("fonts/NotoSansCJK-Medium.ttc").getAbsolutePath();

		String localizationLanguage = convertLanguageIdentifier(ApplicationData.getLanguage());

		return String.format(
				Locale.ROOT,
				"\"%s\" --window_mode=%s --out=\"%s\" --sf_enabled=%b %s %s %s --localization_filepath=\"%s\" --localization_language=%s --ui_font_path=\"%s\"",
				launchBinary,
				windowMode,
				resultFile.getAbsolutePath(),
				sfOnSetting.getBooleanValue(),
				mode,
				adapterLuidParameter,
				displayIdParameter,
				localizationFilePath,
				localizationLanguage,
				fontFilePath
		);
	}

	/**
	 * Same --in/--out form as the default branch of startProcess.
	 */
	private String getSpeedWayLaunchBinary(String launchBinary, File settingsFile, File resultFile) {
		return String.format(
				Locale.ROOT,
				"\"%s\" --in \"%s\" --out \"%s\"",
				launchBinary,
				settingsFile.getAbsolutePath(),
				resultFile.getAbsolutePath()
		);
	}

	/**
	 * Mirrors getTumbaLaunchBinary, but the boolean comes from MS_ON and is passed as
	 * --mesh_shader_draw; MS_ON must be present, as it is read without a null check.
	 */
	private String getBoleroLaunchBinary(Workload workload, String launchBinary, File resultFile) {
		String windowMode = "full_screen";
		ConcreteSetting sfOnSetting = workload.getSettingByType(SettingType.MS_ON);
		ConcreteSetting adapterLuidSetting = workload.getSettingByType(SettingType.ADAPTER_LUID);
		String adapterLuidParameter = adapterLuidSetting != null && !adapterLuidSetting.getStringValue().isEmpty()? String.format("--adapter_luid=%s", adapterLuidSetting.getStringValue()) : "";
		ConcreteSetting displayIdSetting = workload.getSettingByType(SettingType.DISPLAY_ID);
		String displayIdParameter = displayIdSetting != null && !displayIdSetting.getStringValue().isEmpty()? String.format("--display_id=%s", displayIdSetting.getStringValue()) : "";

		String mode = "";

		if (workload.getType().equals(WorkloadType.MESH_SHADER_FT_INTERACTIVE)) {
			mode = "--test_mode=demo";
		}

		String localizationFilePath = ApplicationData.getAssetsPath("localizations/workload.json").getAbsolutePath();

		String fontFilePath = ApplicationData.getAssetsPath("fonts/NotoSansCJK-Medium.ttc").getAbsolutePath();

		String localizationLanguage = convertLanguageIdentifier(ApplicationData.getLanguage());

		return String.format(
				Locale.ROOT,
				"\"%s\" --window_mode=%s --out=\"%s\" --mesh_shader_draw=%b %s %s %s --localization_filepath=\"%s\" --localization_language=%s --ui_font_path=\"%s\"",
				launchBinary,
				windowMode,
				resultFile.getAbsolutePath(),
				sfOnSetting.getBooleanValue(),
				mode,
				adapterLuidParameter,
				displayIdParameter,
				localizationFilePath,
				localizationLanguage,
				fontFilePath
		);
	}

	/**
	 * Combines the window and resolution handling of the PCI Express builder with the optional
	 * adapter and display options and a shading-rates flag that defaults to false when unset. The
	 * type picks one option: the off and on performance types set --vrs_enabled, the interactive
	 * type sets --test_mode=demo. VRS_ON_PERFORMANCE at 2560x1440 windowed gives
	 * --vrs_enabled=true --window_mode=windowed, --resolution="[2560,1440]" and
	 * --additional_shading_rates_enabled=false.
	 */
	private String getVrsLaunchBinary(Workload workload, String launchBinary, File resultFile) {
		ConcreteSetting screenHeightSetting = workload.getSettingByType(SettingType.SCREEN_HEIGHT);
		ConcreteSetting screenWidthSetting = workload.getSettingByType(SettingType.SCREEN_WIDTH);
		int screenHeight = screenHeightSetting != null ? screenHeightSetting.getIntValue() : 100;
		int screenWidth = screenWidthSetting != null ? screenWidthSetting.getIntValue() : 100;

		ConcreteSetting windowModeSetting = workload.getSettingByType(SettingType.WINDOW_MODE);
		// The mode is full_screen only when WINDOW_MODE is "full_screen", otherwise windowed, as
		// in the PCI Express builder.
		String useFullScreen = windowModeSetting != null && windowModeSetting.getStringValue ().equals ("full_screen") ? "full_screen" : "windowed";
		String resolutionStr = String.format ("--resolution=\"[%d,%d]\"", screenWidth, screenHeight);

		ConcreteSetting adapterLuidSetting = workload.getSettingByType(SettingType.ADAPTER_LUID);
		String adapterLuidParameter = adapterLuidSetting != null && !adapterLuidSetting.getStringValue().isEmpty()? String.format("--adapter_luid=%s", adapterLuidSetting.getStringValue()) : "";
		ConcreteSetting displayIdSetting = workload.getSettingByType(SettingType.DISPLAY_ID);
		String displayIdParameter = displayIdSetting != null && !displayIdSetting.getStringValue().isEmpty()? String.format("--display_id=%s", displayIdSetting.getStringValue()) : "";
		ConcreteSetting additionalShadingRatesSetting = workload.getSettingByType(SettingType.ADDITIONAL_SHADING_RATES_ENABLED);
		boolean additionalShadingRatesEnabled = additionalShadingRatesSetting != null ? additionalShadingRatesSetting.getBooleanValue() : false;
		String additionalShadingRatesParameter = String.format("--additional_shading_rates_enabled=%b", additionalShadingRatesEnabled);

		String vrs_workload = "";
		if (workload.getType().equals(WorkloadType.VRS_OFF_PERFORMANCE)) {
			vrs_workload = "--vrs_enabled=false";
		} else if (workload.getType().equals(WorkloadType.VRS_ON_PERFORMANCE)) {
			vrs_workload = "--vrs_enabled=true";
		} else if (workload.getType().equals(WorkloadType.VRS_INTERACTIVE)) {
			vrs_workload = "--test_mode=demo";
		}

		String localizationFilePath = ApplicationData.getAssetsPath("localizations/workload.json").getAbsolutePath();

		String fontFilePath = ApplicationData.getAssetsPath("fonts/NotoSansCJK-Medium.ttc").getAbsolutePath();

		String localizationLanguage = convertLanguageIdentifier(ApplicationData.getLanguage());

		return String.format(Locale.ROOT,
				"\"%s\" --schema=settings/workload/specs/specification.yaml --settings=settings/workload/tests/default.yaml %s --window_mode=%s --out=\"%s\" %s --localization_filepath=\"%s\" --localization_language=%s --ui_font_path=\"%s\" %s %s %s",
				launchBinary,
				vrs_workload,
				useFullScreen,
				resultFile.getAbsolutePath(),
				resolutionStr,
				localizationFilePath,
				localizationLanguage,
				fontFilePath,
				adapterLuidParameter,
				displayIdParameter,
				additionalShadingRatesParameter
		);
	}

	/**
	 * Same command format as getVrsLaunchBinary; only the three types that choose the option
	 * differ.
	 */
	private String getVrs2LaunchBinary(Workload workload, String launchBinary, File resultFile) {
		ConcreteSetting screenHeightSetting = workload.getSettingByType(SettingType.SCREEN_HEIGHT);
		ConcreteSetting screenWidthSetting = workload.getSettingByType(SettingType.SCREEN_WIDTH);
		int screenHeight = screenHeightSetting != null ? screenHeightSetting.getIntValue() : 100;
		int screenWidth = screenWidthSetting != null ? screenWidthSetting.getIntValue() : 100;

		ConcreteSetting windowModeSetting = workload.getSettingByType(SettingType.WINDOW_MODE);
		String useFullScreen = windowModeSetting != null && windowModeSetting.getStringValue ().equals ("full_screen") ? "full_screen" : "windowed";
		String resolutionStr = String.format ("--resolution=\"[%d,%d]\"", screenWidth, screenHeight);

		ConcreteSetting adapterLuidSetting = workload.getSettingByType(SettingType.ADAPTER_LUID);
		String adapterLuidParameter = adapterLuidSetting != null && !adapterLuidSetting.getStringValue().isEmpty()? String.format("--adapter_luid=%s", adapterLuidSetting.getStringValue()) : "";
		ConcreteSetting displayIdSetting = workload.getSettingByType(SettingType.DISPLAY_ID);
		String displayIdParameter = displayIdSetting != null && !displayIdSetting.getStringValue().isEmpty()? String.format("--display_id=%s", displayIdSetting.getStringValue()) : "";
		ConcreteSetting additionalShadingRatesSetting = workload.getSettingByType(SettingType.ADDITIONAL_SHADING_RATES_ENABLED);
		boolean additionalShadingRatesEnabled = additionalShadingRatesSetting != null ? additionalShadingRatesSetting.getBooleanValue() : false;
		String additionalShadingRatesParameter = String.format("--additional_shading_rates_enabled=%b", additionalShadingRatesEnabled);

		String vrs_workload = "";
		if (workload.getType().equals(WorkloadType.VRS2_OFF_PERFORMANCE)) {
			vrs_workload = "--vrs_enabled=false";
		} else if (workload.getType().equals(WorkloadType.VRS2_ON_PERFORMANCE)) {
			vrs_workload = "--vrs_enabled=true";
		} else if (workload.getType().equals(WorkloadType.VRS2_INTERACTIVE)) {
			vrs_workload = "--test_mode=demo";
		}

		String localizationFilePath = ApplicationData.getAssetsPath("localizations/workload.json").getAbsolutePath();

		String fontFilePath = ApplicationData.getAssetsPath("fonts/NotoSansCJK-Medium.ttc").getAbsolutePath();

		String localizationLanguage = convertLanguageIdentifier(ApplicationData.getLanguage());

		return String.format(Locale.ROOT,
				"\"%s\" --schema=settings/workload/specs/specification.yaml --settings=settings/workload/tests/default.yaml %s --window_mode=%s --out=\"%s\" %s --localization_filepath=\"%s\" --localization_language=%s --ui_font_path=\"%s\" %s %s %s",
				launchBinary,
				vrs_workload,
				useFullScreen,
				resultFile.getAbsolutePath(),
				resolutionStr,
				localizationFilePath,
				localizationLanguage,
				fontFilePath,
				adapterLuidParameter,
				displayIdParameter,
				additionalShadingRatesParameter
		);
	}

	/**
	 * Maps the application's language tag to the value passed as --localization_language: zh-Hans
	 * becomes zh-Hans-CN, zh-Hant becomes zh-Hant-TW, ko-KR and ja-JP drop their region, any other
	 * value passes through and null becomes en-US.
	 */
	private String convertLanguageIdentifier(String sourceValue) {
		String languageIdentifier = "en-US";
		if (sourceValue != null) {
		    if (sourceValue.equals("zh-Hans")) {
                languageIdentifier = "zh-Hans-CN";
            } else if (sourceValue.equals("zh-Hant")) {
                languageIdentifier = "zh-Hant-TW";
            } else if (sourceValue.equals("ko-KR")) {
                languageIdentifier = "ko";
            } else if (sourceValue.equals("ja-JP")) {
                languageIdentifier = "ja";
            } else {
                languageIdentifier = sourceValue;
            }
		}
		return languageIdentifier;
	}

	/**
	 * Runs on the standard-out-reader thread once output ends. The settings file is deleted
	 * whenever it still exists, while the result file is kept when readResult returns false, that
	 * is when it was missing or could not be parsed. The finally block cleans up even if the
	 * callback throws.
	 */
	private void readResultAfterRun(CompletedEvent completed, File resultFile, File settingsFile) {
		boolean removeResultFile = true;
		try {

			Pair<Boolean, WorkloadRunResult> result = readResult(resultFile);
			removeResultFile = result.first;
			completed.onEvent(result.second);

		} finally {
			if (settingsFile.exists() && !settingsFile.delete())
				log.warn("failed to delete temporary file in {}", settingsFile.getAbsolutePath());
			if (removeResultFile && resultFile.exists() && !resultFile.delete())
				log.warn("failed to delete temporary file in {}", resultFile.getAbsolutePath());
		}
	}

	/**
	 * Returns whether parsing succeeded, paired with the result. A missing or unreadable file
	 * yields NO_RESULT_PRODUCED, and any exception while reading, renaming or deserializing yields
	 * OUTPUT_FORMAT_WAS_FAULTY. The renaming steps are plain text replacements on the raw JSON,
	 * run in this order, and each acts only for the run types recorded by startProcess.
	 */
	@Nonnull
	private Pair<Boolean, WorkloadRunResult> readResult(File resultFile) {
		if (!resultFile.exists() || !resultFile.canRead()) {
			log.error("workload produced no result");
			return new Pair<>(false, WorkloadRunResult.NO_RESULT_PRODUCED);
		}

		try {

			// The file is read twice; this first read serves only the trace log.
			log.trace("reading workload result {}", Joiner.on("\n").join(Files.readAllLines(resultFile.toPath(), Charsets.UTF_8)));
			String content = FileUtils.readFileToString(resultFile, "utf-8");
			content = fixTumbaResultTypes(content);
			content = fixAttanExtremeResultTypes(content);
			content = fixCerocResultTypes(content);
			content = fixSpeedWayResultTypes(content);
			content = fixIntelXessResultTypes(content);

			WorkloadRunResult runResult = JsonUtil.deserialize(content, WorkloadRunResult.class);
			// A stop from stopBenchmark replaces the parsed status: a CANCEL stop becomes
			// WorkloadStatusCode.CANCEL, any other status becomes ERROR, and the stop error's
			// message becomes the detail. It applies only when the file parsed, so a stopped run
			// without a file still reports NO_RESULT_PRODUCED.
			BenchmarkRunError stopBenchmarkRunError = getStopBenchmarkRunError();
			if(stopBenchmarkRunError != null) {
				WorkloadStatus workloadStatus = new WorkloadStatus(stopBenchmarkRunError.getStatus() == Status.CANCEL ? WorkloadStatus.WorkloadStatusCode.CANCEL : WorkloadStatus.WorkloadStatusCode.ERROR, stopBenchmarkRunError.getStatus().getName());
				workloadStatus.setDetailedMessage(stopBenchmarkRunError.getMessage());
				runResult.setStatus(workloadStatus);
			}

			// removeExtraTypes runs last, on the deserialized object.
			return new Pair<>(true, removeExtraTypes(runResult));

		} catch (Exception e) {
			log.trace("Unable to parse workload result, marking as error.", e);
			log.trace("extended run error", e);
			try {
				log.trace(Joiner.on("\n").join(Files.readAllLines(resultFile.toPath(), Charsets.UTF_8)));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			log.trace("workload produced faulty result");
			return new Pair<>(false, WorkloadRunResult.OUTPUT_FORMAT_WAS_FAULTY);
		}
	}

	/**
	 * The replacements match substrings and run in order, so one code can be rewritten twice:
	 * _GT1_PC becomes _GT1_XC at the third step and then _GT1_EXTREME_CUSTOM at the last, while
	 * _GT1_LOOP_U becomes _GT1_LOOP_XU at the second.
	 */
	private String fixAttanExtremeResultTypes(String content) {
		if (this.runningAttanExtreme) {
			content = content.replace("WILD_LIFE_GT1_LOOP_P", "WILD_LIFE_GT1_LOOP_X");
			content = content.replace("WILD_LIFE_GT1_LOOP_U", "WILD_LIFE_GT1_LOOP_XU");
			content = content.replace("WILD_LIFE_GT1_P", "WILD_LIFE_GT1_X");
			content = content.replace("WILD_LIFE_GT1_U", "WILD_LIFE_GT1_XU");
			content = content.replace("WILD_LIFE_GT1_XC", "WILD_LIFE_GT1_EXTREME_CUSTOM");
		}
		return content;
	}

	/**
	 * Only the exact text "resultType": "FPS", with one space after the colon, is matched, so
	 * renaming depends on the workload's JSON spacing; every such entry gets the off or on name.
	 */
	private String fixTumbaResultTypes(String content) {
		if (this.tumbaOff) {
			content = content.replace("\"resultType\": \"FPS\"", "\"resultType\": \"SAMPLER_FEEDBACK_FT_OFF_FPS\"");
		}
		else if (this.tumbaOn) {
			content = content.replace("\"resultType\": \"FPS\"", "\"resultType\": \"SAMPLER_FEEDBACK_FT_ON_FPS\"");
		}
		return content;
	}

	/**
	 * Fills empty resultType values: the custom variant gets the custom name, the other GT1 types
	 * the performance name, and the stress-test type the loop name. Entries that already have a
	 * type are left alone.
	 */
	private String fixSpeedWayResultTypes(String content) {
		if (this.runningSpeedWay) {
			if (this.runningCustomTest) {
				content = content.replace ("\"resultType\": \"\"", "\"resultType\": \"SPEED_WAY_GT1_CUSTOM\"");
			} else {
				content = content.replace ("\"resultType\": \"\"", "\"resultType\": \"SPEED_WAY_GT1_P\"");
			}
		}
		else if (this.runningSpeedWayStressTest) {
			content = content.replace("\"resultType\": \"\"", "\"resultType\": \"SPEED_WAY_GT1_LOOP_P\"");
		}
		return content;
	}

	/**
	 * For the two Tumba performance runs, drops typed outputs whose result type's Java constant
	 * name starts with "Avg" and keeps every other output in order; the cast needs each
	 * TYPED_RESULT output to be a TypedOutput. Other runs pass through unchanged.
	 */
	private WorkloadRunResult removeExtraTypes(WorkloadRunResult workloadRunResult) {
		if(tumbaOn || tumbaOff) {
			ImmutableList.Builder<WorkloadOutput> builder = ImmutableList.builder();
			for (WorkloadOutput output : workloadRunResult.getOutputs()) {
				if (output.getOutputType() == WorkloadOutput.WorkloadOutputType.TYPED_RESULT) {
					TypedOutput typedOutput = (TypedOutput) output;
					if (typedOutput.getResultType().getJavaConstantName().startsWith("Avg")) {
						// do not add
					} else {
						builder.add(output);
					}
				} else {
					builder.add(output);
				}
			}
			workloadRunResult.setOutputs(builder.build());
		}
		return workloadRunResult;
	}

	/**
	 * Each CPU profile type renames the one shared section code to its own thread-count name,
	 * ending in _P for performance and _CUSTOM for custom types; CPU_PROFILE_8_THREAD_CUSTOM, for
	 * example, yields CPU_PROFILE_CPU_SECTION0_8_THREAD_CUSTOM. Other types leave the text
	 * unchanged.
	 */
	private String fixCerocResultTypes(String content) {
		if (this.workloadType == WorkloadType.CPU_PROFILE_UNLIMITED_THREADS_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_UNLIMITED_THREADS_P");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_16_THREAD_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_16_THREAD_P");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_8_THREAD_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_8_THREAD_P");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_4_THREAD_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_4_THREAD_P");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_2_THREAD_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_2_THREAD_P");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_1_THREAD_PERFORMANCE) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_1_THREAD_P");
		} else if (this.workloadType== WorkloadType.CPU_PROFILE_UNLIMITED_THREADS_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_UNLIMITED_THREADS_CUSTOM");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_16_THREAD_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_16_THREAD_CUSTOM");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_8_THREAD_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_8_THREAD_CUSTOM");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_4_THREAD_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_4_THREAD_CUSTOM");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_2_THREAD_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_2_THREAD_CUSTOM");
		} else if (this.workloadType == WorkloadType.CPU_PROFILE_1_THREAD_CUSTOM) {
			content = content.replace ("TIME_SPY_CPU_SECTION0_XC", "CPU_PROFILE_CPU_SECTION0_1_THREAD_CUSTOM");
		}

		return content;
	}

	/**
	 * For the two Innaby performance types, renames the same source code to an on or an off FPS
	 * name; all other types are untouched.
	 */
	private String fixIntelXessResultTypes(String content) {
		if (this.workloadType == WorkloadType.INTEL_XESS_FT_XESS_ON_PERFORMANCE) {
			content = content.replace ("PORT_ROYAL_INTEL_XESS_ON", "INTEL_XESS_XESS_ON_FPS");
		} else if (this.workloadType == WorkloadType.INTEL_XESS_FT_XESS_OFF_PERFORMANCE) {
			content = content.replace ("PORT_ROYAL_INTEL_XESS_ON", "INTEL_XESS_XESS_OFF_FPS");
		}

		return content;
	}

	/**
	 * Writes the settings as a JSON object keyed by raw setting name. The two latency default
	 * types get a fixed list instead of their own settings; for all others the launch_binary entry
	 * is removed. Collectors.toMap throws NullPointerException on a null value and
	 * IllegalStateException on a duplicate name, which are not IOExceptions and so fail
	 * startProcess, while an IOException from opening or writing is only logged, leaving an empty
	 * or partial file.
	 */
	private void writeSettings(Workload workload, File settingsFile) {

		try (FileOutputStream fout = new FileOutputStream(settingsFile)){

			Optional<Map<String, Object>> settingsMap = Optional.empty();

			if (workload.getType() == WorkloadType.VRMARK_LATENCY_DISPLAY_DEFAULT) {
				 settingsMap = Optional.of(LATENCY_DISPLAY_SETTINGS.stream()
							.collect(Collectors.toMap(ConcreteSetting::getRawName, ConcreteSetting::getValue)));
			} else if (workload.getType() == WorkloadType.VRMARK_LATENCY_VR_DEFAULT) {
				settingsMap = Optional.of(LATENCY_VR_SETTINGS.stream()
						.collect(Collectors.toMap(ConcreteSetting::getRawName, ConcreteSetting::getValue)));
			} else {
				settingsMap = Optional.of(workload.getSettings().stream()
						.collect(Collectors.toMap(ConcreteSetting::getRawName, ConcreteSetting::getValue)));

				settingsMap.get().remove("launch_binary");
			}

			// CPU profile runs use the Time Spy CPU workload
			if (WorkloadType.CPU_PROFILE_WORKLOADS.contains (workload.getType ())) {
				settingsMap.get ().put ("workload_name", "TimeSpyCpuXC");
			}

			JsonUtil.getCommonMapper().writeValue(fout, settingsMap.orElse(ImmutableMap.of()));
			log.trace("settings sent to workload\n{}", JsonUtil.serializeObjectToPrettyJsonString(settingsMap.get()));
		} catch (IOException e) {
			log.error("could not write settings to file {}", settingsFile.getAbsolutePath(), e);
		}
	}

	/**
	 * End-of-stream action for the standard-error reader, which has nothing to do.
	 */
	private void nop() {}

	/**
	 * Returns the first setting of the given type; Optional.get throws NoSuchElementException when
	 * there is none.
	 */
	private ConcreteSetting findSetting(SettingType settingType, ImmutableList<ConcreteSetting> settings) {
		return settings.stream()
					   .filter(c -> c.getType() == settingType)
					   .findFirst()
					   .get();
	}

	/**
	 * Blocks until the stream ends, logging each non-empty line with a "workload:" prefix, then
	 * runs closed after the stream ends or an IOException stops reading. Text is decoded and split
	 * per 1024-byte chunk, so a line or a multi-byte UTF-8 character that crosses a chunk edge is
	 * logged in two pieces, and a trailing \r stays on lines from CRLF output.
	 */
	public void read(InputStream stream, LogLevel level, ProcessEvent closed) {
	   byte[] array = new byte[1024];
	   int read;
	   try {
		   while((read = stream.read(array)) > 0) {
			   if(level == LogLevel.NONE) {
				   continue;
			   }
			   String txt = new String(array, 0, read , Charsets.UTF_8);
			   List<String> strings = Arrays.asList(txt.split("\n"));

			   strings.stream()
					   .filter(s -> !s.isEmpty())
					   .map(s -> String.format("workload: %s", s))
					   .forEach(log::info);

		   }
	   } catch (IOException e) {
		   log.error("stdOut failed", e);
	   }

	   closed.onEvent();
	}

	/**
	 * Removes one trailing \r\n or \n if present; "ok\r\n" becomes "ok" and "ok" stays as it is.
	 */
	private String trimLeadingLinefeed(String s) {
		if (s.endsWith("\r\n"))
			return s.substring(0, s.length() - 2);
		else if (s.endsWith("\n"))
			return s.substring(0, s.length() - 1);
		else
			return s;
	}

	/**
	 * Closes standard input and kills the process at once, with no cancel request or grace period;
	 * a process must have been started first.
	 */
	public void stop() {
		close(stdIn);
		process.destroyForcibly();
	}

	/**
	 * Closes the stream, logging an IOException instead of propagating it.
	 */
	private void close(Closeable stdOut) {
		try {
			stdOut.close();
		} catch (IOException e) {
			log.error("failed to close stream");
		}
	}

	/**
	 * Polls the result file every 30 seconds while the process is alive, then reads it once more
	 * after exit so the final state is reported. An interrupt during the sleep ends the thread
	 * through trySleep.
	 */
	private void readWorkloadProgress(String resultFilePath) {
		while (process.isAlive()) {
			updateProgressFromFile(resultFilePath);
			trySleep((int) TimeUnit.SECONDS.toMillis(30));
		}
		this.log.trace("workload process exited with {}", process.exitValue());
		updateProgressFromFile(resultFilePath);
	}

	/**
	 * Rereads the whole file on each call and rebuilds the state from scratch, line by line.
	 * Percentage and time lines count only while the state is WORKLOAD_RUNNING; the highest
	 * percentage is reported if it beats the last report, a completed workload reports 100 on
	 * every call, and CLEANUP_COMPLETED or an unknown state reports nothing.
	 */
	private void updateProgressFromFile(String resultFilePath) {
		if(workloadProgress == null ||
				!Files.exists(Paths.get(resultFilePath))) {
			return;
		}

		final int WORKLOAD_COMPLETED = 1;
		final int WORKLOAD_RUNNING = 2;
		final int CLEANUP_COMPLETED = 3;
		final int WORKLOAD_STATE_UNKNOWN = 0;

		// Five minutes over ten seconds: 300000 / 10000 = 30.
		long TIMEOUT_LIMIT = TimeUnit.MINUTES.toMillis(5) / TimeUnit.SECONDS.toMillis(10);

		String currentLine;
		// Events are processed in file order, so the last event wins.
		int workloadState = WORKLOAD_STATE_UNKNOWN;
		int biggestPercentage = 0;
		try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(resultFilePath), Charset.forName("UTF-8")))) {
			while ((currentLine = bufferedReader.readLine()) != null) {
				if (currentLine.contains("eventType")) {
					// By operator precedence the completion guard binds only to WORKLOAD_RUNNING,
					// so an INITIALIZATION_RUNNING line sets the running state even after a
					// completion event while a WORKLOAD_RUNNING line does not.
					if (currentLine.contains("INITIALIZATION_RUNNING") ||
							currentLine.contains("WORKLOAD_RUNNING") && workloadState != WORKLOAD_COMPLETED) {
						workloadState = WORKLOAD_RUNNING;
					}

					// This test also matches WORKLOAD_COMPLETED and any longer name starting with
					// WORKLOAD_COMPLETE.
					if (currentLine.contains("WORKLOAD_COMPLETE")) {
						workloadState = WORKLOAD_COMPLETED;
					}

					if (currentLine.contains("CLEANUP_COMPLETED")) {
						workloadState = CLEANUP_COMPLETED;
					}
				}

				if (currentLine.contains("progressPercentage") && workloadState == WORKLOAD_RUNNING) {
					// Takes the first run of digits on the line, so "progressPercentage": 42 gives
					// 42. A line with no digits makes parseInt throw NumberFormatException, which
					// only IOException handling does not catch, so it ends the polling thread.
					Pattern pattern = Pattern.compile("\\d+");
					Matcher m = pattern.matcher(currentLine);
					String percent = m.find() ? m.group(0) : "";
					int percentage = Integer.parseInt(percent);

					biggestPercentage = biggestPercentage > percentage ? biggestPercentage : percentage;
				}

				if (currentLine.contains("msSinceStart") && workloadState == WORKLOAD_RUNNING) {

					Pattern pattern = Pattern.compile("\\d+");
					Matcher m = pattern.matcher(currentLine);
					String millis = m.find() ? m.group(0) : "";
					long activeMsSinceStart = Long.parseLong(millis);

					// A zero reading neither resets nor advances the counter; only a positive
					// value that repeats the last one counts toward TIMEOUT_LIMIT.
					if (activeMsSinceStart > 0) {
						if (activeMsSinceStart == currentMsSinceStart) {
							noProgressCounter++;
						} else {
							noProgressCounter = 0;
						}

						if (noProgressCounter >= TIMEOUT_LIMIT) {
						}

						currentMsSinceStart = activeMsSinceStart;
					}
				}
			}
		} catch (IOException e) {
			this.log.trace("could not read progress from {}", resultFilePath, e);
		}

		switch (workloadState) {
			case WORKLOAD_COMPLETED:
				workloadProgress.updateProgress(currentWorkload, 100);
				break;
			case WORKLOAD_RUNNING:
				if (biggestPercentage > prevPercentage) {
					workloadProgress.updateProgress(currentWorkload, biggestPercentage);
					prevPercentage = biggestPercentage;
				}
				break;
		}
	}

	/**
	 * Turns an interrupt into an unchecked exception, which ends the polling loop and its thread.
	 */
	private void trySleep(int timeInMillis) {
		try {
			Thread.sleep(timeInMillis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private BenchmarkRunError getStopBenchmarkRunError() {
		return stopBenchmarkRunError;
	}

	private void setStopBenchmarkRunError(BenchmarkRunError stopBenchmarkRunError) {
		this.stopBenchmarkRunError = stopBenchmarkRunError;
	}
}
