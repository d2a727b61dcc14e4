/*
 * Runs an external workload executable and steps it through watchdog, settings, single init, init,
 * work, finish, results, deinit and exit over a line protocol on its standard input and output.
 * startProcess builds a fresh state machine from the factory, passing this handler to it, checks
 * that the launch binary exists and starts the process. A separate command thread then fires
 * PROCESS_STARTED, and the onWorkloadProcess callbacks each write commands and block on stateQueue
 * for replies. The standard output reader thread turns lines into WorkloadIpcMessage values and
 * hands them over one at a time. When that stream ends, processDeath sets processDeathReported,
 * which stops further writes and makes waits return PROCESS_EXITED.
 */
package com.nornetec.choros.runner;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.service.WorkloadProgress;
import com.github.oxo42.stateless4j.StateMachine;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Executes the workload
 */
@Component
public class StdInOutProcessHandler implements WorkloadRunner, IpcWorkloadRunner {

    protected static final Logger logger = LoggerFactory.getLogger(StdInOutProcessHandler.class);
    /**
     * A SynchronousQueue holds no elements, so the reader's offer succeeds only while a callback
     * is polling; each parsed line waits until some step consumes it.
     */
    protected final BlockingQueue<WorkloadIpcMessage> stateQueue = new SynchronousQueue<>();
    /**
     * Set by createWorkloadProcess; killProcess dereferences it without a null check, so it
     * expects a process to have been created.
     */
    protected WorkloadProcess process;
    @Autowired
    private BenchmarkFsmFactory fsmFactory;
    /**
     * Rebuilt on every startProcess call, together with its unhandled-trigger handler.
     */
    protected StateMachine<BenchmarkFsmFactory.WorkloadState, BenchmarkFsmFactory.WorkloadCommand> newStateMachine;
    /**
     * Must contain a LAUNCH_BINARY setting, because findSetting calls get() on the search result
     * and throws NoSuchElementException when there is none.
     */
    private ImmutableList<ConcreteSetting> settings;
    private WorkloadRunner.CompletedEvent completed;
    /**
     * Filled by the failure paths, by the results step and, if still null, with a default error at
     * exit; complete passes it to the completed callback.
     */
    private WorkloadRunResult runResult;
    private Workload workload;
    /**
     * Taken when the process has started, before READY arrives, and passed to the result parser.
     */
    private Instant workloadStartInstant;
    /**
     * Reads the process's standard output (process.getInputStream) and calls processDeath when
     * that stream ends.
     */
    private Thread stdInReader;
    private Thread stdErrReader;
    private String processPath;
    /**
     * Volatile because the reader thread sets it in processDeath while the command thread reads it
     * in command and waitUntilResponse.
     */
    private volatile boolean processDeathReported = false;

    public void setFsmFactory(BenchmarkFsmFactory fsmFactory) {
        this.fsmFactory = fsmFactory;
    }

    public BlockingQueue<WorkloadIpcMessage> getStateQueue() {
        return stateQueue;
    }

    /**
     * Prepares per-run state, then launches; IOException from creating the process propagates to
     * the caller.
     */
    @Override
    public void startProcess(Workload workload, WorkloadRunner.CompletedEvent completed, WorkloadProgress workloadProgress) throws IOException {
        stateQueue.clear();
        processDeathReported = false;
        newStateMachine = fsmFactory.getWorkloadRunConfig(this);
        // A PROCESS_STOPPED trigger with no transition in the current state is accepted by only
        // making sure the process is killed; any other unhandled trigger is logged and thrown to
        // the thread that fired it.
        newStateMachine.onUnhandledTrigger((from, to) -> {
            if (to == BenchmarkFsmFactory.WorkloadCommand.PROCESS_STOPPED) {
                killProcess();
                return;//Nothing to do here, everything is closed already.
            }
            String message = String.format(Locale.ROOT, "unhandled state change from %s to %s", from, to);
            logger.error(message);
            throw new RuntimeException(message);
        });
        this.workload = workload;

        this.settings = workload.getSettings();
        this.completed = completed;

        // Throws if LAUNCH_BINARY is missing; see findSetting.
        String launchBinary = findSetting(SettingType.LAUNCH_BINARY, this.settings).getStringValue();
        File executable = new File(launchBinary);
        // On a missing executable the callback gets null and no process or thread is started.
        if (!executable.exists()) {
            logger.error("Can not find workload executable at {}", launchBinary);
            completed.onEvent(null);
            return;
        }
        startWorkloadProcess(launchBinary);
    }

    /**
     * Records the last step that finished successfully, not the state machine's own state;
     * onWorkloadProcessIdle uses it to choose the next command.
     */
    private enum WorkloadRunState {
        STARTED,
        WATCHDOG_OK,
        SETTINGS_OK,
        SINGLE_INIT_OK,
        INIT_OK,
        WORK_OK,
        FINISH_OK,
        RESULTS_OK,
        DEINIT_OK
    }

    /**
     * Not reset by startProcess; onWorkloadProcessStarted sets it back to STARTED when READY
     * arrives, so a reused handler begins again at the watchdog step.
     */
    private WorkloadRunState workloadState = WorkloadRunState.STARTED;

    /**
     * Workload process is installed and ready to accept commands.
     */
    @Override
    public void onWorkloadProcessIdle() {
        // Maps the last finished step to the command for the next one, for example SETTINGS_OK
        // fires START_SINGLE_INIT and DEINIT_OK fires START_EXIT.
        switch (workloadState) {
            case STARTED:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_WATCHDOG);
                break;
            case WATCHDOG_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_SETTINGS);
                break;
            case SETTINGS_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_SINGLE_INIT);
                break;
            case SINGLE_INIT_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_INIT);
                break;
            case INIT_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_WORK);
                break;
            case WORK_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_FINISH);
                break;
            case FINISH_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_RESULTS);
                break;
            case RESULTS_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_DEINIT);
                break;
            case DEINIT_OK:
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.START_EXIT);
                break;
        }
    }

    @Override
    public void onWorkloadProcessWatchdog() {
        // The runtime MXBean name has the form pid@host; the text before '@' is this JVM's id, so
        // "12345@host" sends "watchdog 12345". Without '@' substring throws, and a non-numeric
        // prefix makes parseLong throw.
        String processName = ManagementFactory.getRuntimeMXBean().getName();
        String processPid = processName.substring(0, processName.indexOf('@'));
        command("watchdog " + Long.parseLong(processPid));
        // A single wait of up to 60 seconds; a timeout or any message other than WATCHDOG_OK fails
        // the step.
        IpcMessageType response = waitForResponse(60, TimeUnit.SECONDS);
        if (response == IpcMessageType.WATCHDOG_OK) {
            workloadState = WorkloadRunState.WATCHDOG_OK;
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
        } else {
            logger.error("Workload watchdog did not start properly. Response: {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Workload process is running.
     */
    @Override
    public void onWorkloadProcessStarted() {
        workloadStartInstant = Instant.now();
        // Readers start only when a process exists; without them nothing fills stateQueue and the
        // wait below returns NO_RESPONSE after 60 seconds, failing the step.
        if (process != null) {
            stdInReader = new Thread(() -> readState(process.getInputStream(), this::processDeath), "standard-out-reader");
            // Standard error lines are only logged, and its end triggers nothing.
            stdErrReader = new Thread(() -> readError(process.getErrorStream(), this::nop), "standard-err-reader");
            stdInReader.start();
            stdErrReader.start();
        }
        //Wait workload to be ready
        IpcMessageType response = waitForResponse(60, TimeUnit.SECONDS);
        if (response == IpcMessageType.READY) {
            // Resets the step record so the next idle fires START_WATCHDOG.
            workloadState = WorkloadRunState.STARTED;
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
        } else {
            logger.error("Workload did not salute properly. Response: {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Workload has received and accepted settings.
     */
    @Override
    public void onWorkloadProcessSettings() {
        logger.trace("sending settings");
        // Settings are sent as one XML document: settings_begin, one settings_more per XML line,
        // then settings_end.
        command("settings_begin");
        command("settings_more <?xml version=\"1.0\" ?>");
        command("settings_more <settings>");
        // Looked up once so each path setting can be made relative to the binary's directory.
        String launchBinary = findSetting(SettingType.LAUNCH_BINARY, settings).getStringValue();
        for (ConcreteSetting setting : settings) {
            String value;
            // Boolean values are sent as 1 or 0; all others use their string form.
            if (setting.getValue() instanceof Boolean) value = setting.getBooleanValue() ? "1" : "0";
            else value = setting.getStringValue();

            SettingType type = setting.getType();
            String settingName = type.getName();

            // Path settings are rewritten relative to the launch binary's directory, which
            // createWorkloadProcess also makes the process's working directory. For binary
            // /opt/w/bin/run and value /opt/w/res the value sent is ../res. Path.relativize throws
            // when one path is absolute and the other relative; a binary with no parent directory
            // leaves the value unchanged.
            switch (type) {
                case BINARY:
                case LAUNCH_BINARY:
                case RESOURCE_DIRECTORY:
                case WORKLOAD_RESOURCE_ROOT:
                    //file paths need special processing because workload arguments are relative to launch binary
                    Path path = Paths.get(value);
                    Path launchDirectory = Paths.get(launchBinary).getParent();
                    if (launchDirectory != null && path != null) {
                        Path relativePath = launchDirectory.relativize(path);
                        value = relativePath.toString();
                    }
                    break;
            }

            // Only the value is passed through escapeXml before being embedded.
            command(String.format(Locale.ROOT, "settings_more     <setting><name>%s</name><value>%s</value></setting>", settingName, escapeXml(value)));
        }
        command("settings_more </settings>");
        command("settings_end");


        // Waits without an overall limit, until some message arrives or process death is reported.
        IpcMessageType response = waitUntilResponse();
        logger.trace("workload response to settings: {}", response);
        if (response == IpcMessageType.SETTINGS_OK) {
            workloadState = WorkloadRunState.SETTINGS_OK;
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
        } else {
            logger.error("workload initialization failed.");
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, and null is
     * returned as null.
     */
    private static String escapeXml(String text) {
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Workload has completed its single init step.
     */
    @Override
    public void onWorkloadProcessSingleInit() {
        // Expects SINGLE_INIT_BEGIN and then SINGLE_INIT_OK; the second reply is checked against
        // SINGLE_INIT_CANCEL to choose the recorded status.
        command("singleinit");
        IpcMessageType response = waitUntilResponse();
        if (response == IpcMessageType.SINGLE_INIT_BEGIN) {
            response = waitUntilResponse();
            if (response == IpcMessageType.SINGLE_INIT_OK) {
                workloadState = WorkloadRunState.SINGLE_INIT_OK;
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
            } else {
                failOrCancel(response, IpcMessageType.SINGLE_INIT_CANCEL);
            }
        } else {
            logger.warn("invalid response {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Both branches fire WORKLOAD_FAIL, so only the status stored in runResult tells a cancel
     * (CANCEL) from any other reply (ERROR).
     */
    private void failOrCancel(IpcMessageType response, IpcMessageType cancelState) {
        if (response == cancelState) {
            runResult = new WorkloadRunResult();
            runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.CANCEL, "Workload canceled"));
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);//TODO cancel?
        } else {
            runResult = new WorkloadRunResult();
            runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Workload produced no results"));
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Workload has been initialized.
     */
    @Override
    public void onWorkloadProcessInit() {
        // Same two-reply exchange as single init, with INIT_CANCEL as the cancel reply.
        command("init");
        IpcMessageType response = waitUntilResponse();
        if (response == IpcMessageType.INIT_BEGIN) {
            response = waitUntilResponse();
            if (response == IpcMessageType.INIT_OK) {
                workloadState = WorkloadRunState.INIT_OK;
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
            } else {
                failOrCancel(response, IpcMessageType.INIT_CANCEL);
            }
        } else {
            logger.warn("invalid response {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Workload has finished working.
     */
    @Override
    public void onWorkloadProcessWork() {
        command("work");
        BenchmarkFsmFactory.WorkloadCommand trigger = null;
        // Messages other than cancel, error or OK are skipped, for example progress lines. The
        // loop exits on one of those three, or on PROCESS_EXITED when the process dies.
        do {
            IpcMessageType response = waitUntilResponse();
            switch (response) {
                case WORK_CANCEL:
                    runResult = new WorkloadRunResult();
                    runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.CANCEL, "Workload canceled"));
                    trigger = BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL;
                    break;
                case WORK_ERROR:
                    runResult = new WorkloadRunResult();
                    runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Workload failed"));
                    trigger = BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL;
                    break;
                case WORK_OK:
                    trigger = BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK;
                    break;
                case PROCESS_EXITED:
                    runResult = new WorkloadRunResult();
                    runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Workload exited during work"));
                    trigger = BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL;
                    break;
                //default: loop
            }
        } while (trigger == null);

        // Set whichever trigger ended the loop, failures included; on WORK_OK, runResult is left
        // as it was for the results step to fill.
        workloadState = WorkloadRunState.WORK_OK;
        newStateMachine.fire(trigger);
    }

    /**
     * Workload has finished finishing.
     */
    @Override
    public void onWorkloadProcessFinish() {
        // Fires WORKLOAD_OK straight after writing the command, without waiting for any reply.
        command("finish");
        workloadState = WorkloadRunState.FINISH_OK;
        newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
    }

    /**
     * Workload has results ready for downloading.
     */
    @Override
    public void onWorkloadProcessResults() {
        command("results");
        IpcMessageType response = waitUntilResponse();
        // Any reply other than RESULTS_BEGIN fails the step before any download starts.
        if (response != IpcMessageType.RESULTS_BEGIN) {
            logger.warn("invalid response {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
            return;
        }
        File tmpFile = downloadResult();
        // A null file means downloadResult has already fired WORKLOAD_FAIL, so nothing more is
        // fired here.
        if (tmpFile == null) {
            //TODO recover
            return;
        }

        // The first element reports whether parsing succeeded and the second carries the result;
        // runResult takes the second even when parsing failed.
        Pair<Boolean, WorkloadRunResult> result = readResult(tmpFile, workload.getType(), workloadStartInstant);
        runResult = result.getSecond();
        if (!result.first) {
            logger.trace("Run parsing failed");
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        } else {
            logger.trace("Run result: {}", runResult);
            workloadState = WorkloadRunState.RESULTS_OK;
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
            logger.trace("onWorkloadProcessresults completed");
        }
    }

    /**
     * Static, so results can be parsed from a file without a running handler; parsing is delegated
     * entirely to StreamingResultParser.
     */
    public static Pair<Boolean, WorkloadRunResult> readResult(File tmpFile, WorkloadType workloadType, Instant workloadStartInstant) {
        return StreamingResultParser.parse(tmpFile, workloadType, workloadStartInstant);
    }

    /**
     * Collects the result into a temporary file. Each RESULTS_LINE has its content written as
     * UTF-8 bytes with no separator added, until RESULTS_END. A failed write of one line is logged
     * and the download goes on. Any other message type makes waitFor throw; that is caught below,
     * fires WORKLOAD_FAIL and returns null.
     */
    private File downloadResult() {
        File tmpFile;
        try {
            tmpFile = File.createTempFile("result-download-", ".fm");
        } catch (IOException e) {
            logger.error("failed to create result download file");
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
            //TODO recover
            return null;
        }

        try (FileOutputStream fout = new FileOutputStream(tmpFile)) {
            waitFor(IpcMessageType.RESULTS_END, s -> {
                try {
                    fout.write(s.getLineContent().getBytes(Charsets.UTF_8));
                } catch (IOException e) {
                    logger.error("failed to write result", e);
                }
            }, IpcMessageType.RESULTS_LINE);
            logger.trace("result download completed");
            fout.flush();
        } catch (Exception e) {
            logger.error("failed to download result", e);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
            //TODO recover
            return null;
        }
        return tmpFile;
    }

    /**
     * Workload has de-initialized everything.
     */
    @Override
    public void onWorkloadProcessDeinit() {
        // After DEINIT_BEGIN, a process exit counts as success just like DEINIT_OK.
        command("deinit");
        IpcMessageType response = waitUntilResponse();
        if (response == IpcMessageType.DEINIT_BEGIN) {
            response = waitUntilResponse();

            if (response == IpcMessageType.DEINIT_OK
                    || response == IpcMessageType.PROCESS_EXITED) {
                logger.trace("Moving from deinit ok to workload ok");
                workloadState = WorkloadRunState.DEINIT_OK;
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_OK);
            } else {
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
            }
        } else {
            logger.warn("invalid response {}", response);
            newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.WORKLOAD_FAIL);
        }
    }

    /**
     * Workload has been exiting.
     */
    @Override
    public void onWorkloadProcessExit() {
        // After process death the command is not written, and waitUntilResponse returns
        // PROCESS_EXITED at once; a reply other than EXIT_OK is only logged.
        command("exit");

        IpcMessageType response = waitUntilResponse();
        if (response != IpcMessageType.EXIT_OK) {
            logger.info("workload did not die gracefully, {}", response);
        }

        // A run that ends with no result still reports an ERROR status rather than null.
        if (runResult == null) {
            runResult = new WorkloadRunResult();
            runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Workload produced no results"));
        }
        // The process is killed before complete, which joins both reader threads and then
        // notifies: the next workload may start from that notification and reuses this handler's
        // process.
        killProcess();
        complete(runResult);
    }

    /**
     * No action is taken for this step.
     */
    @Override
    public void onWorkloadProcessWorkExtra() {

    }

    /**
     * Five custom types get fixed names here; every other type uses its own getUiName.
     */
    private String getUiName(WorkloadSetTypeEnum type) {
        switch (type) {
            case FARANDOLE_DX11_MULTI_THREADED_CUSTOM:
                return "API Overhead Test DirectX 11 Multi Threaded";
            case FARANDOLE_DX11_SINGLE_THREADED_CUSTOM:
                return "API Overhead test DirectX 11 Single Threaded";
            case FARANDOLE_DX12_CUSTOM:
                return "API Overhead Test DirectX 12";
            case FARANDOLE_MANTLE_CUSTOM:
                return "API Overhead Test Mantle";
            case FARANDOLE_VULKAN_CUSTOM:
                return "API Overhead Test Vulkan";

        }
        return type.getUiName();
    }

    /**
     * Destroys the process only while it is alive; reached from processDeath, the
     * unhandled-trigger handler, exit and a failed startup.
     */
    public void killProcess() {
        if (this.process.isAlive()) {
            this.process.destroyForcibly();
        }
    }

    /**
     * Repeats one-second polls while nothing arrives and no death is reported. Once death is
     * reported it returns PROCESS_EXITED, even if the last poll did get a message.
     */
    private IpcMessageType waitUntilResponse() {
        IpcMessageType response;
        while((response = waitForResponse()) == IpcMessageType.NO_RESPONSE && !processDeathReported) {
            logger.trace("waiting for workload to respond");
        }
        if(processDeathReported) {
            logger.trace("Stopped waiting for workload response because process died");
            return IpcMessageType.PROCESS_EXITED;
        }
        return response;
    }

    private IpcMessageType waitForResponse() {
        return waitForResponse(1, TimeUnit.SECONDS);
    }

    /**
     * Returns the type of the first message within the time limit; a timeout and an interrupt are
     * both reported as NO_RESPONSE.
     */
    private IpcMessageType waitForResponse(int timeAmount, TimeUnit timeUnit) {
        logger.trace("waiting for workload response ({} {})", timeAmount, timeUnit);
        try {
            WorkloadIpcMessage message = stateQueue.poll(timeAmount, timeUnit);
            if (message != null) {
                logger.trace("workload response {}", message.state);
                return message.state;
            }
        } catch (InterruptedException e) {
            logger.trace("interrupted, exiting workload run");
            //Handled below: TODO change to throw
        }
        logger.trace("workload did not respond");
        return IpcMessageType.NO_RESPONSE;
    }

    /**
     * Each poll gets the full timeout. It returns the target type when it arrives and NO_RESPONSE
     * on a timeout. A message of an allowed type goes to the handler and polling continues within
     * the same call. Any other type throws, and an interrupt is rethrown wrapped.
     */
    private IpcMessageType waitFor(IpcMessageType state, int timeAmount, TimeUnit timeUnit, Consumer<WorkloadIpcMessage> allowedHandler, IpcMessageType... allowedStates) {
        outer:
        while (true) {
            WorkloadIpcMessage s = null;
            try {
                s = stateQueue.poll(timeAmount, timeUnit);
            } catch (InterruptedException e) {
                logger.error("interrupted, exiting workload run");
                throw new RuntimeException(e);//TODO don't throw?
            }
            if (s == null) return IpcMessageType.NO_RESPONSE;//loop again, nothing arrived
            if (s.state == state) return state;//good!

            for (IpcMessageType allowedState : allowedStates) {
                if (allowedState == s.state) {
                    allowedHandler.accept(s);
                    continue outer;//poll again
                }
            }
            throw new RuntimeException("illegal state reached");//boom!
        }
    }

    /**
     * Repeats 800 ms polls until the target type arrives, with no overall limit; unexpected types
     * and interrupts still end it with an exception.
     */
    private void waitFor(IpcMessageType state, Consumer<WorkloadIpcMessage> allowedHandler, IpcMessageType... allowedStates) {
        while (waitFor(state, 800, TimeUnit.MILLISECONDS, allowedHandler, allowedStates) == IpcMessageType.NO_RESPONSE) ;
    }

    /**
     * After process death is reported the write is skipped, though the command is still logged.
     */
    protected void command(String command) {
        logger.trace("sending '{}'", command);
        if (!processDeathReported) {
            process.write(command);
        }
    }

    /**
     * The process is created on the caller's thread, so startup IOExceptions reach startProcess.
     * Firing PROCESS_STARTED happens on a new thread, so startProcess returns while the callbacks,
     * which block on stateQueue, run there. An exception during firing records a run error, kills
     * the process and completes the run.
     */
    protected void startWorkloadProcess(String launchBinary) throws IOException {
        createWorkloadProcess(launchBinary);
        new Thread(() -> {
            try {
                newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.PROCESS_STARTED);
            } catch (Exception e) {
                logger.error("could not command workload", e);
                runResult = new WorkloadRunResult();
                runResult.setStatus(new WorkloadStatus(WorkloadStatus.WorkloadStatusCode.ERROR, "Workload run error"));
                killProcess();
                complete(runResult);
            }
        }, "workload command runner").start();
    }

    /**
     * Both reader threads are joined before the completed callback runs, so neither reader is
     * still handing over lines when it is notified.
     */
    private void complete(WorkloadRunResult runResult) {
        join(stdInReader);
        join(stdErrReader);
        completed.onEvent(runResult);
    }

    /**
     * A null thread, meaning the readers were never started, is skipped. The interrupt makes a
     * reader blocked in stateQueue.offer drop that message; join then waits for the reader to
     * reach the end of its stream.
     */
    private void join(Thread thread) {
        if (thread == null) return;
        synchronized (thread) {
            thread.interrupt();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            logger.error("failed to join thread, interrupted");
        }
    }

    /**
     * The working directory is the binary's parent, which matches the relative paths sent in the
     * settings step; the binary is started with no arguments.
     */
    protected void createWorkloadProcess(String launchBinary) throws IOException {
        ProcessBuilder pb = new ProcessBuilder();
        pb.directory(new File(launchBinary).getParentFile());
        pb.command(launchBinary);
        process = new WorkloadProcess(pb.start());
        processPath = launchBinary;
    }

    /**
     * Runs on the standard output reader thread once that stream ends. The flag is set before
     * PROCESS_STOPPED is fired, so any wait or command in progress sees the death.
     */
    protected void processDeath() {
        killProcess();
        logger.trace("Process death recorded for {}", processPath != null ? new File(processPath).getName() : "");
        //Notify the FSM that the process has stopped
        processDeathReported = true;
        newStateMachine.fire(BenchmarkFsmFactory.WorkloadCommand.PROCESS_STOPPED);
    }

    /**
     * Close callback for the standard error reader, which needs no action.
     */
    private void nop() {
    }

    /**
     * Returns the first setting of the given type; throws NoSuchElementException when none
     * matches.
     */
    private ConcreteSetting findSetting(SettingType launchBinary, ImmutableList<ConcreteSetting> settings) {
        return settings.stream().filter(c -> c.getType() == launchBinary).findFirst().get();
    }

    /**
     * Parses lines of the form "<number> <content>", so "12 done now" gives identifier 12 and
     * content "done now". Lines without a space are dropped silently. Lines not matching the
     * pattern, and identifiers that map to UNKNOWN, are logged and dropped. The closed callback
     * runs once the stream ends or a read fails.
     */
    public void readState(InputStream stream, Runnable closed) {
        readLine(stream, s -> {
            if (s.length() == 0) return;
            if (s.indexOf(' ') == -1) return;
            logger.trace("STATE: '{}'", s);
            Pattern p = Pattern.compile("(\\d+) (.+)");
            Matcher m = p.matcher(s);
            int lineIdentifier = 0;
            String lineContent = s;
            if (m.matches()) {
                lineIdentifier = Integer.parseInt(m.group(1));
                lineContent = m.group(2);
                try {
                    WorkloadIpcMessage message = new WorkloadIpcMessage(IpcMessageType.stateForIdentifier(lineIdentifier), lineContent);
                    if (message.getState() != IpcMessageType.UNKNOWN) {
                        //keep offering until a consumer takes the message, dumping all threads while blocked
                        while (!stateQueue.offer(message, 15, TimeUnit.SECONDS)) {
                            printAllStackTraces();
                        }
                        return;
                    }

                    logger.error("Given line identifier did not match known messages: '{}'", lineIdentifier);
                } catch (InterruptedException e) {
                    // An interrupt during the offer drops this message only; later lines are still
                    // read.
                    logger.error("polling interrupted", e);
                }
            } else {
                logger.error("Given data did not match protocol pattern: '{}'", s);
            }
        });
        closed.run();
    }

    /**
     * Logs every live thread's name and stack at error level to show what the consuming side is
     * doing while a message waits.
     */
    protected static void printAllStackTraces() {
        Map<Thread, StackTraceElement[]> liveThreads = Thread.getAllStackTraces();
        liveThreads.entrySet().forEach(e -> {
            logger.error("Thread {}", e.getKey().getName());
            Arrays.stream(e.getValue()).forEachOrdered(stackTraceElement -> {
                logger.error("    at {}", stackTraceElement);
            });
        });
    }

    /**
     * Decodes UTF-8, trims each line and skips blank ones. Read failures are logged, with a short
     * message when the text is "stream closed", and the method returns normally so callers still
     * run their closed callbacks.
     */
    private void readLine(InputStream stream, Consumer<String> consumer) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) consumer.accept(line);
            }
        } catch (IOException e) {
            if ("stream closed".equalsIgnoreCase(e.getMessage())) logger.error("stream closed");
            else logger.error("stream read failed", e);
        }
    }

    public void readError(InputStream stream, Runnable closed) {
        // Each standard error line is logged at info level with an ERROR prefix.
        readLine(stream, s -> logger.info("ERROR: {}", s));
        closed.run();
    }

    /**
     * Same effect as killProcess.
     */
    public void stop() {
        killProcess();
    }

    /**
     * The error argument is ignored; this delegates to the no-argument stopBenchmark.
     */
    @Override
    public void stopBenchmark(BenchmarkRunError runError) throws IOException {
        stopBenchmark();
    }

    /**
     * Immutable pair of a message type and the line's content with its numeric prefix removed.
     */
    public static class WorkloadIpcMessage {
        public final IpcMessageType state;
        public final String lineContent;

        public WorkloadIpcMessage(IpcMessageType ipcMessageType, String lineContent) {
            this.state = ipcMessageType;
            this.lineContent = lineContent;
        }

        public IpcMessageType getState() {
            return state;
        }

        public String getLineContent() {
            return lineContent;
        }
    }

    /** This is legacy usage of stopBenchmark. Forcibly closes the workload process if it is still alive.
     */
    public void stopBenchmark() {
        // Any exception, including one from a null process, is logged rather than thrown.
        try {
            //For now, force close. Change to soft-close later.
            if (this.process.isAlive()) {
                logger.info("Attempting soft close failed, forcing workload process to shutdown");
                this.process.destroyForcibly();
            }
        } catch (Exception e) {
            logger.error("failed to stopBenchmark(), {}", e.toString());
        }
    }
}
