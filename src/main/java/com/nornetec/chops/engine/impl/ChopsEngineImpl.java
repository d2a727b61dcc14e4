/*
 * Runs discovery, update and uninstall jobs on a background thread pool that is created lazily and
 * torn down by shutdown. Each start method is synchronized. Each one makes sure the pool exists,
 * takes global locks through LockingUtil, fires an "about to start" callback, and then queues
 * phase runnables. Update and uninstall take a DiscoveryResult produced by discovery. They expand
 * each requested key into its DLC chain and skip keys already covered by an earlier chain. The
 * services built in the constructor are shared by every phase, except that each phase gets its own
 * FileSystemUpdateStateService.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.engine.ChopsEngine;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.UpdateInfo;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.service.impl.ManifestFetcherServiceImpl;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.util.ChopsServiceConfigFactory;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChopsEngineImpl implements ChopsEngine {
	/**
	 * Logs under the ChopsEngine interface's name, not this class's.
	 */
	private static final Logger log = LoggerFactory.getLogger(ChopsEngine.class);

	private final ChopsEnvironment environment;
	private final ChopsClientConfig clientConfig;
	/**
	 * Null means shut down, so isShutdown reports true. secureExecutor replaces a null or
	 * shut-down pool, and shutdown clears the field.
	 */
	private volatile ThreadPoolExecutor chopsEngineExecutor;
	private final ChopsServiceConfig serviceConfig;
	/**
	 * Not final so the setter can replace it. Phases capture the instance current when they are
	 * constructed.
	 */
	private ManifestFetcherServiceImpl manifestFetcherService;
	private final ChunkHashService chunkHashService;
	private final JsonService jsonService;
	private final ChopsProductManifestKey currentProductVersion;
	private final File filestorePath;
	private final File sideloadPath; // Directory for sideloader packages, by default filestore/packages

	/**
	 * The executor is not created here. The first start call creates it through secureExecutor.
	 */
	public ChopsEngineImpl(ChopsClientConfig config, ChopsServiceConfig customServiceConfig) {
		this.currentProductVersion = config.getChopsProductManifestKey();
		this.filestorePath = config.getInstallDir();
		this.environment = config.getEnv();

		if (config.getSideloadDir() == null) {
			this.sideloadPath = new File(this.filestorePath, "packages");
		} else {
			this.sideloadPath = config.getSideloadDir();
		}

		if (customServiceConfig != null) {
			this.serviceConfig = customServiceConfig;
		} else {
			this.serviceConfig = ChopsServiceConfigFactory.getChopsServiceConfig(this.environment);
		}

		this.jsonService = new JsonService(serviceConfig);
		// The client's timeout is always interpreted as seconds.
		this.manifestFetcherService = new ManifestFetcherServiceImpl(this.serviceConfig, this.jsonService, config.getTimeoutSeconds(), TimeUnit.SECONDS);
		this.chunkHashService = new ChunkHashServiceImpl();
		this.clientConfig = config;
	}

	public ChopsEngineImpl(ChopsClientConfig config) {
		this(config, null);
	}

	public void setManifestFetcherService(ManifestFetcherServiceImpl manifestFetcherService) {
		this.manifestFetcherService = manifestFetcherService;
	}

	public ManifestFetcherServiceImpl getManifestFetcherService() {
		return manifestFetcherService;
	}

	@Override
	public synchronized void startDiscovery(DiscoveryCallback callback) {
		secureExecutor();
		LockingUtil.globalChopsLockIfNoOtherLocksOrThrow(LockingUtil.DISCOVERY);

		callback.onStateChange(DiscoveryCallback.DiscoveryState.DISCOVERY_ABOUT_TO_START);

		chopsEngineExecutor.execute(new DiscoveryPhase(environment, currentProductVersion, callback, new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService), manifestFetcherService));
	}

	/**
	 * Shuts down in two stages: a polite shutdown with a 1 second wait, then an interrupting
	 * shutdownNow with a 30 second wait. Returns true only if the pool actually terminated. If the
	 * calling thread is interrupted, it forces shutdownNow, restores the interrupt flag and
	 * returns false.
	 */
	boolean shutdownAndAwaitTermination(ExecutorService pool) {
		pool.shutdown(); // Disable new tasks from being submitted
		try {
			log.debug("waiting a while");
			// Wait a while for existing tasks to terminate
			if (pool.awaitTermination(1, TimeUnit.SECONDS)) {
				return true;
			}
			log.debug("hardened shutdown");
			pool.shutdownNow(); // Cancel currently executing tasks
			// Wait a while for tasks to respond to being cancelled
			if (pool.awaitTermination(30, TimeUnit.SECONDS)) {
				return true;
			} else {
				log.error("Pool did not terminate");
				return false;
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public synchronized boolean isShutdown() {
		return chopsEngineExecutor == null;
	}

	@Override
	public synchronized boolean shutdown() {
		log.debug("chops shutdown requested");
		boolean status = true;
		if (!isShutdown()) {
			// The field is cleared before waiting, so the next start call builds a fresh pool.
			// This method holds the monitor for up to about 31 seconds, and concurrent start calls
			// block until it returns.
			ThreadPoolExecutor shutdown = chopsEngineExecutor;

			chopsEngineExecutor = null;
			status = this.shutdownAndAwaitTermination(shutdown);
		}
		log.info("chops shutdown completed. clean: " + status);
		return status;
	}

	@Override
	public synchronized ImmutableSet<ChopsDlcKey> startUninstall(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToUninstall, UninstallCallback callback) {
		secureExecutor();
		ArrayList<Runnable> runnables = new ArrayList<>();

		// TreeSet keeps the keys sorted for the callback and the returned set, and it requires
		// ChopsDlcKey to be comparable.
		TreeSet<ChopsDlcKey> beingUninstalled = new TreeSet<>();
		TreeSet<ChopsDlcKey> chainRoots = new TreeSet<>();

		for (ChopsDlcKey dlcKey : dlcsToUninstall) {
			if (beingUninstalled.contains(dlcKey)) {
				log.info("Skipping dlc that was specified for uninstall, but is redundant (dlc chain maybe?): {}", dlcKey);
				continue;
			}

			ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chain = discoveryResult.getDlcChain(dlcKey);

			chainRoots.add(dlcKey);

			UninstallPhase uninstallPhase = new UninstallPhase(discoveryResult, chain.keySet(), callback, this.filestorePath);
			runnables.add(uninstallPhase);

			beingUninstalled.addAll(chain.keySet());
		}

		// An empty request takes no locks, fires no callback and returns an empty set.
		if (runnables.size() == 0) {
			log.warn("No uninstall operations to perform");
		} else {
			// This fails if DISCOVERY is currently locked or the per-DLC locks cannot be taken. In
			// that case nothing is queued and no callback fires.
			if (!LockingUtil.globalChopsLockCheckNotLockedAndLock(LockingUtil.DISCOVERY, LockingUtil.getLocksForDlcKeys(beingUninstalled))) {
				log.warn("Locking failed, refusing to run uninstall.");
				return ImmutableSet.of();
			}
			callback.onStateChange(ImmutableSet.copyOf(beingUninstalled), UninstallCallback.UninstallState.UNINSTALL_ABOUT_TO_START);
			for (Runnable r : runnables) {
				chopsEngineExecutor.execute(r);
			}
		}
		return ImmutableSet.copyOf(chainRoots);
	}

	/**
	 * Start updating provided DLCs.
	 * This uses the discovery result's isSideloadable check when deciding how to install DLCs.
	 * @param discoveryResult Previously generated discovery result
	 * @param dlcsToDownload DLCs to update
	 * @param updateCallback Callback that will receive update status and progress
	 * @return Set of DLC keys that will be updated if the update process is started without error.
	 */
	@Override
	public synchronized ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback) {
		// Defaults to no integrity recheck.
		return startUpdate(discoveryResult, dlcsToDownload, updateCallback, false);
	}

	@Override
	public synchronized ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback, boolean recheckIntegrity) {
		secureExecutor();
		ArrayList<Runnable> runnables = new ArrayList<>();

		TreeSet<ChopsDlcKey> beingUpdated = new TreeSet<>();

		ChopsDlcKey mainDlcKey = null;

		for (ChopsDlcKey dlcKey : dlcsToDownload) {
			if (beingUpdated.contains(dlcKey)) {
				log.info("Skipping dlc that was specified for update, but is redundant (dlc chain maybe?): {}", dlcKey);
				continue;
			}

			ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chain = discoveryResult.getDlcChain(dlcKey);

			ChopsDlcKey chainRoot = dlcKey;

			if (mainDlcKey == null) {
				mainDlcKey = dlcKey;
			}

			// In the TEST environment the whole chain is updated regardless of installed versions.
			// Otherwise only keys that pass the version filter are included.
			ImmutableList<ChopsDlcKey> keysToUpdate = clientConfig.getEnv() == ChopsEnvironment.TEST ? chain.keySet().asList() : getChopsDlcKeysForUpdate(discoveryResult, chain, recheckIntegrity);

			// Sideloadability is judged on the full chain, not on the filtered keys. The
			// sideloading phase receives no recheckIntegrity flag.
			if (discoveryResult.isSideloadable(chain.keySet())) {
				// DLC is side loaded
				log.trace("installing as sideloaded: {}", keysToUpdate);
				runnables.add(new SideLoadingUpdatePhase(
						new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService),
						updateCallback,
						keysToUpdate,
						discoveryResult
				));
				// Only the filtered keys are recorded. A later requested key that was filtered out
				// here is not skipped and is expanded as its own chain.
				beingUpdated.addAll(keysToUpdate);
			} else {
				// DLC is to be downloaded from the web
				log.trace("installing from repository: {}", keysToUpdate);
				UpdatePhase updatePhase = new UpdatePhase(
					environment,
					serviceConfig,
					new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService),
					manifestFetcherService,
					chunkHashService,
					updateCallback,
					keysToUpdate,
					discoveryResult,
					clientConfig,
					recheckIntegrity
				);
				beingUpdated.addAll(keysToUpdate);
				runnables.add(updatePhase);
			}
		} // for dlcsToDownload

		if (runnables.size()==0) {
			log.warn("No update operations to perform");
		} else {
			// The lock covers the union of the filtered keys from all chains.
			if (!LockingUtil.globalChopsLockCheckNotLockedAndLock(LockingUtil.DISCOVERY, LockingUtil.getLocksForDlcKeys(beingUpdated))) {
				log.warn("Locking failed, refusing to run update.");
				return ImmutableSet.of();
			}
			updateCallback.onStateChange(ImmutableSet.copyOf(beingUpdated), UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START);
			for (Runnable r : runnables) {
				chopsEngineExecutor.execute(r);
			}
		}
		// Contains the keys actually handed to phases. It is empty when nothing was queued or
		// locking failed.
		return ImmutableSet.copyOf(beingUpdated);
	}

	/**
	 * Get a list of DLCs to update.
	 * If recheckIntegrity is set, all DLCs of the chain are returned.
	 * Otherwise a DLC is returned only if its installed version is lower than the target version.
	 * @return List of DLC keys to be updated.
	 */
	public ImmutableList<ChopsDlcKey> getChopsDlcKeysForUpdate(DiscoveryResult discoveryResult, ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chain, boolean recheckIntegrity) {
		// Keys are added in the chain map's iteration order.
		ImmutableList.Builder<ChopsDlcKey> keyBuilder = new ImmutableList.Builder<ChopsDlcKey>();

		// If recheckIntegrity, all DLCs in chain should be added to the list.
		if (recheckIntegrity) {
			keyBuilder.addAll(chain.keySet().asList());
		} else {
			// If not recheckIntegrity, check installedVersion < targetVersion first, if so, add DLC to the update list.
			for (ChopsDlcKey chopsDlcKey : chain.keySet()) {
				// If a chain key has no UpdateInfo in the discovery result, get returns null and
				// the next line throws NullPointerException.
				UpdateInfo updateInfo = discoveryResult.getAllUpdateInfos().get(chopsDlcKey.getChopsDlcToProductBindingKey());
				// Compare installed version with the target version
				if (updateInfo.getCurrentlyInstalledVersion().isGreaterThanOrEquals(updateInfo.getTargetDlcVersion())) {
					continue;
				}
				keyBuilder.add(chopsDlcKey);
			}
		}

		return keyBuilder.build();
	}

	private synchronized void secureExecutor() {
		if (chopsEngineExecutor == null || chopsEngineExecutor.isShutdown()) {
			// The queue is unbounded and the core size is 0, so ThreadPoolExecutor never grows
			// beyond one worker. Queued phases therefore run one after another, and the worker
			// exits after 10 idle seconds. AbortPolicy can only reject tasks once the pool is shut
			// down.
			chopsEngineExecutor = new ThreadPoolExecutor(
					0, 5, 10, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new ThreadFactory() {
						// The counter belongs to this pool, so names restart at chops-pool-1
						// whenever a new pool is built.
						private final AtomicInteger i = new AtomicInteger();
						@Override public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "chops-pool-" + i.incrementAndGet());
							// Daemon threads do not keep the JVM alive when the application exits.
							t.setDaemon(true);
							return t;
						}
					},
					new ThreadPoolExecutor.AbortPolicy());
		}
	}
}
