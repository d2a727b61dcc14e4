/*
 * Exposes DLC management to the UI over websocket routes and relays the DLC client's state changes
 * back as broadcasts. A Spring init step picks the update environment, prepares a manifest for the
 * main program, builds the ChopsClient with this object as its first state listener, and registers
 * the routes. Route handlers either hand the work to the store services on store installations or
 * fire DLC and overall commands at the client. Each reported transition arrives in onTransition,
 * which restarts discovery after DLC work, announces software updates, and broadcasts product, DLC
 * and test-settings state. Discovery is gated by startUpdate, set in runDiscovery and cleared at
 * DISCOVERY_INSTALLED_CHECKED; update reporting is gated by checkingForUpdate, set in
 * checkForUpdates and cleared at the next idle transition.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.chops.ChopsClient;
import com.nornetec.chops.client.ChopsClientImpl;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.service.impl.ScanFilesFromFolder;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.util.ChopsServiceConfigFactory;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.choros.model.state.BenchmarkProblem;
import com.nornetec.choros.model.state.BenchmarkTestState;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.state.DlcState;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.state.UiBenchmarkProblem;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.BrandMigrationServiceImpl;
import com.nornetec.choros.service.ChopsStateService;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.service.SteamInstallListener;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.WegameInstallListener;
import com.nornetec.choros.steam.service.SteamService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.DlcUtil;
import com.nornetec.choros.util.LicenseUtil;
import com.nornetec.choros.wegame.service.WegameService;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the client listener and both store-install listeners, so one object receives progress
 * from every install path; on store installations stateUpdated and updateUrl carry the store
 * services' notifications to the UI.
 */
@Component
public class ChopsApi extends BaseApi implements ChopsStateListener, SteamInstallListener, WegameInstallListener {
    private static final Logger logger = LoggerFactory.getLogger(ChopsApi.class);

    /**
     * Assigned in init and null before it; the routes that use it are registered only after the
     * assignment.
     */
    private ChopsClient chopsClient;
    @Autowired
    private ChopsStateService chopsStateService;

    @Autowired
    private SystemInfoService systemInfoService;
    @Autowired
    private LicenseKeyService licenseKeyService;
    @Autowired
    private ProductStateService productStateService;


    @Autowired
    private SteamService steamService;

    @Autowired
    private WegameService wegameService;

    @Autowired
    private ClientStateService clientStateService;

    private final ExecutorService executors = Executors.newCachedThreadPool();
    /**
     * While true, runDiscovery does nothing; it is set once discovery has been requested and
     * cleared by onTransition at DISCOVERY_INSTALLED_CHECKED. It is volatile because runDiscovery
     * reads it outside any lock.
     */
    private volatile boolean startUpdate = false;
    /**
     * Last logged progress bucket in tens of percent (47% gives 4); it starts at 0, so a first
     * install's progress below 10% is not logged.
     */
    private int lastReportedProgress = 0;

    /**
     * The two DLCs checked for software updates on each idle transition: the main program and
     * systeminfo.
     */
    private ImmutableList<ChopsDlcToProductBindingKey> externalSoftwareBindingKeys;
    /**
     * install treats this name as a repair, upgrade treats it as a self-update, and the state
     * mapping receives it as the main program's name.
     */
    private ChopsDlcToProductBindingKey mainProgramBindingKey;

    /**
     * Set by checkForUpdates and cleared by the next idle transition; only while it is set does an
     * idle transition that finds no update broadcast NO_SOFTWARE_UPDATES_AVAILABLE. It is read and
     * written inside synchronized(this).
     */
    private boolean checkingForUpdate;
    /**
     * DLC name and version pairs (SpecialMode NONE) whose test settings have been broadcast;
     * entries are never removed, so each pair is sent at most once for the life of this object.
     */
    private List<ChopsDlcKey> versionSettingsSent = new ArrayList<>();

    /**
     * Names of DLCs seen in an update-required state; while a name is here, an installed state
     * sends no settings, and the name is removed once the DLC is seen installing or updating.
     */
    private Set<String> dlcsNotAllowedToChangeState = new HashSet<>();

    public boolean isChopsDiscoveryDone() {
        return chopsDiscoveryDone;
    }

    /**
     * Set only in onTransition, when the overall state reaches DISCOVERY_INSTALLED_CHECKED, and
     * never reset; volatile so isChopsDiscoveryDone sees the write from other threads.
     */
    private volatile boolean chopsDiscoveryDone = false;
    
    /**
     * Runs once after injection, and its order matters: the license service must be injected
     * before the environment is chosen, the config must be completed before ChopsClientImpl is
     * built from it, and the routes and store listeners come last so no handler runs while
     * chopsClient is still null.
     */
    @PostConstruct
    public void init() {
        Version appVersion = ApplicationData.getVersion();
        String mainProgramDlcName = getMainProgramDlcName(appVersion);
        mainProgramBindingKey = new ChopsDlcToProductBindingKey(mainProgramDlcName);
        ChopsDlcToProductBindingKey systemInfoBindingKey = new ChopsDlcToProductBindingKey("systeminfo");

        externalSoftwareBindingKeys = ImmutableList.of(mainProgramBindingKey, systemInfoBindingKey);

        // Pairs the main program name with the app version without its flavor.
        ChopsDlcKey mainProgramKey = getMainProgramDlcKey(mainProgramDlcName, appVersion);

        // Store installations get NO_NET. DEV needs both the dev flag and an overall DEVELOPER
        // license, so the dev flag with any other license falls back to LIVE.
        ChopsEnvironment environment;
        if (ApplicationData.isSteamInstallation() || ApplicationData.isWeGameInstallation()) {
            environment = ChopsEnvironment.NO_NET;
        } else if (ApplicationData.useDevChops() && licenseKeyService.getOverallLicenseType().equals(LicenseType.DEVELOPER)) {
            environment = ChopsEnvironment.DEV;
        } else {
            environment = ChopsEnvironment.LIVE;
        }
        log.trace("Chops environment: {}", environment);

        ChopsClientConfig clientConfig = new ChopsClientConfig()
                .setProductVersionKey(new ProductVersionKey(ApplicationData.getProduct(), new Version(new int[]{appVersion.getMajor(), appVersion.getMinor()})))
                .addStateListenerFirst(this)
                .setInstallDir(ApplicationData.getChopsPath())
                .setEnv(environment)
                .setSideloadDir(ApplicationData.getChopsSideloadPath());
        // Store installations skip manifest preparation, so their config never gets a separate
        // source for the main program.
        if (!ApplicationData.isSteamInstallation() && !ApplicationData.isWeGameInstallation()) {
            checkMainProgramManifest(mainProgramKey, clientConfig);
        }

        chopsClient = new ChopsClientImpl(clientConfig);

        // Each route binds a handler with the socket, request and PathParamMap signature; the
        // {dlcName:text} segment arrives as the "dlcName" entry the handlers cast to String.
        addApi(this::clientState, "/");
        addApi(this::discovery, "/discovery");
        addApi(this::checkForUpdates, "/checkUpdates");
        addApi(this::install, "/install/{dlcName:text}");
        addApi(this::repair, "/repair/{dlcName:text}");
        addApi(this::update, "/update/{dlcName:text}");
        addApi(this::upgrade, "/upgrade/{dlcName:text}");
        addApi(this::uninstall, "/uninstall/{dlcName:text}");

        // Lets the store services call stateUpdated and updateUrl on this object.
        steamService.setSteamStateListener(this);
        wegameService.setWegameStateListener(this);

    }

    /**
     * Drops the version flavor, so builds that differ only in flavor map to the same DLC key.
     */
    public static ChopsDlcKey getMainProgramDlcKey(String mainProgramDlcName, Version appVersion) {
        return new ChopsDlcKey(mainProgramDlcName, appVersion.getWithoutFlavor());
    }

    /**
     * Builds "<product short name>-<platform short name>-<arch>", where arch is x64 for BIT64, arm
     * for ARM and x32 for any other bitness; short names S and P on a 64-bit build give "S-P-x64".
     */
    public static String getMainProgramDlcName(Version appVersion) {
        String x = String.format(Locale.ROOT, "%s-%s-%s",
                ApplicationData.getProduct().getShortName(),
                Version.Platform.currentPlatform().getShortName(),
                appVersion.getBitness() == Version.Bitness.BIT64 ? "x64" : (appVersion.getBitness() == Version.Bitness.ARM? "arm" : "x32"));
        return x;
    }

    /**
     * Makes sure a local manifest exists for the installed main program, then sets the install
     * folder as that DLC's separate content source in the config. When the product executable
     * isn't found next to the runtime, it only logs the dev-edition message and leaves the config
     * unchanged.
     */
    public static void checkMainProgramManifest(ChopsDlcKey mainProgramKey, ChopsClientConfig clientConfig) {
        URL classloaderRoot = getApplicationInstallDirectory();
        if (classloaderRoot != null) {
            try {
                // Converts the URL back to a File through its URI; a URISyntaxException skips both
                // the manifest step and the separate source.
                File programFilesRoot = Paths.get(classloaderRoot.toURI()).toFile();
                FileSystemUpdateStateService fileSystemUpdateStateService = new FileSystemUpdateStateService(
                        ApplicationData.getChopsPath(),
                        ApplicationData.getChopsSideloadPath(),
                        new JsonService(ChopsServiceConfigFactory.getChopsServiceConfig(clientConfig.getEnv())),
                        new ChunkHashServiceImpl());
                // An existing installed manifest is reused and the folder is not rescanned; only a
                // missing one triggers the scan.
                if (fileSystemUpdateStateService.getInstalledManifest(mainProgramKey.getName(), false, null) == null) {
                    log.trace("Generating manifest for main application, please wait...");
                    try {
                        ChopsDlcManifest<FileSystemChunk> template = new ChopsDlcManifest<>(mainProgramKey);
                        ScanFilesFromFolder scanner = new ScanFilesFromFolder(new ChunkHashServiceImpl(), template, programFilesRoot);
                        // The scan fills a manifest keyed by mainProgramKey from the files under
                        // programFilesRoot; it is passed through convertToDisembodiedChunks before
                        // being stored.
                        ChopsDlcManifest<FileSystemChunk> localApplicationManifest = scanner.doScan(true, ApplicationData.getChopsPath());
                        fileSystemUpdateStateService.storeLocalDlcManifests(ManifestUtil.convertToDisembodiedChunks(localApplicationManifest));
                    } catch (Exception e) {
                        log.warn("failed to calculate main program content checksum", e);
                    }
                }
                clientConfig.setSeparateSourceForDlc(mainProgramKey.getName(), programFilesRoot);
            } catch (URISyntaxException e) {
                log.error("malformed URI {}, unable to auto update application", classloaderRoot);
            }
        } else {
            log.trace("running dev edition");
        }
    }

    /**
     * Runs the same manifest generation as checkMainProgramManifest on its own: it always uses the
     * 64-bit version and the LIVE environment, touches no client config, and silently does nothing
     * when the install directory isn't found.
     */
    public static void generateMainProgramManifest() {
        Version appVersion = ApplicationData.getVersion(Version.Bitness.BIT64);
        String mainProgramDlcName = getMainProgramDlcName(appVersion);
        ChopsDlcKey mainProgramKey = getMainProgramDlcKey(mainProgramDlcName, appVersion);
        URL classloaderRoot = getApplicationInstallDirectory();
        if (classloaderRoot != null) {
            try {
                File programFilesRoot = Paths.get(classloaderRoot.toURI()).toFile();
                FileSystemUpdateStateService fileSystemUpdateStateService = new FileSystemUpdateStateService(
                        ApplicationData.getChopsPath(),
                        ApplicationData.getChopsSideloadPath(),
                        new JsonService(ChopsServiceConfigFactory.getChopsServiceConfig(ChopsEnvironment.LIVE)),
                        new ChunkHashServiceImpl());
                if (fileSystemUpdateStateService.getInstalledManifest(mainProgramKey.getName(), false, null) == null) {
                    try {
                        ChopsDlcManifest<FileSystemChunk> template = new ChopsDlcManifest<>(mainProgramKey);
                        ScanFilesFromFolder scanner = new ScanFilesFromFolder(new ChunkHashServiceImpl(), template, programFilesRoot);
                        ChopsDlcManifest<FileSystemChunk> localApplicationManifest = scanner.doScan(true, ApplicationData.getChopsPath());
                        fileSystemUpdateStateService.storeLocalDlcManifests(ManifestUtil.convertToDisembodiedChunks(localApplicationManifest));
                    } catch (Exception e) {
                        log.warn("failed to calculate main program content checksum", e);
                    }
                }
            } catch (URISyntaxException e) {
                log.error("malformed URI {}, unable to auto update application", classloaderRoot);
            }
        }

    }

    /**
     * Takes the install root as the parent of java.home, which means the runtime sits one folder
     * below the install; java.home /opt/app/jre gives /opt/app.
     */
    public static Path getApplicationInstallDirectoryPath() {
        String javaHome = System.getProperty("java.home");
        return Paths.get(javaHome).getParent();
    }

    /**
     * Returns the install root as a file URL only when the product executable is present there,
     * otherwise null; callers treat null as a dev run. For /opt/app with the executable at
     * /opt/app/<exe>, the parent of that file is /opt/app again.
     */
    private static URL getApplicationInstallDirectory() {
        try {
            Path p = getApplicationInstallDirectoryPath().resolve(ApplicationData.getProduct().getExeName());
            if(!Files.exists(p)) {
                // product executable not found next to the runtime
                return null;
            }
            Path parent = p.getParent();
            if(parent == null) {
                return null;
            }

            return parent.toUri().toURL();
        } catch (MalformedURLException e) {
            // A malformed URL is printed and reported as null, the same as a missing executable.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as install except that license types from BASIC upward are accepted, whereas the
     * /install route requires at least ADVANCED.
     */
    public void update(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        install(socket, request, pathParams, LicenseUtil.getLicenseTypesAtLeastThisPowerful(LicenseType.BASIC));
    }

    public void install(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        install(socket, request, pathParams, LicenseUtil.getLicenseTypesAtLeastThisPowerful(LicenseType.ADVANCED));
    }

    /**
     * On store installations the whole request goes to the store service, with no license check.
     * Otherwise the main program is always repaired, and any other DLC needs both the per-DLC
     * benchmark check and an overall license type in allowedTypes; failing either broadcasts
     * INSTALL_FAILED_PERMISSIONS_NOT_MET.
     */
    public void install(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams, ImmutableList<LicenseType> allowedTypes) {
        String dlcName = (String) pathParams.get("dlcName");
        // Both flags are fixed at true, so the branch below depends only on massUpdate.
        boolean installLinkedDlc = true;
        boolean updateLinkedDlc = true;
        boolean massUpdate = false;
        // massUpdate is an optional request parameter cast to boolean; when it is absent the value
        // is false.
        if(request.getParameters().containsKey("massUpdate")) {
            massUpdate = (boolean) request.getParameters().get("massUpdate");
        }

        if (ApplicationData.isSteamInstallation()) {
            steamService.installDlc(dlcName, this, socket, request.getMessageId());
        } else if (ApplicationData.isWeGameInstallation()) {
            wegameService.installDlc(dlcName, this, socket, request.getMessageId());
        } else {
            boolean isMainProgram = mainProgramBindingKey.getName().equals(dlcName);
            //Check that the license allows installing the DLC
            boolean licenseAllows = doesLicenseAllow(dlcName);
            //Check that the license type is correct
            LicenseType licenseType = licenseKeyService.getOverallLicenseType();
            boolean installAllowedKey = allowedTypes.contains(licenseType);

            // The main program is never sent INSTALL; REPAIR is fired for it whatever the license.
            if (isMainProgram) {
                chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.REPAIR);
            } else if (licenseAllows && installAllowedKey) {
                // The non-mass path fires INSTALL only where needed, for the DLC and then for each
                // linked DLC from DlcUtil; the linked DLCs are not checked against the license.
                if (!massUpdate && (installLinkedDlc || updateLinkedDlc)) {
                    // A DLC with no entry in the install-state map counts as needing install and
                    // one in UPDATE_REQUIRED as needing update, so both get INSTALL; one in
                    // INSTALLED gets no command.
                    if (installNeeded(ImmutableList.of(dlcName)) || updateNeeded(ImmutableList.of(dlcName))) {
                        chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.INSTALL);
                    }
                    //Try to install linked dlcs
                    for (String linkedDlcName : getLinkedDlcName(dlcName)) {
                        if (installNeeded(ImmutableList.of(linkedDlcName)) || updateNeeded(ImmutableList.of(linkedDlcName))) {
                            chopsClient.fireCommand(new ChopsDlcToProductBindingKey(linkedDlcName), DlcCommand.INSTALL);
                        }
                    }
                } else {
                    // A mass update fires INSTALL unconditionally and skips the linked DLCs.
                    chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.INSTALL);
                }
            } else {
                broadcastError("INSTALL_FAILED_PERMISSIONS_NOT_MET");
            }
        }
    }

    /**
     * Only two names do anything: the main program's name starts the self-updater and systeminfo
     * runs its installer; any other name is ignored without a reply.
     */
    public void upgrade(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        String dlcName = (String) pathParams.get("dlcName");
        if(mainProgramBindingKey.getName().equals(dlcName)) {
            updateMainProgram();
        }
        if("systeminfo".equals(dlcName)) {
            startSystemInfoInstall();
        }
    }

    private List<String> getLinkedDlcName(String dlcName) {
        return DlcUtil.getLinkedDlcs(dlcName);
    }

    /**
     * Returns true when at least one linked DLC has an install-state entry in any state other than
     * INSTALL_AVAILABLE; linked names missing from the map don't count.
     */
    private boolean linkedUninstallNeeded(String parentDlcName) {
        int childInstallCount = 0;
        for (String linkedDlcName : getLinkedDlcName(parentDlcName)) {
            ImmutableList<InstallState> NOT_INSTALLED_STATES = ImmutableList.of(InstallState.INSTALL_AVAILABLE);
            ChopsState chopsState = chopsClient.getState();
            Optional<Map.Entry<ChopsDlcToProductBindingKey, InstallState>> linkedEntry = chopsState.getDlcInstallStateMap().entrySet().stream().filter(entry -> entry.getKey().getName().equals(linkedDlcName)).findFirst();
            if (linkedEntry.isPresent() && !NOT_INSTALLED_STATES.contains(linkedEntry.get().getValue())) {
                childInstallCount++;
            }
        }
        return childInstallCount > 0;
    }

    private boolean linkedDlcUpdateNeeded(String childDlcName) {
        return updateNeeded(getLinkedDlcName(childDlcName));
    }

    /**
     * Each name with an entry overwrites the flag, so the last listed name that has an entry
     * decides: the result is true only if that entry is UPDATE_REQUIRED (UPDATE_REQUIRED_CHAINED
     * doesn't count). An empty list, or names all missing from the map, gives false. With
     * ["a","b"], a UPDATE_REQUIRED and b INSTALLED, the result is false.
     */
    private boolean updateNeeded(List<String> dlcNames) {
        boolean updated = true;
        for (String dlcName : dlcNames) {
            ImmutableList<InstallState> UPDATE_AVAILABLE_STATES = ImmutableList.of(InstallState.UPDATE_REQUIRED);
            // Takes a fresh snapshot of the client state for each name.
            ChopsState chopsState = chopsClient.getState();
            Optional<Map.Entry<ChopsDlcToProductBindingKey, InstallState>> parentEntry = chopsState
                    .getDlcInstallStateMap()
                    .entrySet()
                    .stream()
                    .filter(entry -> entry.getKey().getName().equals(dlcName))
                    .findFirst();
            if (parentEntry.isPresent()) {
                updated = !UPDATE_AVAILABLE_STATES.contains(parentEntry.get().getValue());
            }
        }
        return !updated;
    }

    private boolean linkedDlcInstallNeeded(String childDlcName) {
        return installNeeded(getLinkedDlcName(childDlcName));
    }

    /**
     * Works like updateNeeded with the opposite default: it is true for an empty list, for names
     * missing from the map, or when the last name found is INSTALL_AVAILABLE, and false when the
     * last name found is in any other state.
     */
    private boolean installNeeded(List<String> dlcNames) {
        boolean installed = false;
        for (String dlcName : dlcNames) {
            ImmutableList<InstallState> NOT_INSTALLED_STATES = ImmutableList.of(InstallState.INSTALL_AVAILABLE);
            ChopsState chopsState = chopsClient.getState();
            Optional<Map.Entry<ChopsDlcToProductBindingKey, InstallState>> dlcEntry = chopsState.getDlcInstallStateMap().entrySet().stream().filter(entry -> entry.getKey().getName().equals(dlcName)).findFirst();
            if (dlcEntry.isPresent()) {
                installed = !NOT_INSTALLED_STATES.contains(dlcEntry.get().getValue());
            }
        }
        return !installed;
    }

    /**
     * Allows the install when the DLC has no benchmarks, or when at least one of its benchmarks
     * lacks the ADVANCED_LICENSE_REQUIRED problem. Two benchmarks, one flagged and one not, allow
     * it; both flagged deny it.
     */
    private boolean doesLicenseAllow(String dlcName) {
        ProductState productState = productStateService.getProductState(chopsClient.getState());
        ImmutableList<BenchmarkTestState> benchmarksForDlc = productState.findAllBenchmarksForDlc(dlcName);
        boolean licenseAllows = benchmarksForDlc.isEmpty();
        for (BenchmarkTestState benchmark : benchmarksForDlc) {
            boolean installationProblem = benchmark.getProblems().contains(new UiBenchmarkProblem(BenchmarkProblem.ADVANCED_LICENSE_REQUIRED));
            licenseAllows =  licenseAllows || !installationProblem;
        }
        return licenseAllows;
    }

    /**
     * Unlike install, this checks only the per-DLC benchmark license and not the overall license
     * type; store installations send the repair through the store's installDlc.
     */
    public void repair(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        String dlcName = (String) pathParams.get("dlcName");
        if (ApplicationData.isSteamInstallation()) {
            steamService.installDlc(dlcName, this, socket, request.getMessageId());
        } else if (ApplicationData.isWeGameInstallation()) {
            wegameService.installDlc(dlcName, this, socket, request.getMessageId());
        } else {
            boolean licenseAllows = doesLicenseAllow(dlcName);
            if (!licenseAllows) {
                broadcastError("INSTALL_FAILED_PERMISSIONS_NOT_MET");
            } else {
                chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.REPAIR);
            }
        }
    }

    @Override
    public void stateUpdated() {
        // This broadcasts WeGame's state on WeGame installations, and Steam's state otherwise.
        if (ApplicationData.isWeGameInstallation()) {
            broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, wegameService.getState());
        } else {
            broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, steamService.getState());
        }
    }

    /**
     * Store services call this to make the UI open a view at the given URL.
     */
    @Override
    public void updateUrl(String url) {
        broadcastJsonResult(0L, ChorosMessageType.OPEN_VIEW, url);
    }

    /**
     * Needs no license; after the DLC itself, each name from getLinkedDlcsForUninstall also gets
     * UNINSTALL, without any check of its state.
     */
    public void uninstall(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        String dlcName = (String) pathParams.get("dlcName");
        if (ApplicationData.isSteamInstallation()) {
            steamService.uninstallDlc(dlcName, this, socket, request.getMessageId());
        } else if (ApplicationData.isWeGameInstallation()) {
            wegameService.uninstallDlc(dlcName, this, socket, request.getMessageId());
        } else {
            chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.UNINSTALL);
            //Uninstall any linked Dlcs
            for (String linkedDlcName : DlcUtil.getLinkedDlcsForUninstall(dlcName)) {
                chopsClient.fireCommand(new ChopsDlcToProductBindingKey(linkedDlcName), DlcCommand.UNINSTALL);
            }
        }
    }

    /**
     * Requesting the root route also triggers discovery, subject to runDiscovery's guard, before
     * answering; the reply goes only to the requesting socket under its message id, not to every
     * client.
     */
    public void clientState(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        runDiscovery();

        if (ApplicationData.isSteamInstallation()) {
            jsonResult(socket, request.getMessageId(), ChorosMessageType.CHOPS_STATE, steamService.getState());
        } else if (ApplicationData.isWeGameInstallation()) {
            jsonResult(socket, request.getMessageId(), ChorosMessageType.CHOPS_STATE, wegameService.getState());
        } else {
            jsonResult(socket, request.getMessageId(), ChorosMessageType.CHOPS_STATE, chopsStateService.getChopsState(chopsClient.getState(), mainProgramBindingKey.getName()));
        }
    }

    /**
     * startUpdate is read without the lock, then the client's discovering flag is checked under
     * the lock, so START_DISCOVERY isn't fired while the client already reports discovery.
     * startUpdate becomes true even when discovery was already running, so later calls do nothing
     * until onTransition clears it at DISCOVERY_INSTALLED_CHECKED.
     */
    public void runDiscovery() {
        if (!startUpdate) {
            synchronized (this) {
                if (!chopsClient.getState().isDiscovering()) {
                    logger.trace("starting chops discovery");
                    chopsClient.fireCommand(OverallCommand.START_DISCOVERY);
                } else {
                    logger.info("skipping double discovery");
                }
            }
            startUpdate = true;
        }
    }

    /**
     * The flag is set before discovery is requested, so the idle transition that ends it can
     * report that there are no updates; if discovery does not start here, the flag stays set until
     * the next idle transition.
     */
    public void checkForUpdates(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        synchronized (this) {
            checkingForUpdate = true;
        }
        discovery(socket, request, pathParams);
    }


    /**
     * Runs the brand migration first whenever the old path is in use. Discovery is requested only
     * while the overall state is idle, and runDiscovery's own guard applies on top of that.
     */
    public void discovery(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        if(ApplicationData.hasOldChopsPathInUse()) {
            BrandMigrationServiceImpl brandMigrationService = new BrandMigrationServiceImpl();
            brandMigrationService.migrateDlc();
        }
        // do not redo discovery on clients still doing discovery
        if(chopsClient.getState().getOverallState().isIdle()) {
            runDiscovery();
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Called by the client for each transition; it may fire commands back at the client and
     * broadcasts the results to every UI connection.
     */
    @Override
    public void onTransition(ChopsTransition transition) {
        ChopsState newState = transition.getNewState();

        if (transition.didOverallStateChange()) {

            // Restarting discovery after DLC work refreshes the install states; returning here
            // means nothing is broadcast for this transition, and the transitions of the new
            // discovery carry the updates.
            if (transition.isFromTo(OverallState.WORKING_ON_DLCS, OverallState.IDLE_DISCOVERY_DONE)) {
                // dlc work finished, run discovery again
                chopsClient.fireCommand(OverallCommand.START_DISCOVERY);
                return;
            }

            log.trace("dlc management state is {}", newState.getOverallState());

            if (transition.getOverallState() == OverallState.IDLE_DISCOVERY_DONE) {
                log.trace("dlc discover completed");
                ImmutableMap<ChopsDlcToProductBindingKey, InstallState> installStateMap = transition.getDlcInstallStateMap();
                installStateMap.entrySet().stream().forEach(e -> {
                    ChopsDlcToProductBindingKey dlc = e.getKey();
                    String dlcName = dlc.getName();

                    Version currentVersion = newState.getCurrentDlcVersion(dlc);
                    Version newVersion = transition.getNewState().getDlcVersion(dlc);
                    
                    if(currentVersion == null){
                        currentVersion = new Version(0, 0, 0, 0);
                    }
                    if(newVersion == null){
                        newVersion = new Version(0, 0, 0, 0);
                    }

                    log.trace(".....{} ({} -> {})", dlcName, (currentVersion.isValid()? currentVersion.getVersionString() : "n/a"), (newVersion.isValid()? newVersion.getVersionString() : "n/a"));
                });
            }
        }

        if (transition.getOverallState().isIdle()) {
            // The one-element array lets the lambda write the result. Putting checkVersion before
            // the || keeps it from being skipped once an update is found, so each DLC's
            // SOFTWARE_UPDATE_AVAILABLE is still broadcast.
            boolean[] updates = {false};
            externalSoftwareBindingKeys.stream().forEach((bindingKey) ->
                    updates[0] = checkVersion(newState, bindingKey) || updates[0]);
            // Shares the lock with checkForUpdates, so a check requested during this block is
            // either answered now or left for the next idle transition.
            synchronized (this) {
                if (!updates[0] && checkingForUpdate) {
                    broadcastJsonResult(ChorosMessageType.NO_SOFTWARE_UPDATES_AVAILABLE);
                }
                checkingForUpdate = false;
            }
        }

        // Integer division makes tens-of-percent buckets: 47% gives 4 and 52% gives 5, so progress
        // is logged at most once per ten points while working on DLCs.
        int tensOfPercentagePoints = newState.getProgress().getPercentage() / 10;
        if (transition.isNowWorkingOnDlcs() && tensOfPercentagePoints != lastReportedProgress) {
            lastReportedProgress = tensOfPercentagePoints;
            log.trace("dlc install progress {}%", newState.getProgress().getPercentage());
        }

        // Store installations broadcast only the store state; the product state, DLC state and
        // settings below apply to direct installs.
        if (ApplicationData.isSteamInstallation()) {
            broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, steamService.getState());
        } else if (ApplicationData.isWeGameInstallation()) {
            broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, wegameService.getState());
        } else {
            // Product state is rebuilt only at DISCOVERY_SUCCESS or when idle, while the DLC state
            // below goes out on every transition.
            if (newState.getOverallState() == OverallState.DISCOVERY_SUCCESS || transition.getNewState().isIdle()) {
                ProductState productState = productStateService.getProductState(newState);
                broadcastJsonResult(0L, ChorosMessageType.PRODUCT_STATE, productState);
            }

            com.nornetec.choros.model.state.ChopsState chopsState = chopsStateService.getChopsState(newState, mainProgramBindingKey.getName());
            broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, chopsState);

            // Reaching DISCOVERY_INSTALLED_CHECKED marks discovery done and lets runDiscovery
            // start it again.
            if (newState.getOverallState() == OverallState.DISCOVERY_INSTALLED_CHECKED) {
                chopsDiscoveryDone = true;

                //If updates happen, allow manually running discovery again
                startUpdate = false;
            }

            // send test settings once per dlc version
            for(DlcState dlcState : chopsState.getDlcs()) {
                Version version = null;
                // Once the DLC is seen installing or updating, its block is lifted, so the
                // installed state that follows can send settings for the new version.
                if (dlcState.getState() == InstallState.INSTALLING
                ||  dlcState.getState() == InstallState.INSTALLING_CHAINED
                ||  dlcState.getState() == InstallState.UPDATING) {
                    dlcsNotAllowedToChangeState.remove(dlcState.getName());
                }

                if( (dlcState.getState() == InstallState.INSTALLED
                ||   dlcState.getState() == InstallState.FIXED_INSTALL
                ||   dlcState.getState() == InstallState.INSTALLED_CHAINED) ) {
                    if(dlcsNotAllowedToChangeState.contains(dlcState.getName())) {
                        version = null;
                    } else {
                        version = dlcState.getVersion();
                    }
                } else if (dlcState.getState() == InstallState.UPDATE_REQUIRED
                        || dlcState.getState() == InstallState.UPDATE_REQUIRED_CHAINED) {
                    dlcsNotAllowedToChangeState.add(dlcState.getName());
                    version = newState.getCurrentDlcVersion(new ChopsDlcToProductBindingKey(dlcState.getName()));
                }

                if(version != null && version.isGreaterThan(new Version(0, 0, 0, 0)) && !versionSettingsSent.contains(new ChopsDlcKey(dlcState.getName(), version, ChopsManifestKey.SpecialMode.NONE))) {
                    for(String testName : getTestsByDlcName(dlcState.getName())) {
                        TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
                        if (!BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR.contains(tpt)) {
                            continue;
                        }
                        broadcastJsonResult(0L, ChorosMessageType.SETTINGS, ImmutableMap.of(
                                "testName", testName,
                                "settings", productStateService.getSettings(tpt, version)));
                    }

                    versionSettingsSent.add(new ChopsDlcKey(dlcState.getName(), version, ChopsManifestKey.SpecialMode.NONE));
                }


            }
        }
    }

    /**
     * Broadcasts settings for every test mapped to the DLC, without the GPU-selector filter or the
     * once-per-version record that onTransition uses; a name with no mapped tests sends nothing.
     */
    public void dlcInstalled(String dlcName) {
        for(String testName : getTestsByDlcName(dlcName)) {
            broadcastJsonResult(0L, ChorosMessageType.SETTINGS, ImmutableMap.of(
                    "testName", testName,
                    "settings", productStateService.getSettings(TestDb.getTestByJavaConstantName(testName), getChopsClient().getState(), true, false, false)));
        }
    }

    /**
     * A fixed table from DLC name to test constant names that TestDb resolves; any other name
     * gives an empty list.
     */
    private List<String> getTestsByDlcName(String dlcName) {
        List<String> testNames = new ArrayList<>();
        if(dlcName.equals("port-royal-test")) {
            testNames.add("PORT_ROYAL_PERFORMANCE");
            testNames.add("PORT_ROYAL_CUSTOM");
            testNames.add("PORT_ROYAL_PERFORMANCE_STRESS_TEST");
        } else if (dlcName.equals("time-spy-test")) {
            testNames.add("TIME_SPY_PERFORMANCE");
            testNames.add("TIME_SPY_CUSTOM");
            testNames.add("TIME_SPY_EXTREME");
            testNames.add("TIME_SPY_EXTREME_CUSTOM");
            testNames.add("TIME_SPY_PERFORMANCE_STRESS_TEST");
            testNames.add("TIME_SPY_EXTREME_STRESS_TEST");
        } else if (dlcName.equals("night-raid-test")) {
            testNames.add("NIGHT_RAID_PERFORMANCE");
            testNames.add("NIGHT_RAID_CUSTOM");
            testNames.add("NIGHT_RAID_PERFORMANCE_STRESS_TEST");
        } else if (dlcName.equals("nvidia-dlss-test")) {
            testNames.add("NVIDIA_DLSS_PERFORMANCE");
            testNames.add("NVIDIA_DLSS_CUSTOM");
        }
        return testNames;
    }

    /**
     * The updater and the new files both come from the main program's DLC folder under the DLC
     * install path; the target is the current install root.
     */
    private void updateMainProgram() {
        Path updater = ApplicationData.getChopsPath().toPath().resolve(String.format(Locale.ROOT, "dlc/%s/UpdaterUi.exe", mainProgramBindingKey.getName()));
        Path source = ApplicationData.getChopsPath().toPath().resolve(String.format(Locale.ROOT, "dlc/%s", mainProgramBindingKey.getName()));
        Path target = getApplicationInstallDirectoryPath();

        if (updater.toFile().exists()) {
            try {
                log.info("trying to update to new main program version");
                // Runs a copy of the updater from a new temporary directory rather than from the
                // source folder; because the directory is new, the copy doesn't collide with an
                // earlier file.
                Path dir = Files.createTempDirectory("fm-update-tmp");
                Files.copy(updater, dir.resolve("UpdaterUi.exe"));

                // Passes the source, the target, the old and new versions and a quoted launch path
                // to the updater through cmd /c; the process is started without waiting for it,
                // and TERMINATE_UI is broadcast right after.
                ProcessBuilder pb = new ProcessBuilder("cmd", "/c",
                        dir.resolve("UpdaterUi.exe").toAbsolutePath().toString(),
                        "from", source.toAbsolutePath().toString(),
                        "to", target.toAbsolutePath().toString(),
                        "oldVersion", ApplicationData.getVersion().getWithoutFlavor().toString(),
                        "newVersion", chopsClient.getState().getDlcVersion(mainProgramBindingKey).getWithoutFlavor().toString(),
                        "publisher", "UL",
                        "app", ApplicationData.getProduct().getName(),
                        "launch", "\"" + target.resolve(ApplicationData.getProduct().getExeName()).toAbsolutePath().toString() + "\"");
                log.trace("command line: {}", pb.command());
                pb.directory(dir.toFile());
                pb.start();
                broadcastJsonResult(ChorosMessageType.TERMINATE_UI);
            } catch (IOException e) {
                log.error("failed to run update ", e);
                broadcastError("FAILED_TO_RUN_UPDATE");
            }
        } else {
            // When the DLC folder holds no updater, nothing is launched and UPDATER_NOT_FOUND is
            // broadcast.
            log.error("Main program update offered, but no updater found, skipping update");
            broadcastError("UPDATER_NOT_FOUND");
        }
    }

    private boolean checkVersion(ChopsState newState, ChopsDlcToProductBindingKey bindingKey) {
        Version availableForInstallVersion = newState.getDlcVersion(bindingKey);

        log.trace("checking versions for {}", bindingKey.getName());
        Version installedVersion = newState.getCurrentDlcVersion(bindingKey);
        if ("systeminfo".equals(bindingKey.getName())) {
            installedVersion = systemInfoService.getSystemInfoVersion();
        } else if (mainProgramBindingKey.equals(bindingKey)) {
            installedVersion = ApplicationData.getVersion().getWithoutFlavor();
        }
        if (installedVersion == null) {
            installedVersion = new Version(0, 0, 0, 0);
        }

        log.trace("  installed version {}, available version {}", installedVersion, availableForInstallVersion);
        log.trace("  app install directory {}", getApplicationInstallDirectoryPath());
        // Offers only names with the prefix tested here or systeminfo, and only when the install
        // directory is found, so dev runs never announce updates.
        if((bindingKey.getName().startsWith("3dm-win-") || "systeminfo".equals(bindingKey.getName()))
        && availableForInstallVersion != null
        && availableForInstallVersion.isGreaterThan(installedVersion)
        && getApplicationInstallDirectory() != null
        ) {

            InstallState installState = newState.getDlcInstallState(bindingKey);
            // requiresDownload is true only for UPDATE_REQUIRED or UPDATE_REQUIRED_CHAINED.
            boolean downloadRequired = ImmutableSet.of(InstallState.UPDATE_REQUIRED, InstallState.UPDATE_REQUIRED_CHAINED)
                    .contains(installState);

            broadcastJsonResult(ChorosMessageType.SOFTWARE_UPDATE_AVAILABLE, ImmutableMap.of(
                    "currentVersion", installedVersion,
                    "newVersion", availableForInstallVersion,
                    "requiresDownload", downloadRequired,
                    "dlcName", bindingKey.getName()));

            return true;
        }

        return false;
    }

    /**
     * Runs the first .msi found in the systeminfo DLC folder with msiexec /i and /qb, then waits
     * for it; Files.list has no defined order, so with several .msi files the chosen one is
     * unspecified.
     */
    private void startSystemInfoInstall() {
        Path chopsDirectory = ApplicationData.getChopsPath().toPath();
        Path dlcDirectory = chopsDirectory.resolve(Paths.get("dlc/systeminfo"));
        try {
            Optional<Path> msiToRun = Files.list(dlcDirectory).filter((p) -> p.toString().endsWith(".msi")).findFirst();
            msiToRun.ifPresent((p) -> {
                String command = String.format(Locale.ROOT, "msiexec.exe /i \"%s\" /qb", msiToRun.get());
                try {
                    Runtime.getRuntime().exec(command).waitFor();
                } catch (IOException | InterruptedException e) {
                    // Failures are only printed; the client state below is broadcast either way.
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Broadcasting a freshly built client state lets the UI see the system info state after
        // the installer exits.
        ClientState clientState = clientStateService.getClientState();
        broadcastJsonResult(0L, ChorosMessageType.CLIENT_STATE, clientState);
    }

    /**
     * Returns null until init has run; dlcInstalled reads the client state through it.
     */
    public ChopsClient getChopsClient() {
        return chopsClient;
    }

    public ChopsStateService getChopsStateService() { return chopsStateService; }
}
