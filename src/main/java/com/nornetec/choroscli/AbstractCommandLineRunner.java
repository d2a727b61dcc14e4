/*
 * Runs command-line operations for the benchmark client, one after another. run() sets
 * application-wide values from the parsed arguments and then hands each requested operation to
 * runOp. Benchmark runs take this path: readDefinitionFile loads and adjusts the definition XML,
 * getRunState turns it into a BenchmarkRunState and adds GPU, display and argument settings, and
 * runBenchmark executes it once per XeSS quality value or once in total. DLC operations build a
 * new ChopsClient each time and register this object as its first state listener. onTransition
 * stores each new state under chopsStateLock and wakes waitForChopsState, which blocks the calling
 * thread until the wanted overall state arrives. Results can then be exported to XML or submitted
 * to the online service.
 */
package com.nornetec.choroscli;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.types.XessQuality;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.impl.QuirksModeImpl;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.InnabyUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.chops.ChopsClient;
import com.nornetec.chops.client.ChopsClientImpl;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsClientFlags;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.choros.apis.ChopsApi;
import com.nornetec.choros.events.BenchmarkRunEvent;
import com.nornetec.choros.model.BenchmarkRunModel;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.DriveInfo;
import com.nornetec.choros.model.dxinfo.DxInfo;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.UrlParameterType;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;
import com.nornetec.choros.model.online.resultvalidation.TestValidationResult;
import com.nornetec.choros.model.type.BenchmarkRunMode;
import com.nornetec.choros.model.type.DeviceInfoAdvanced;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.service.BrandMigrationServiceImpl;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.ClientStateServiceImpl;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.OnlineService;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.nornetec.choros.util.ProcessUtil;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.context.SmartLifecycle;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves three roles at once: Spring delivers BenchmarkRunEvent instances to it, it is a
 * SmartLifecycle bean, and every ChopsClient built here reports its transitions back to it through
 * onTransition.
 */
@Component
public class AbstractCommandLineRunner implements ApplicationListener<BenchmarkRunEvent>, SmartLifecycle, ChopsStateListener {

    /**
     * Logs under the fixed name "command_line" rather than the class name, so logging
     * configuration must target that name to control this output.
     */
    private static final Logger log = LoggerFactory.getLogger("command_line");
    private final ApplicationContext applicationContext;
    /**
     * Every operation, path and flag used below is read from this object; nothing else here
     * changes which operations run.
     */
    private final ParsedArguments args;
    private ApplicationEventPublisher publisher;


    @Autowired
    private ResultPackageOpenService openService;

    @Autowired
    private ExportService exportService;

    @Autowired
    ClientStateService clientStateService;

    @Autowired
    private OnlineService onlineService;

    @Autowired
    SystemInfoService systemInfoService;

    private LicenseKeyService licenseKeyService;

    /**
     * Replaced by a new client in uninstallEverything and in installDlc; only the most recent
     * client is kept.
     */
    private ChopsClient chopsClient;
    /**
     * Written only in onTransition while chopsStateLock is held, and read by waitForChopsState and
     * installDlc. waitForChopsState reads it without a null check, so it relies on at least one
     * transition having been delivered before any wait starts.
     */
    private ChopsState latestChopsState;
    /**
     * Guards latestChopsState, lastProgress and dlcsBeingInstalled, and is the monitor for
     * wait/notifyAll between the client's callbacks and the waiting command thread.
     */
    private final Object chopsStateLock = new Object();
    /**
     * Starts at -1 so that the first reported percentage always differs from it and gets logged.
     */
    private int lastProgress = -1;
    /**
     * Holds the DLC keys whose install state was updateable when discovery stopped. During
     * installation onTransition sums progress only over these keys.
     */
    private List<ChopsDlcToProductBindingKey> dlcsBeingInstalled;

    /**
     * Spring builds the component with these four collaborators; the remaining services come from
     * field injection after construction.
     */
    @Autowired
    public AbstractCommandLineRunner(final ApplicationContext applicationContext, final ParsedArguments args, final ApplicationEventPublisher publisher, final LicenseKeyService licenseKeyService) {
        this.applicationContext = applicationContext;
        this.args = args;
        this.publisher = publisher;
        this.licenseKeyService = licenseKeyService;
    }

    /**
     * Runs once for the whole command line. The language, trace flag and GPU count go into
     * ApplicationData before any operation, because later code such as getRunState reads them from
     * there.
     */
    public void run() {

        ApplicationData.setLanguage(clientStateService.getClientState().getLanguage());

        ApplicationData.setTrace(args.isTrace());

        ApplicationData.setGpuCount(args.getGpuCount());

        ProcessUtil.cleanStorageWorkload(true);

        // forEachOrdered keeps the order given on the command line. runOp catches its own
        // exceptions, so a failed operation does not stop the ones after it.
        args.getOperations().stream().forEachOrdered(this::runOp);

        // Published after every operation has returned, including failed ones, since runOp never
        // lets an exception escape.
        publisher.publishEvent(new BenchmarkRunEvent(this, BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_INIT_COMPLETED));
    }

    /**
     * Sets what a failure looks like to the user. An IllegalArgumentException shows its own
     * message, and its stack goes only to trace. A ChorosCommandLineException is dropped silently,
     * because every place in this class that throws it logs an error first. Anything else shows a
     * generic message, with details only at trace.
     */
    protected void runOp(final CommandLineOperation op) {
        try {
            runOp_(op);
        } catch (IllegalArgumentException iae) {
            log.error(iae.getMessage());
            log.trace("illegal argument exception", iae);
        } catch (ChorosCommandLineException ccle) {
            // doesn't need any further action here
        } catch (Exception e) {
            log.error("encountered error while running the benchmark");
            log.trace("error details", e);
        }
    }

    /**
     * Dispatches one operation. Checked and runtime exceptions propagate to runOp.
     * INSTALL_SIDELOADABLES can call back into this method with MIGRATE_DLCS.
     */
    private void runOp_(final CommandLineOperation op) throws Exception {
        switch (op) {

        case LIST_ADAPTERS:
            printAdapterInfo(systemInfoService.getAdapterInfo());
            break;

        case LIST_STORAGE_DEVICES:
            String[] params = args.getExtraArguments();
            listStorageDevices(params);
            break;

        case EXPORT:
            // Without an input path the export does nothing and logs nothing. Round 1 keeps the
            // export path exactly as given.
            if(args.getInputPath() !=null) {
                final File inputFile = new File(args.getInputPath());
                export(inputFile, 1);
            }
            break;

        case UNINSTALL:
            uninstallEverything();
            break;

        case INSTALL_SIDELOADABLES:
            /*
             * Migrates the old DLC folders before installing, unless a custom
             * DLC path is in use.
             */
            if(ApplicationData.isOldNornetecPathPresent() && !ApplicationData.isCustomChopsPathDefined()) {
                // If we already have DLCs installed we don't bother with attempting to migrate them.
                if(!dlcsAlreadyInstalled()) {
                    // The MIGRATE_DLCS branch checks the old path, the custom path and the
                    // installed DLCs again before it does anything.
                    runOp_(CommandLineOperation.MIGRATE_DLCS);
                }
            }
            // The manifest is generated only after installDlc returns, and installDlc waits for
            // the client to go back to IDLE_DISCOVERY_DONE.
            installDlc();
            ChopsApi.generateMainProgramManifest();
            break;

        case MIGRATE_DLCS:
            if(ApplicationData.isOldNornetecPathPresent()) {
                if(!ApplicationData.isCustomChopsPathDefined()) {
                    // If we already have DLCs installed we don't bother with attempting to migrate them.
                    if (!dlcsAlreadyInstalled()) {
                        BrandMigrationServiceImpl brandMigrationService = new BrandMigrationServiceImpl();
                        // A depth of 1 searches only the old DLC path itself and its direct
                        // children for the marker file, not deeper folders.
                        Stream<Path> pathStream = Files.find(ApplicationData.getOldNornetecDlcChopsPath(), 1,
                                (path, attr) ->
                                        path.getFileName().toString().equals("customPathInUse.txt"));
                        Optional<Path> customPathFile = pathStream.findFirst();
                        // When the marker file exists, only that file is copied and the DLC
                        // folders are not migrated. Otherwise a full DLC migration runs.
                        if (customPathFile.isPresent()) {
                            brandMigrationService.copyCustomPathTxtFile(customPathFile.get());
                        } else {
                            brandMigrationService.migrateDlc();
                        }
                    }
                }
            }
            break;

        case REGISTER:
            register();
            break;

        case UNREGISTER:
            unregister();
            break;

        case PRINT_HELP:
            if (args.getUnrecognizedOption() != null) {
                log.error(" unrecognized option: {}", args.getUnrecognizedOption());
            }
            args.printHelp();
            break;

        case ERROR:
            switch (args.getError()) {
            case INPUT_OR_OUTPUT_MUST_BE_DEFINED:
                log.error("Input or output files must be defined.");
                break;
            case INPUT_OR_DEFINITION_MUST_BE_DEFINED:
                log.error("Input or definition file must be defined.");
                break;
            default:
                break;
            }
            args.printHelp();
            break;

        case RUN_BENCHMARK:
            // isProOrDev also refreshes the stored licenses with the online service before it
            // decides, so it can have network side effects.
            if(isProOrDev()) {
                if (args.getDriveLetter() != null) {
                    // The drive letter must be stored before the loop, because runBenchmark reads
                    // the selected and physical drive back from ApplicationData.getDriveData().
                    storeDriveLetter(args.getDriveLetter());
                }

                // A loop count of 0 means repeat until a break. For example, a count of 3 runs
                // loop values 0, 1 and 2.
                int loopCount = args.getLoopCount();

                for (int loop = 0; loopCount == 0 || loop < loopCount; ++loop) {
                    String outputPath = args.getOutputPath();
                    // Every loop except a single run gets its own output name. A directory output
                    // for loop 1 becomes "loop-2.<lower-case product name>-result" inside it. A
                    // file "res.zip" for loop 0 becomes "res-loop-1.zip" beside it.
                    if (outputPath != null && loopCount != 1) {
                        final File originalOutputFile = new File(outputPath);

                        if (originalOutputFile.isDirectory()) {
                            final String suffix = String.format(Locale.ROOT, "%s-result", ApplicationData.getProduct().getName().toLowerCase());
                            String fileName = String.format(Locale.ROOT, "loop-%d.%s", loop + 1, suffix);
                            outputPath = new File(originalOutputFile, fileName).getAbsolutePath();
                        } else {
                            String fileName = originalOutputFile.getName();
                            String suffix = com.google.common.io.Files.getFileExtension(fileName);
                            fileName = fileName.substring(0, fileName.length() - suffix.length() - 1);

                            outputPath = new File(originalOutputFile.getParentFile(),String.format("%s-loop-%d.%s", fileName, loop + 1, suffix)).getAbsolutePath();
                        }
                    }

                    // Stays null when the GPU count is not positive, or when runBenchmark returns
                    // null because no definition file was given. Either way the check below ends
                    // all loops.
                    List<Pair<Status, File>> benchmarkResults = null;
                    if(args.getGpuCount() > 0) {
                        log.info("Starting benchmark. Loop {} of {}", loop + 1, loopCount == 0 ? "inf" : Integer.toString(loopCount));
                        benchmarkResults = runBenchmark(outputPath, args.getDriveLetter());
                    } else {
                        log.error("GPU count must be greater than zero");
                    }

                    if (benchmarkResults==null) {
                        log.error("benchmark failed to create result, exiting");
                        break;
                    }

                    // Publishing happens before the cancel and error checks, so with online
                    // enabled even a cancelled or failed result is submitted.
                    if(args.isOnlineEnabled()) {
                        for(Pair<Status, File> benchmarkResult : benchmarkResults) {
                            publish(benchmarkResult.second);
                        }
                    }

                    // A single cancelled or failed run ends the whole loop, and no export is made
                    // for that round.
                    if (benchmarkResults.stream().anyMatch(r -> r.first.isCancel())) {
                        log.info("benchmark cancelled, exiting");
                        break;
                    }

                    if (benchmarkResults.stream().anyMatch(r -> r.first.isError())) {
                        log.info("benchmark ended in error, exiting");
                        break;
                    }

                    // Each result gets a round number starting at 1, so a second result in the
                    // same loop exports to a "_2" name. The result package is marked for deletion
                    // at JVM exit, which leaves only the exported XML behind.
                    if (args.getExportPath() != null) {
                        int round = 1;
                        for (Pair<Status, File> benchmarkResult : benchmarkResults) {
                            File inputFile = benchmarkResult.second;
                            export(inputFile, round++);

                            benchmarkResult.second.toPath().toFile().deleteOnExit();
                        }
                    } else if (outputPath != null) {
                        for (Pair<Status, File> benchmarkResult : benchmarkResults) {
                            benchmarkResult.second.toPath().toFile().deleteOnExit();
                        }
                    }
                }
            } else {
                log.error("Professional or Developer license key required for command line access");
            }
            break;

        case ONLY_PUBLISH:
            if(isProOrDev()) {
                publish();
            } else {
                log.error("Professional or Developer license key required for command line access");
            }

            break;
        case CHOPS_PATH_CHANGE:
            // The path is trimmed before use; the default DLC path is passed along with it.
            String definedChopsPath = args.getChopsPath().trim();
            log.info("Changing DLC path to {}", definedChopsPath);
            ApplicationData.changeChopsPath(definedChopsPath, ApplicationData.getDefaultChopsPath(true));
            break;

        case CHANGE_LANGUAGE:
            String selectedLanguage = args.getLanguage().trim();
            changeLanguage(selectedLanguage);
            break;
        default:
            break;
        }
    }

    /**
     * Prints one line per adapter and a tab-indented line for each of its monitors. Adapters
     * without a description, or whose description names the basic render driver, are skipped.
     */
    private void printAdapterInfo(List<DeviceInfoAdvanced> adapters) {
        log.info("Graphics adapters (name, luid, VRS tier level):");
        for (DeviceInfoAdvanced adapter : adapters) {
            if (adapter.getDescription() == null || adapter.getDescription().contains("Microsoft Basic Render Driver")) {
                continue;
            }
            // The shading rate tier is printed with %d, so getShadingRateTier must return an
            // integer type or String.format throws.
            log.info(String.format("%s, %s, %d", adapter.getDescription(), adapter.getAdapterID(), adapter.getShadingRateTier()));
            if(adapter.getMonitors().size() > 0) {
                for(MonitorInfo monitorInfo : adapter.getMonitors()) {
                    log.info(String.format("\t%s\t%s\t%s", monitorInfo.getDeviceString(), monitorInfo.getDeviceName(), monitorInfo.getDeviceId()));
                }
            }
        }
    }

    /**
     * Answers whether DLC migration should be skipped. A custom DLC path always counts as
     * installed. A missing default folder counts as not installed, and so does an existing one
     * whose files total zero bytes, for example a folder holding only empty subfolders.
     */
    private boolean dlcsAlreadyInstalled() {
        if(ApplicationData.isCustomChopsPathDefined()) {
            return true;
        }
        File chopsPath = ApplicationData.getDefaultChopsPath(true);

        if(!Files.exists(chopsPath.toPath())) {
            return false;
        }
        long sizeOfChopsFolder = FileUtils.sizeOfDirectory(chopsPath);
        return sizeOfChopsFolder > 0;
    }

    /**
     * Opens the result zip, exports it to XML with BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS
     * and writes the bytes to the export path. From round 2 on, "_<round>" goes before the last
     * dot: "out.xml" becomes "out_2.xml". With no dot, or a dot only at index 0, it is appended:
     * "out" becomes "out_2".
     */
    private void export(File inputFile, int round) {
        String outputPath = args.getExportPath();
        if( round > 1 ) {
            int index = outputPath.lastIndexOf(".");
            if( index > 0 ) {
                outputPath = outputPath.substring(0,index) + "_" + round + outputPath.substring(index);
            } else {
                outputPath = outputPath + "_" + round;
            }
        }
        log.info("exporting result from {} to {}", inputFile.getPath(), outputPath);
        ResultPackageAsModelsFromZip result = openService.openZip(com.google.common.io.Files.asByteSource(inputFile), inputFile.getName());
        byte[] bytes = exportService.exportAsXml(ImmutableList.of(result), BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS);
        try {
            com.google.common.io.Files.write(bytes, new File(outputPath));
            log.info("export completed");
        } catch (IOException e) {
            log.error("export failed: {}", e.getMessage(), e);
            // Wrapping the IOException means a failed write ends the current operation through
            // runOp's generic handler, after this more specific message.
            throw new RuntimeException(e);
        }
    }

    /**
     * The client config uses only the major and minor parts of the application version, runs
     * without network (NO_NET) and puts this object first among the state listeners.
     */
    private void uninstallEverything() {
        final ChopsClientConfig clientConfig = new ChopsClientConfig().setProductVersionKey(new ProductVersionKey(ApplicationData.getProduct(), new Version(new int[]{ApplicationData.getVersion().getMajor(), ApplicationData.getVersion().getMinor()})))
            .addStateListenerFirst(this).setInstallDir(ApplicationData.getChopsPath()).setEnv(ChopsEnvironment.NO_NET);
        chopsClient = new ChopsClientImpl(clientConfig);
        doDiscovery();

        // DLCs are uninstalled one at a time. The wait after each UNINSTALL blocks until the
        // client is back at IDLE_DISCOVERY_DONE, so no uninstall is issued while an earlier one is
        // still running.
        chopsClient.getState().getDlcInstallStateMap().entrySet().stream()
                   .filter(entry -> chopsClient.getState().getDlcInstallState(entry.getKey()) == InstallState.INSTALLED).forEach((entry) -> {
            chopsClient.fireCommand(entry.getKey(), DlcCommand.UNINSTALL);
            waitForChopsState(OverallState.IDLE_DISCOVERY_DONE);
        });

        // After uninstalling through the client, removes the "dlc" folder under the DLC path: its
        // contents first, then the folder itself.
        final File file = new File(ApplicationData.getChopsPath(), "dlc");
        if (file.exists() && file.isDirectory()) {
            deleteRecursively(file.toPath());
            if (!file.delete()) {
                log.error("unable to delete {}", file.toPath().toString());
            }
        }
    }

    /**
     * Empties a folder by deleting its files and recursing into its subfolders. NOFOLLOW_LINKS
     * makes a symbolic link to a directory count as a non-directory, so Files.delete removes the
     * link and not its target. I/O errors come out unchecked.
     */
    private void deleteRecursively(Path originalPath) {
        try {
            final DirectoryStream<Path> stream = Files.newDirectoryStream(originalPath);

            for(Path path : stream) {
                if(Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                    deleteRecursively(path);
                } else {
                    Files.delete(path);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Installs sideloadable DLCs from a folder, or from the folder that holds a given file. With
     * IGNORE_COMMANDS_IN_WRONG_STATE set, the client ignores commands that arrive in a state that
     * cannot take them.
     */
    private void installDlc() {
        // When a file is given, its folder is used as the sideload folder.
        File sideloadDir = new File(args.getInstallDlc());
        if(!sideloadDir.isDirectory()) {
            sideloadDir = sideloadDir.getParentFile();
        }

        final Version appVersion = ApplicationData.getVersion();
        final ChopsClientConfig clientConfig = new ChopsClientConfig().setProductVersionKey(new ProductVersionKey(ApplicationData.getProduct(), new Version(new int[]{appVersion.getMajor(), appVersion.getMinor()}))).addStateListenerFirst(this).setInstallDir(ApplicationData.getChopsPath()).setEnv(ChopsEnvironment.NO_NET).setSideloadDir(sideloadDir);
        clientConfig.setClientFlags(ImmutableSet.of(ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE));
        chopsClient = new ChopsClientImpl(clientConfig);
        doDiscovery();

        final ImmutableMap<ChopsDlcToProductBindingKey, InstallState> installStateMap = latestChopsState.getDlcInstallStateMap();
        // True when at least one discovered DLC has an install state that can be updated; only
        // then is an installation phase expected.
        boolean installationAvailable = installStateMap.values().stream().map(InstallState::isUpdateable).collect(Collectors.toList()).contains(true);
        if (installationAvailable) {
            // A timed wait returns after the first state change or after 10 seconds, whichever
            // comes first. That is why the state is checked again on the next line instead of
            // being taken as reached.
            waitForChopsState(OverallState.WORKING_ON_DLCS, 10, TimeUnit.SECONDS);
            if (latestChopsState.getOverallState() == OverallState.WORKING_ON_DLCS) {
                log.info("installing DLCs (may take some time)..");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This bounded wait can also return after the first transition, so it does not
                // mean installation has finished. The untimed wait after this if block is what
                // blocks until the client is idle again.
                waitForChopsState(OverallState.IDLE_DISCOVERY_DONE, 1, TimeUnit.HOURS);
            } else {
                log.info("no DLCs installed, please check internet connection (we verify the sideloadable version via internet.)");
            }
        }
        // Runs on every path, and has no timeout, so installDlc returns only when the client
        // reports IDLE_DISCOVERY_DONE.
        waitForChopsState(OverallState.IDLE_DISCOVERY_DONE);
    }

    /**
     * Starts discovery on the current client and blocks with no timeout until discovery is done.
     * The later install-state checks depend on this state being present.
     */
    private void doDiscovery() {
        chopsClient.fireCommand(OverallCommand.START_DISCOVERY);
        waitForChopsState(OverallState.IDLE_DISCOVERY_DONE);
    }

    /**
     * A zero timeout becomes wait(0), which waits until notified, and the loop keeps waiting until
     * the state matches.
     */
    private void waitForChopsState(OverallState overallState) {
        waitForChopsState(overallState, 0, TimeUnit.DAYS);
    }

    /**
     * Blocks until the client reports the given overall state. It returns at once if the state
     * already matches. With a non-zero timeout, wait is called only once: 10 SECONDS means one
     * wait(10000) that returns on the first notifyAll or on timeout, in whatever state the client
     * is then in. An interrupt also ends the wait early.
     */
    private void waitForChopsState(final OverallState overallState, int waitFor, TimeUnit timeUnit) {
        synchronized (chopsStateLock) {
            while (latestChopsState.getOverallState() != overallState) {
                try {
                    chopsStateLock.wait(timeUnit.toMillis(waitFor));
                    if (waitFor != 0) {
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Goes through the application license and two test licenses, always in the same order. A
     * class with an empty key is skipped. Each unregister is either counted as a success or has
     * its message collected, and the summary below reports both groups.
     */
    private void unregister() {
        String installationId = ApplicationData.getInstallationId();

        int successCount = 0;
        final List<String> failureMessages = new ArrayList<>();

        for (LicenseClass licenseClass : ImmutableList.of(LicenseClass.APPLICATION, LicenseClass.PORT_ROYAL, LicenseClass.TIME_SPY)) {
            String licenseKey = licenseKeyService.getLicenseKey(licenseClass);
            if (!licenseKey.equals("")) {
                LicenseValidationResult unregisterResult = licenseKeyService.unregisterKey(licenseClass, licenseKey, installationId);
                if (!unregisterResult.isValid()) {
                    failureMessages.add(unregisterResult.getMessage());
                } else {
                    successCount++;
                }
            }
        }
        if (successCount > 0) {
            // For example, two successes and one failure log "Unregistered 2 licensekeys
            // successfully" and then an error that lists the one failure message.
            if (successCount == 1) {
                log.info("Unregistered one licensekey successfully");
            } else {
                log.info("Unregistered {} licensekeys successfully", successCount);
            }
        }
        if (failureMessages.size() > 0) {
            log.error("Failed to unregister {} licensekeys: {}", failureMessages.size(), Joiner.on(",").join(failureMessages));
        }
    }


    /**
     * Client settings are updated from the overall license type whether or not activation
     * succeeded, so they follow whatever license state the service now reports.
     */
    private void register() {
        final String installationId = ApplicationData.getInstallationId();
        final LicenseValidationResult registrationResult = licenseKeyService.activateLicenseKey(args.getRegistrationLicenseKey(), installationId);
        clientStateService.updateSettingsByLicenseType(licenseKeyService.getOverallLicenseType());
        if (registrationResult.isValid()) {
            log.info("Registered successfully");
        } else {
            log.error("Failed to register: {}", registrationResult.getMessage());
        }
    }

    /**
     * Before it decides, calls checkForLicenseChange for each held license type that is also
     * checked at startup. Access is then granted only when the overall license type is in
     * PRO_OR_DEV_LICENSE_TYPES.
     */
    protected boolean isProOrDev() {
        final ImmutableList<LicenseType> licenseTypes = licenseKeyService.getLicenseTypes();
        final ImmutableList<LicenseType> commonTypes = intersection(
                ClientStateServiceImpl.LICENSE_TYPES_TO_CHECK_AT_STARTUP.keySet(), licenseTypes);
        for(LicenseType licenseType: commonTypes) {
            LicenseClass licenseClass = licenseKeyService.getLicenseClassFromType(licenseType);
            licenseKeyService.checkForLicenseChange(ApplicationData.getInstallationId(), licenseClass);
        }

        final LicenseType licenseType = licenseKeyService.getOverallLicenseType();

        return PRO_OR_DEV_LICENSE_TYPES.contains(licenseType);
    }

    /**
     * Used both for command-line access in isProOrDev and per test family in checkLicense.
     */
    private static final ImmutableList<LicenseType> PRO_OR_DEV_LICENSE_TYPES = ImmutableList.of(
            LicenseType.PROFESSIONAL,
            LicenseType.SITE,
            LicenseType.DEVELOPER,
            LicenseType.PROFESSIONAL_ALL,
            LicenseType.PROFESSIONAL_DATED,
            LicenseType.PROFESSIONAL_DATED_ALL
    );

    /**
     * Keeps the items of c1 that c2 contains, in c1's order and with c1's duplicates. For example,
     * c1 [A, B, C] and c2 [C, A] give [A, C].
     */
    private <T> ImmutableList<T> intersection(Collection<T> c1, Collection<T> c2) {
        final ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (T item : c1) {
            if (c2.contains(item)) {
                builder.add(item);
            }
        }
        return builder.build();
    }

    /**
     * Checks each test family's license type on its own. In a test run
     * (ChorosCommandLineApplication.isTestRun) the check is skipped. Otherwise the
     * RuntimeException reaches runOp, which adds its generic error line after the message logged
     * here.
     */
    private void checkLicense(ImmutableList<BenchmarkTestInfoItem> testInfoItems) {
        for (BenchmarkTestInfoItem testInfoItem : testInfoItems) {
            LicenseType licenseType = licenseKeyService.getLicenseTypeForTest(testInfoItem.getTestAndPresetType().getBenchmarkTestFamily());
            if(!PRO_OR_DEV_LICENSE_TYPES.contains(licenseType)) {
                if(!ChorosCommandLineApplication.isTestRun()) {
                    log.error("{} has license level {}. PRO or DEV is needed.",
                            testInfoItem.getTestAndPresetType().getBenchmarkTestFamily(), licenseType);
                    throw new RuntimeException("License does not allow running test.");
                }
            }
        }
    }

    private BenchmarkRunModel runModelFromFile(File inputPath) {
        return null;
    }

    private void publish() {
        // Publishes the file named by the input path argument; used by ONLY_PUBLISH.
        publish(new File(args.getInputPath()));
    }

    /**
     * Uploads the result package to the online service with the parameters the server's submit
     * uses and logs what the service answered.
     */
    void publish(final File resultFile) {
        log.info("publishing result {}", resultFile.getPath());
        // The package is opened only to read its application info; the submission below streams
        // the raw file separately.
        ApplicationInfo applicationInfo = openService.openZip(com.google.common.io.Files.asByteSource(resultFile), resultFile.getName())
                .getBenchmarkRunState().getApplicationInfo();
        // Prefers the benchmark run id and falls back to the result id. If neither exists, nothing
        // is sent.
        InfoItem resultUuid = applicationInfo.getInfoItem(InfoItemType.BENCHMARK_RUN_ID);
        if (resultUuid == null) {
            resultUuid = applicationInfo.getInfoItem(InfoItemType.RESULT_ID);
        }
        if (resultUuid == null) {
            log.error("result {} has no result id, not published", resultFile.getPath());
            return;
        }
        // Submits the result as not hidden and tagged with the JVM's default locale, for example
        // "en_US".
        List<UrlParameter> parameters = ImmutableList.of(new UrlParameter(UrlParameterType.RESULT_UUID, resultUuid.getValue()),
                new UrlParameter(UrlParameterType.HIDE, Boolean.toString(false)),
                new UrlParameter(UrlParameterType.LOCALE, Locale.getDefault().toString()));
        ResultValidationResult result;
        // try-with-resources closes the file stream after the synchronous submit. A read error
        // stops publishing and does not reach runOp.
        try (FileInputStream in = new FileInputStream(resultFile)) {
            result = onlineService.submitResultSynchronized(in, parameters);
        } catch (IOException e) {
            log.error("publishing failed: {}", e.getMessage(), e);
            return;
        }
        if (result.getOnlineResult().getStatus() != OnlineStatusType.OK) {
            log.error("publishing failed: {}", result.getOnlineResult().getMessage());
            return;
        }
        log.info("result published: {}", result.getLandingUrl());
        for (Map.Entry<String, TestValidationResult> test : result.getResultValidationResponse().getResults().entrySet()) {
            // The overall online result is copied into each test's validation result before that
            // test's validation status is logged.
            test.getValue().setOnlineResult(result.getOnlineResult());
            log.info("{} validation: {}", test.getKey(), test.getValue().getValidationStatus());
        }
    }

    /**
     * Runs the benchmark described by the definition file and returns one status/file pair per
     * run, or null when no definition file was given. storagePath only acts as a flag: when it is
     * non-null, the selected and physical drive are taken from ApplicationData's drive data, which
     * storeDriveLetter set up earlier.
     */
    private List<Pair<Status, File>> runBenchmark(String outputPath, String storagePath) throws ChorosCommandLineException {
        List<Pair<Status, File>> statuses = new ArrayList<>();
        ApplicationData.setCmdlineRun(true);

        if (args.getDefinitionFilePath() != null) {
            BenchmarkRunState runState = getRunState(storagePath!=null?ApplicationData.getDriveData().getSelectedDrive():null, storagePath!=null?ApplicationData.getDriveData().getPhysicalDrive():null);

            checkLicense(runState.getBenchmarkTestInfoItems());

            final BenchmarkRunUtil runUtil = applicationContext.getBean(BenchmarkRunUtil.class);
            runUtil.updateApplicationInfo(runState);


            // XeSS performance tests are run once for each selected quality value.
            if(runState.getSelectedTestAndPresetTypes().stream().anyMatch(tpt -> {
                return tpt.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT &&
                        tpt.getPreset() == Preset.PERFORMANCE;
            })) {
                ConcreteSetting xessQualitySetting = runState.getSettingByType(SettingType.XESS_QUALITY_SETTING);
                runState.removeSettingByType(SettingType.XESS_QUALITY_SETTING);
                for(String qualityValue: xessQualitySetting.getStringValue().split(",")) {
                    // Clearing the stored results and resetting the current workload index before
                    // each pass keeps one quality pass's results out of the next pass's package.
                    runState.setResults(ImmutableList.of());
                    runState.setBmRunExecutionState(runState.getBmRunExecutionState().resetCurrentWorkloadIndex());

                    for(Workload workload: runState.getAllWorkloads()) {
                        workload.setResults(ImmutableList.of());
                    }

                    // A value that is not a number throws NumberFormatException. That is an
                    // IllegalArgumentException, so runOp logs its message and ends the operation.
                    int quality = Integer.parseInt(qualityValue.trim());

                    for(Workload workload: runState.getAllWorkloads()) {
                        if(workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_ON_PERFORMANCE) {
                            workload.setSetting(new ConcreteSetting(SettingType.XESS_QUALITY_SETTING, Integer.valueOf(quality)));
                        }
                    }

                    String fileNameEnding = null;
                    // With an output path "r.zip", each quality gets "r_<folder value>.zip", where
                    // XessQuality.getFolderPathValueFromValue supplies the folder value. Without
                    // an output path, the same suffix is passed as the file name ending instead.
                    String resultPath = outputPath;
                    if (outputPath != null) {
                        int index = resultPath.lastIndexOf(".");
                        if (index > 0) {
                            resultPath = resultPath.substring(0, index) + "_" + XessQuality.getFolderPathValueFromValue(quality) + outputPath.substring(index);
                        } else {
                            resultPath = resultPath + "_" + XessQuality.getFolderPathValueFromValue(quality);
                        }
                    } else {
                        fileNameEnding = "_" + XessQuality.getFolderPathValueFromValue(quality);
                    }
                    // In a test run, SKIP_WORKLOAD is set as the run mode for BenchmarkRunUtil. It
                    // is set again before every run.
                    BenchmarkRunUtil.setBenchmarkRunMode(ChorosCommandLineApplication.isTestRun()?BenchmarkRunMode.SKIP_WORKLOAD:BenchmarkRunMode.NORMAL);
                    // The progress, finish and error callbacks are empty lambdas, so nothing is
                    // reported through them. Start and end of a run reach the log through
                    // onApplicationEvent.
                    statuses.add(runUtil.runBenchmark(runState, ImmutableMap.of(), args.isSystemInfoEnabled(), args.isSystemInfoMonitoringEnabled(), (progress, progressType) -> {
                    }, () -> {
                    }, errors -> {
                    }, resultPath, fileNameEnding));
                }
            } else {
                // Without XeSS performance splitting, a single run writes to the output path as
                // given, with no file name ending.
                BenchmarkRunUtil.setBenchmarkRunMode(ChorosCommandLineApplication.isTestRun()?BenchmarkRunMode.SKIP_WORKLOAD:BenchmarkRunMode.NORMAL);
                statuses.add(runUtil.runBenchmark(runState, ImmutableMap.of(), args.isSystemInfoEnabled(), args.isSystemInfoMonitoringEnabled(), (progress, progressType) -> {
                }, () -> {
                }, errors -> {
                }, outputPath, null));
            }
        } else {
            return null;
        }

        return statuses;
    }

    /**
     * Reads the definition XML file into a document. If XeSS interactive workloads are selected and the XeSS
     * quality setting has more than one value, XeSS workloads are added so that there is one per quality value.
     */
    protected Document readDefinitionFile(final String definitionFilePath) {
        // try-with-resources closes the file once the document has been parsed.
        try (FileInputStream fin = new FileInputStream(definitionFilePath)) {
            Document xmlDocument = XmlUtil.streamToDocument(fin);

            /* Check whether XeSS interactive workloads are selected. */
            boolean splitWorkloads = false;
            // These XPath expressions are evaluated from the document node, so they start at the
            // root element "benchmark".
            final NodeList workloadNodesList = XmlUtil.findNodesXpath(xmlDocument, "benchmark/application_info/selected_workloads/selected_workload");
            for (int i = 0; i < workloadNodesList.getLength(); ++i) {
                final Node workloadNode = workloadNodesList.item(i);
                final Node nameNode = workloadNode.getAttributes().getNamedItem("name");
                if (nameNode != null) {
                    final WorkloadType type = WorkloadType.findByName(nameNode.getTextContent());
                    if (type == WorkloadType.INTEL_XESS_FT_REFERENCE_INTERACTIVE
                            || type == WorkloadType.INTEL_XESS_FT_TAA_INTERACTIVE
                            || type == WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE)
                        splitWorkloads = true;
                }
            }


            /* Get the number of XeSS quality values. */
            int xessCount = 0;
            final NodeList settingNodeList = XmlUtil.findNodesXpath(xmlDocument, "benchmark/settings/setting");
            for (int i = 0; i < settingNodeList.getLength(); ++i) {
                final Node settingNode = settingNodeList.item(i);
                Node nameNode = XmlUtil.findSingleElementXpath(settingNode, "name");
                Node valueNode = XmlUtil.findSingleElementXpath(settingNode, "value");
                if (nameNode != null && valueNode != null) {
                    if (nameNode.getTextContent().equals("xess_quality_setting")) {
                        // Counts comma-separated entries, so "1,2,3" gives 3. If the setting
                        // appears more than once, the last one wins.
                        xessCount = valueNode.getTextContent().split(",").length;
                    }
                }
            }
            // Splitting needs both conditions: more than one quality value, and at least one of
            // the three interactive XeSS workloads selected.
            if (xessCount > 1 && splitWorkloads) {
                /* We got more than one entry so we need to create 'number of entries-1' more
                 * XeSS workloads. */
                Node xessNode = null;
                XmlUtil.findSingleElementXpath(xmlDocument, "benchmark/application_info");
                Node workloadsNode = XmlUtil.findSingleElementXpath(xmlDocument, "benchmark/application_info/selected_workloads");
                if (workloadsNode != null) {
                    final NodeList workloadsNodeList = XmlUtil.findNodesXpath(workloadsNode, "selected_workload");
                    for (int i = 0; i < workloadsNodeList.getLength(); ++i) {

                        final Node workloadNode = workloadsNodeList.item(i);
                        final Node nameAttribute = workloadNode.getAttributes().getNamedItem("name");
                        // If several nodes match, the last one is kept. Only its presence matters,
                        // since the copies are built new and not cloned from it.
                        if ((nameAttribute != null) && nameAttribute.getTextContent().equals("IntelXessFtXessIA")) {
                            xessNode = workloadNode;
                        }
                    }
                    /* If the node is found generate 'xessCount-1' XeSS nodes. */
                    if (xessNode != null) {
                        // Appends xessCount - 1 new nodes at the end of selected_workloads. Three
                        // quality values give two copies, three in total, and getRunState later
                        // gives each copy one value.
                        for (int j = 1; j < xessCount; ++j) {
                            Element element = workloadsNode.getOwnerDocument().createElement("selected_workload");
                            element.setAttribute("name", "IntelXessFtXessIA");
                            workloadsNode.appendChild(element);
                        }
                    }
                }
            }

            /* Print the selected workloads. */
            {
                Node workloadsNode = XmlUtil.findSingleElementXpath(xmlDocument, "benchmark/application_info/selected_workloads");
                if (workloadsNode != null) {
                    final NodeList workloadNodeList = XmlUtil.findNodesXpath(workloadsNode, "selected_workload");
                    for (int i = 0; i < workloadNodeList.getLength(); ++i) {
                        final Node workloadNode = workloadNodeList.item(i);
                        final Node nameAttribute = workloadNode.getAttributes().getNamedItem("name");
                        // Prints each selected workload name to standard output, not to the log,
                        // after any duplication.
                        System.out.println(nameAttribute.getTextContent());
                    }
                }
            }
            return xmlDocument;

        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged. Checked I/O and parse errors are logged
            // with the path and wrapped.
            throw e;
        } catch (Throwable e) {
            log.error("could not load benchmark from '{}'", definitionFilePath);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the run state from the definition file and applies the command line, GPU and display specific settings.
     */
    public BenchmarkRunState getRunState(final String selectedDrive, final String physicalDrive) throws ChorosCommandLineException {
        String definitionFilePath = args.getDefinitionFilePath();

        if (definitionFilePath == null) {
            return null;
        }

        try {
            Document xmlDocument = readDefinitionFile(definitionFilePath);

            // Quirks are applied to the DOM before deserialization, so the serializer sees the
            // adjusted XML.
            QuirksMode quirks = new QuirksModeImpl();
            quirks.handleQuirks(xmlDocument, ApplicationData.getProduct());

            JavaxDomResultXmlSerializerImpl serializer = new JavaxDomResultXmlSerializerImpl();
            BenchmarkRunState runState = serializer.deserializeDocumentInvalid(xmlDocument);

            // Hands out the comma-separated quality values in order to the interactive XeSS
            // workloads, which readDefinitionFile has already duplicated. "0,2,4" over three such
            // workloads gives them 0, 2 and 4.
            ConcreteSetting xessQualitySetting = runState.getSettingByType(SettingType.XESS_QUALITY_SETTING);
            if (xessQualitySetting != null) {
                String[] values = xessQualitySetting.getStringValue().split(",");
                int workloadIndex = 0;
                List<Workload> allWorkloads = runState.getAllWorkloads().stream().filter(wl -> (wl.getType() == WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE)).collect(Collectors.toList());
                for (Workload workload : allWorkloads) {
                    InnabyUtil.clear();

                    if (values.length > workloadIndex) {
                        int value = -1;
                        try {
                            // The index advances even when parsing fails. A non-numeric entry
                            // leaves its workload without its own setting, and the next workload
                            // still takes the next value.
                            value = Integer.parseInt(values[workloadIndex++]);
                        } catch (Exception e) {
                        }
                        if (value > -1) {
                            workload.setSetting(new ConcreteSetting(SettingType.XESS_QUALITY_SETTING, value));
                        }
                    }
                }
                // The global quality setting is removed only when at least one value was handed to
                // a workload. If no interactive XeSS workload exists, it stays as it was.
                if (workloadIndex > 0) {
                    runState.removeSettingByType(SettingType.XESS_QUALITY_SETTING);
                }
            }

            if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.WILD_LIFE)) {
                ConcreteSetting loopSetting = runState.getSettingByType(SettingType.LOOP);
                // With looping on, the test info is switched to the sustained variant. It keeps
                // the original test version and the preset of the last matching test, or
                // PERFORMANCE if none matches. The info list is cut down to this single item.
                if (loopSetting != null && loopSetting.getBooleanValue()) {
                    BenchmarkTestInfoItem item = runState.getBenchmarkTestInfoItems().get(0);
                    Preset preset = Preset.PERFORMANCE;
                    for (TestAndPresetType tpt : runState.getTests()) {
                        if (tpt.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE) {
                            preset = tpt.getPreset();
                        }
                    }

                    BenchmarkTestVersion version = new BenchmarkTestVersion(TestDb.findTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, preset), item.getBenchmarkTestVersion().getVersion());
                    item.setBenchmarkTestVersion(version);
                    runState.setBenchmarkTestInfoItems(ImmutableList.of(item));
                }
            }
            // Settings the deserializer could not map to a known type are dropped here, so later
            // code never sees them.
            runState.removeSettingByType(SettingType.UNKNOWN);

            ConcreteSetting displayIdSetting = runState.getSettingByType(SettingType.DISPLAY_ID);
            if (displayIdSetting != null) {
                String id = displayIdSetting.getStringValue().replace("\\u0026", "&");
                runState.removeSettingByType(SettingType.DISPLAY_ID);
                runState.setSetting(new ConcreteSetting(SettingType.DISPLAY_ID, id));
            }

            ConcreteSetting gpuSetting = runState.getSettingByType(SettingType.DXGI_ADAPTER_LUID);

            if (gpuSetting != null && gpuSetting.getStringValue().isEmpty()) {
                // force an invalid value to trigger the setting up of the default GPU
                runState.setSetting(new ConcreteSetting(SettingType.DXGI_ADAPTER_LUID, 0));
            }

            gpuSetting = runState.getSettingByType(SettingType.ADAPTER_LUID);

            if (gpuSetting != null && gpuSetting.getStringValue().isEmpty()) {
                // force an invalid value to trigger the setting up of the default GPU
                runState.setSetting(new ConcreteSetting(SettingType.ADAPTER_LUID, 0));
            }

            // The GPU count from the arguments always replaces any value in the definition file.
            runState.setSetting(new ConcreteSetting(SettingType.GPU_COUNT, this.args.getGpuCount()));

            runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, ApplicationData.getVersion().toString()));
            runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_NAME, ApplicationData.getProduct().getName()));

            // The three debug log settings are written only when the flag is on. Otherwise the
            // definition file's values stay.
            if( args.isDebugLogEnabled() ) {
                runState.setSetting(new ConcreteSetting(SettingType.ENABLE_DEBUG_LOG, args.isDebugLogEnabled()));
                runState.setSetting(new ConcreteSetting(SettingType.ENABLE_DEBUG_LOGGING, args.isDebugLogEnabled()));
                runState.setSetting(new ConcreteSetting(SettingType.IS_DEBUG_LOG_ENABLED, args.isDebugLogEnabled()));
            }

            // Audio settings are always written from the arguments, overriding the definition
            // file.
            runState.setSetting(new ConcreteSetting(SettingType.ENABLE_AUDIO, args.isAudioEnabled()));
            runState.setSetting(new ConcreteSetting(SettingType.IS_AUDIO_ENABLED, args.isAudioEnabled()));

            if( args.getScalingMode() != null ) {
                runState.setSetting(new ConcreteSetting(SettingType.SCALING_MODE, args.getScalingMode()));
            }

            if(args.getDirectxFeatureLevel() != null) {
                runState.setSetting(new ConcreteSetting(SettingType.DIRECTX_FEATURE_LEVEL, args.getDirectxFeatureLevel()));
            }

            // When width and height are both present, they are combined into RENDERING_RESOLUTION:
            // 2560 and 1440 give 2560x1440. The separate width and height settings are kept.
            if(runState.getSettingByType(SettingType.SCREEN_WIDTH) != null && runState.getSettingByType(SettingType.SCREEN_HEIGHT) != null) {
                ConcreteSetting hostileWidth = runState.getSettingByType(SettingType.SCREEN_WIDTH);
                ConcreteSetting hostileHeight = runState.getSettingByType(SettingType.SCREEN_HEIGHT);
                if(hostileWidth!=null && hostileHeight!=null) {
                    ConcreteSetting resolution = new ConcreteSetting(SettingType.RENDERING_RESOLUTION, hostileWidth.getIntValue(), hostileHeight.getIntValue());
                    runState.setSetting(resolution);
                }
            }

            // Only the first selected test is checked. The storage path and physical drive are set
            // only when it belongs to the storage test family.
            if(selectedDrive!=null) {
                Optional<TestAndPresetType> testAndPresetType = Optional.ofNullable(runState.getSelectedTestAndPresetTypes().asList().get(0));
                if(testAndPresetType.get().getBenchmarkTestFamily() == BenchmarkTestFamily.DM_STORAGE_TEST) {
                    runState.setSetting(new ConcreteSetting(SettingType.STORAGE_PATH, selectedDrive));
                    if(physicalDrive!=null) {
                        runState.setSetting(new ConcreteSetting(SettingType.PHYSICAL_DRIVE, physicalDrive));
                    }
                }
            }

            // 64-bit takes precedence. Otherwise ARM is checked, and anything else counts as
            // 32-bit.
            Version.Bitness architecture = ApplicationData.isRunning64Bit() ? Version.Bitness.BIT64 : (ApplicationData.isRunningArm() ? Version.Bitness.ARM : Version.Bitness.BIT32);
            // Polls once a second until the system info scan has finished, with no upper limit.
            // The DX info read below depends on that scan.
            while(systemInfoService.isSystemInfoScanInProgress()) {
                log.trace("awaiting initial System Info scan to complete");
                Thread.sleep(1000);
            }
            final DxInfo dxInfo = systemInfoService.getDxInfo();
            final DisplayDevice primaryDisplayDevice = dxInfo.getPrimaryDisplaydevice(dxInfo.getGpus());
            // Stays -1 when no GPU supports feature level 11_0, and is passed on as such to the
            // environment parameters.
            int dx12Mb = -1;
            /*
             * Use the GPU with the most memory among the feature level 11_0 devices.
             */
            Optional<GraphicsProcessingUnit> gpu = dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_11_0);
            boolean isHaswellDevice = false;
            if (gpu.isPresent()) {
                isHaswellDevice = dxInfo.isDeviceHaswell(gpu);
                dx12Mb = dxInfo.getUsableDx12Memory(gpu);
            }

            // Copies the workload sample count into SAMPLE_COUNT_PER_FRAME. A value that does not
            // parse falls back to 12.
            ConcreteSetting sampleCountSetting = runState.getSettingByType(SettingType.SAMPLE_COUNT_PER_FRAME_WORKLOAD);
            if (sampleCountSetting != null) {
                int sampleCount = 12;
                try {
                    sampleCount = Integer.parseInt(sampleCountSetting.getStringValue());
                } catch (Exception e) {
                    sampleCount = 12;
                }

                ConcreteSetting sampleCountWorkloadSetting = new ConcreteSetting(SettingType.SAMPLE_COUNT_PER_FRAME, sampleCount);
                runState.setSetting(sampleCountWorkloadSetting);
            }


            // Fills in the rest of the run state from the classpath test definitions. The filter w
            // -> true accepts every workload. The environment takes the processor count, DLC path,
            // DX12 memory, primary display size, Haswell flag and ARM flag from this machine, with
            // a fixed DEV license type and Product.DM.
            BenchmarkRunStateBuilder.complementBenchmarkRunState(runState, new ClasspathBenchmarkTestDefRepository(getClass()), w -> true,
                    architecture,
                    BenchmarkRunStateBuilder.createEnvironmentParameters(
                            Runtime.getRuntime().availableProcessors(),
                            ApplicationData.getChopsPath().getAbsolutePath(),
                            com.nornetec.arielle.license.model.LicenseType.DEV,
                            dx12Mb,
                            primaryDisplayDevice.getResolution().getWidth(),
                            primaryDisplayDevice.getResolution().getHeight(),
                            isHaswellDevice,
                            Product.DM,
                            ApplicationData.isRunningArm()
                    ),
                    ApplicationData.getVersion().getPlatform()
            );

            // An interactive XeSS test needs an existing, non-blank frame output folder. A missing
            // or blank setting stops the run with a logged error.
            if(runState.getTests().contains(TestDb.findTest(BenchmarkTestFamily.INTEL_XESS_FT, Preset.INTERACTIVE))) {
                String outputPath = "";
                ConcreteSetting xessLocationSetting = runState.getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_LOCATION);
                if (xessLocationSetting != null) {
                    outputPath = xessLocationSetting.getStringValue();
                }
                boolean folderOk = !outputPath.trim().isEmpty() && new File(outputPath).exists();
                if(!folderOk) {
                    log.error("Please give an existing folder in setting 'frame_output_sequence_location'");
                    throw new ChorosCommandLineException();
                }
            }

            // Check that selected GPU supports requested tests, and that correct setting is used.
            boolean useGpuSelector = useGpuSelector(runState);
            // GPU and display checks run only when a workload belongs to one of the groups that
            // useGpuSelector lists.
            if (useGpuSelector) {
                int vrsTier = getVrsTier(runState);
                boolean vulkanRequired = isVulkanRequired(runState);
                SettingType gpuSettingType = getGpuSettingType(runState);
                gpuSetting = runState.getSettingByType(gpuSettingType);

                ConcreteSetting displaySetting = runState.getSettingByType(SettingType.DISPLAY_ID);
                ConcreteSetting shadingRateSetting = runState.getSettingByType(SettingType.ADDITIONAL_SHADING_RATES_ENABLED);

                long gpuLuid = 0;
                String displayId = null;
                boolean shadingRatesEnabled = false;

                // A given non-zero LUID must match an adapter on this machine, and a given display
                // id must match a display. Otherwise the run stops with an error.
                if (gpuSetting != null && !gpuSetting.getStringValue().isEmpty() && gpuSetting.getLongValue() != 0) {
                    try {
                        gpuLuid = gpuSetting.getLongValue();
                    } catch (Exception e) {
                    }
                    Optional<DeviceInfoAdvanced> foundAdapter = systemInfoService.getAdapterInfoByLuid(gpuLuid);
                    if (!foundAdapter.isPresent()) {
                        log.error("GPU with luid {} not found", gpuSetting.getStringValue());
                        throw new ChorosCommandLineException();
                    }
                }

                if (displaySetting != null && !displaySetting.getStringValue().isEmpty()) {
                    displayId = displaySetting.getStringValue();
                    Optional<MonitorInfo> foundDisplay = systemInfoService.getDisplayInfoById(displayId);
                    if (!foundDisplay.isPresent()) {
                        log.error("Display with id {} not found", displayId);
                        throw new ChorosCommandLineException();
                    }
                }

                // Add default gpu, if none have been selected.
                if (gpuLuid == 0) {
                    // For VRS workloads (ADAPTER_LUID) a default adapter is chosen by VRS tier and
                    // Vulkan need, and stored as its adapter id string. For DXGI selection a LUID
                    // of 0 is stored.
                    if (gpuSettingType == SettingType.ADAPTER_LUID) {
                        DeviceInfoAdvanced defaultGpu = systemInfoService.getDefaultAdapter(vrsTier, vulkanRequired);
                        if (defaultGpu != null) {
                            gpuLuid = defaultGpu.getAdapterID().getId();
                            ConcreteSetting defaultGpuSetting = new ConcreteSetting(gpuSettingType, defaultGpu.getAdapterID().toString());
                            runState.setSetting(defaultGpuSetting);
                        }
                    } else if (gpuSettingType == SettingType.DXGI_ADAPTER_LUID) {
                        ConcreteSetting defaultGpuSetting = new ConcreteSetting(gpuSettingType, 0);
                        runState.setSetting(defaultGpuSetting);
                    }
                }

                // Add default display, if none have been selected.
                if (displayId == null) {
                    // Under ADAPTER_LUID, the default display is looked up for the chosen adapter,
                    // or with no adapter if none is found. Under DXGI_ADAPTER_LUID any display id
                    // is removed.
                    if (gpuSettingType == SettingType.ADAPTER_LUID) {
                        Optional<DeviceInfoAdvanced> defaultGpu = systemInfoService.getAdapterInfoByLuid(gpuLuid);
                        MonitorInfo defaultDisplay = systemInfoService.getDefaultDisplay(defaultGpu.isPresent() ? defaultGpu.get() : null, systemInfoService.getDisplayInfo());
                        if (defaultDisplay != null) {
                            displayId = defaultDisplay.getDeviceId();
                            ConcreteSetting defaultGpuSetting = new ConcreteSetting(SettingType.DISPLAY_ID, displayId);
                            runState.setSetting(defaultGpuSetting);
                        }
                    } else if (gpuSettingType == SettingType.DXGI_ADAPTER_LUID) {
                        runState.removeSettingByType(SettingType.DISPLAY_ID);
                    }
                }

                // Looked up again after the defaults above, so these reflect the adapter and
                // display actually chosen.
                Optional<DeviceInfoAdvanced> foundAdapter = systemInfoService.getAdapterInfoByLuid(gpuLuid);
                Optional<MonitorInfo> foundDisplay = systemInfoService.getDisplayInfoById(displayId);

                // If additional shading rates are requested but the adapter cannot do them, the
                // run stops. If the setting is absent and VRS workloads are present, it is set to
                // whatever the adapter supports.
                if (shadingRateSetting != null && !shadingRateSetting.getStringValue().isEmpty()) {
                    try {
                        shadingRatesEnabled = shadingRateSetting.getBooleanValue();
                    } catch (Exception e) {
                    }
                    if (shadingRatesEnabled && foundAdapter.isPresent() && !foundAdapter.get().getAdditionalShadingRatesSupported()) {
                        log.error("GPU does not support additional shading rates");
                        throw new ChorosCommandLineException();
                    }
                } else if (vrsTier > 0 && foundAdapter.isPresent()) {
                    ConcreteSetting defaultAdditionalShadingRatesSetting = new ConcreteSetting(SettingType.ADDITIONAL_SHADING_RATES_ENABLED, foundAdapter.get().getAdditionalShadingRatesSupported());
                    runState.setSetting(defaultAdditionalShadingRatesSetting);
                }

                // Recorded only when both the adapter and the display were found. The tile size is
                // recorded only for tier 2 VRS.
                if (foundAdapter.isPresent() && foundDisplay.isPresent()) {
                    ApplicationInfo applicationInfo = runState.getApplicationInfo();
                    if (applicationInfo == null) {
                        applicationInfo = new ApplicationInfo();
                        runState.setApplicationInfo(applicationInfo);
                    }
                    if (vrsTier == 2) {
                        applicationInfo.setInfo(new InfoItemImpl(InfoItemType.SHADING_RATE_IMAGE_TILE_SIZE, "" + foundAdapter.get().getShadingRateImageTileSize()));
                    }
                    applicationInfo.setInfo(new InfoItemImpl(InfoItemType.DISPLAY_CONNECTED_TO_GPU, "" + systemInfoService.isDisplayConnectedToGpu("" + gpuLuid, displayId)));
                }
                // Validate DLSS version
                if (isDlssRun(runState)) {
                    // A missing setting counts as an empty string, which isValidValue must reject
                    // for the run to stop here. The RuntimeException reaches runOp's generic
                    // handler.
                    ConcreteSetting dlssVersionSetting = runState.getSettingByType(SettingType.DLSS_VERSION);
                    String dlssVersion = dlssVersionSetting != null ? dlssVersionSetting.getStringValue() : "";
                    if (!DlssVersion.isValidValue(dlssVersion)) {
                        throw new RuntimeException("DLSS version not selected, valid values are " + DlssVersion.getValuesString());
                    }
                }
            }

            return runState;

        } catch (ChorosCommandLineException ccle) {
            throw (ccle);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            log.error("could not load benchmark from '{}'", definitionFilePath);
            throw new RuntimeException(e);
        }
    }

    /**
     * The last matching workload sets the tier, so [VRS2_INTERACTIVE, VRS_INTERACTIVE] gives 1.
     * Without VRS workloads the tier is 0.
     */
    private int getVrsTier(BenchmarkRunState runState) {
        int vrsTier = 0;
        final ImmutableList<WorkloadType> TIER1_WORKLOADS = ImmutableList.of(WorkloadType.VRS_INTERACTIVE, WorkloadType.VRS_OFF_PERFORMANCE, WorkloadType.VRS_ON_PERFORMANCE);
        final ImmutableList<WorkloadType> TIER2_WORKLOADS = ImmutableList.of(WorkloadType.VRS2_INTERACTIVE, WorkloadType.VRS2_OFF_PERFORMANCE, WorkloadType.VRS2_ON_PERFORMANCE);
        for( Workload workload: runState.getAllWorkloads()) {
            if(TIER1_WORKLOADS.contains(workload.getType())) {
                vrsTier = 1;
            }
            if(TIER2_WORKLOADS.contains(workload.getType())) {
                vrsTier = 2;
            }
        }
        return vrsTier;
    }

    /**
     * True when either of the two listed performance workload types is present; the result steers
     * default adapter selection.
     */
    private boolean isVulkanRequired(BenchmarkRunState runState) {
        boolean vulkanRequired = false;
        for( Workload workload: runState.getAllWorkloads()) {
            if(workload.getType() == WorkloadType.WILD_LIFE_GT1_PERFORMANCE || workload.getType() == WorkloadType.WILD_LIFE_GT1_UNLIMITED ) {
                vulkanRequired = true;
            }
        }
        return vulkanRequired;
    }

    /**
     * Any workload in WorkloadType.VRS_WORKLOADS switches GPU selection to ADAPTER_LUID; otherwise
     * DXGI_ADAPTER_LUID is used.
     */
    private SettingType getGpuSettingType(BenchmarkRunState runState) {
        SettingType gpuSettingType = SettingType.DXGI_ADAPTER_LUID;
        for( Workload workload: runState.getAllWorkloads()) {
            if(WorkloadType.VRS_WORKLOADS.contains(workload.getType())) {
                gpuSettingType = SettingType.ADAPTER_LUID;
            }
        }
        return gpuSettingType;
    }

    /**
     * True when any workload falls in one of the listed VRS tiers or workload groups. Only then
     * does getRunState check and default the GPU and display.
     */
    private boolean useGpuSelector(BenchmarkRunState runState) {
        boolean gpuSelectorSupported = false;
        final ImmutableList<WorkloadType> TIER1_WORKLOADS = ImmutableList.of(WorkloadType.VRS_INTERACTIVE, WorkloadType.VRS_OFF_PERFORMANCE, WorkloadType.VRS_ON_PERFORMANCE);
        final ImmutableList<WorkloadType> TIER2_WORKLOADS = ImmutableList.of(WorkloadType.VRS2_INTERACTIVE, WorkloadType.VRS2_OFF_PERFORMANCE, WorkloadType.VRS2_ON_PERFORMANCE);
        for( Workload workload: runState.getAllWorkloads()) {
            if(    TIER1_WORKLOADS.contains(workload.getType())
                || TIER2_WORKLOADS.contains(workload.getType())
                || WorkloadType.WILD_LIFE_WORKLOADS.contains(workload.getType())
                || WorkloadType.TIME_SPY_WORKLOADS.contains(workload.getType())
                || WorkloadType.NIGHT_RAID_WORKLOADS.contains(workload.getType())
                || WorkloadType.PORT_ROYAL_WORKLOADS.contains(workload.getType())
                || WorkloadType.NVIDIA_DLSS_WORKLOADS.contains(workload.getType())
             ) {
                gpuSelectorSupported = true;
            }
        }
        return gpuSelectorSupported;
    }

    private boolean isDlssRun(BenchmarkRunState runState) {
        boolean dlssRun = false;
        for( Workload workload: runState.getAllWorkloads()) {
            if( WorkloadType.NVIDIA_DLSS_WORKLOADS.contains(workload.getType())) {
                dlssRun = true;
                break;
            }
        }
        return dlssRun;
    }

    /**
     * Sets the LANGUAGE application setting, or adds a user-editable text setting for it, and
     * stores the settings. The loop body runs at most once because of the break. With an empty
     * settings list, nothing is added and the empty list is stored.
     */
    private void changeLanguage(final String language) {
        final SettingType languageKey = SettingType.LANGUAGE;
        ImmutableList<SettingTemplate> applicationSettings = clientStateService.getClientState().getApplicationSettings();
        for (SettingTemplate entry : applicationSettings) {

            final Optional<SettingTemplate> setting = applicationSettings.stream().filter(s -> s.getType() == languageKey).findFirst();
            if (setting.isPresent()) {
                log.info("settings file found, changing language to " + language);
                setting.get().getValueSet().trySetString(language);
            } else {
                log.info("no settings found, applying defaults and changing language to " + language);
                final ImmutableList.Builder<SettingTemplate> builder = ImmutableList.builder();
                builder.addAll(applicationSettings);
                final SettingTemplate defaultSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, languageKey, new TextValue(), null);
                defaultSetting.getValueSet().trySetString(language);
                builder.add(defaultSetting);
                applicationSettings = builder.build();
            }
            break;
        }
        clientStateService.storeApplicationSettings(applicationSettings);
    }

    @Async
    @Override
    public void onApplicationEvent(final BenchmarkRunEvent event) {
        switch (event.getEventType()) {
        case BENCHMARK_STARTED:
            log.info("Begin benchmark");
            break;
        case BENCHMARK_COMPLETED:
            log.info("End benchmark");
            break;
        default:
            break;
        }
    }

    /**
     * Overrides onSample with an empty body, so sampling does nothing in this subclass.
     */
    private static class SilentUpdateProgressModel extends UpdateProgressModel {
        public SilentUpdateProgressModel(final long expectedTotalBytes) {
            super(expectedTotalBytes);
        }

        @Override
        protected void onSample() {
        }
    }


    /**
     * Returning false keeps Spring from starting this bean on context refresh.
     */
    @Override
    public boolean isAutoStartup() {
        return false;
    }

    @Override
    public void stop(final Runnable callback) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public int getPhase() {
        return 0;
    }

    /**
     * Runs on the client's side, under the same lock that waitForChopsState waits on. It records
     * the updateable DLCs when discovery stops and logs progress only when the percentage changes.
     * It then stores the new state and calls notifyAll, so each transition wakes every waiting
     * thread to check the state again.
     */
    @Override
    public void onTransition(final ChopsTransition transition) {
        synchronized (chopsStateLock) {
            final ChopsState newState = transition.getNewState();
            if (transition.isStopDiscovery()) {
                dlcsBeingInstalled = newState.getDlcInstallStateMap().keySet().stream()
                    .filter((k) -> newState.getDlcInstallState(k).isUpdateable()).collect(Collectors.toList());
            }

            final int progress = transition.getProgress().getPercentage();
            if (lastProgress != progress) {
                if (transition.getOverallState().isDiscovering()) {
                    log.info("Validating DLCs {}% completed", transition.getProgress().getPercentage());
                } else {
                    // Outside discovery, only the DLCs recorded when discovery stopped are
                    // combined into the logged percentage. The change check above still uses the
                    // transition's own percentage.
                    final List<Progress> progresses =
                        newState.getDlcInstallStateMap().keySet().stream().filter(dlcsBeingInstalled::contains).map(newState::getDlcProgress)
                            .collect(Collectors.toList());
                    log.info("Installing DLCs {}% completed", new CombinedProgress(progresses).getPercentage());
                }
                lastProgress = progress;
            }

            latestChopsState = newState;
            chopsStateLock.notifyAll();
        }
    }

    /**
     * Uses its own SystemInfoServiceImpl rather than the injected service. It gives the fetched
     * drive data to ApplicationData and then sets the selected drive on that same object.
     */
    private static void storeDriveLetter(final String driveLetter) {
        final SystemInfoService systemInfoService = new SystemInfoServiceImpl();
        final DriveData driveData = systemInfoService.getDriveData();
        ApplicationData.setDriveData(driveData);
        driveData.setSelectedDrive(driveLetter);

    }

    /**
     * The params argument is not read. Missing or empty drive data logs one error; otherwise each
     * drive gets a block of detail lines followed by an empty line.
     */
    private void listStorageDevices(final String[] params) {
        final SystemInfoService systemInfoService = new SystemInfoServiceImpl();
        final DriveData driveData = systemInfoService.getDriveData();
        if (driveData == null || driveData.getDriveInfos().size() == 0) {
            log.error("No storage devices found");
        } else {
            for (final DriveInfo driveInfo : driveData.getDriveInfos()) {
                log.info(String.format("%s", driveInfo.getDriveLetter()));
                log.info("-----------------------------------------------");
                log.info(String.format("Model: %s", driveInfo.getModelName()));
                log.info(String.format("Serial number: %s", driveInfo.getSerialNumber()));
                log.info(String.format("File system: %s", driveInfo.getFileSystem()));
                log.info(String.format("External: %s", driveInfo.isExternalDrive() ? "Yes" : "No"));
                log.info(String.format("Partition number: %d", driveInfo.getPartitionNumber()));
                log.info(String.format("Drive size: %s", driveInfo.getSize()));
                log.info(String.format("Free space: %s", driveInfo.getFreeSpace()));
                log.info("");
            }
        }
    }

}
