/*
 * Builds a DiscoveryResult on the engine's executor from three sources: locally installed
 * manifests, the versions manifest fetched online, and sideloadable package files. Progress and
 * states are reported through the callback along the way. Any exception is recorded through
 * setError instead of escaping. A failed online fetch only marks the result offline. The DISCOVERY
 * lock is released before the final callbacks. Those callbacks deliver the result, then COMPLETED,
 * then onFailed if an error was recorded.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.CombinedProgress;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.progress.UpdateProgressSample;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryPhase implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(DiscoveryPhase.class);
	private final DiscoveryCallback callback;
	private final ManifestFetcherService manifestFetcherService;
	private final ChopsProductManifestKey currentProductVersion;
	private final UpdateStateService updateStateService;
	private final DiscoveryResult discoveryResult;
	private final ChopsEnvironment environment;
	/**
	 * The online model is also updated from the Timer thread while the versions manifest is being
	 * fetched.
	 */
	private UpdateProgressModel onlineDiscoveryUpdateModel;
	private UpdateProgressModel sideloadUpdateModel;
	private DiscoveryCallback.DiscoveryState finalState;
	private Throwable finalException;
	private long totalInstallBytes;
	private ImmutableList<File> sideloadableFiles;

	public DiscoveryPhase(ChopsEnvironment environment, ChopsProductManifestKey currentProductVersion, DiscoveryCallback callback, UpdateStateService updateStateService, ManifestFetcherService fetcher) {
		this.updateStateService = updateStateService;
		this.currentProductVersion = currentProductVersion;
		// A fresh result per phase means every discovery starts from empty state.
		this.discoveryResult = new DiscoveryResult(currentProductVersion);
		this.callback = callback;
		this.manifestFetcherService = fetcher;
		this.environment = environment;
	}

	@Override
	public void run() {
		try {
			actualRun();
		} catch (InterruptedException e) {
			log.warn("Discovery cancelled", e);
			setError(DiscoveryCallback.DiscoveryState.FAILED, e);
		} catch (Throwable t) {
			log.warn("Discovery failed", t);
			setError(DiscoveryCallback.DiscoveryState.FAILED, t);
		} finally {
			LockingUtil.globalChopsUnlock(LockingUtil.DISCOVERY);
		}

		// The COMPLETED state is sent even after a failure, with onFailed following it. Exceptions
		// thrown by callbacks are only logged, so the worker thread survives.
		try {
			if (finalState == null) {
				finalState = DiscoveryCallback.DiscoveryState.COMPLETED;
			}
			callback.onUpdateAnalysisCompleted(discoveryResult);
			callback.onStateChange(DiscoveryCallback.DiscoveryState.COMPLETED);
			if (finalState != DiscoveryCallback.DiscoveryState.COMPLETED) {
				callback.onFailed();
			}
		} catch (Throwable t) {
			log.error("Final callbacks failed", t);
		}
		log.trace("DiscoveryPhase.run() done");
	}

	/**
	 * Keeps only the first state and exception recorded, so later errors cannot overwrite the
	 * original cause.
	 */
	private void setError(DiscoveryCallback.DiscoveryState state, Throwable t) {
		Preconditions.checkArgument(state != DiscoveryCallback.DiscoveryState.COMPLETED);
		Preconditions.checkArgument(t != null);
		Preconditions.checkArgument(state != null);
		Preconditions.checkState(finalState != DiscoveryCallback.DiscoveryState.COMPLETED);
		if (finalState == null)
			finalState = state;
		if (finalException == null)
			finalException = t;
	}

	private void actualRun() throws IOException, InterruptedException {
		log.trace("DiscoveryPhase.run() starting");
		callback.onStateChange(DiscoveryCallback.DiscoveryState.DISCOVERING);

		final ChopsVersionsKey versionsKey = new ChopsVersionsKey(currentProductVersion.getProduct());

		final ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> localDlcs = updateStateService.getInstalledManifests();
		// An unreadable local product manifest is deleted and discovery continues. Errors from
		// reading installed DLC manifests on the previous line are not caught here and fail the
		// whole discovery.
		try {
			ChopsProductManifest localProductManifest = updateStateService.loadLocalProductManifest();
			if (localProductManifest != null) {
				discoveryResult.storeManifest(localProductManifest);
			}
		} catch (Exception e) {
			log.error("local Chops manifest reading failed");
			updateStateService.removeLocalProductManifest();
		}

		discoveryResult.storeCurrentlyInstalledDlcs(localDlcs);
		callback.onInstalledDlcs(localDlcs);
		callback.onStateChange(DiscoveryCallback.DiscoveryState.INSTALLED_COMPLETED);

		// Must run before the sideload model is built, because that model's total is
		// totalInstallBytes.
		scanSideloadableFiles();

		sideloadUpdateModel = new UpdateProgressModel(totalInstallBytes) {
			@Override protected void onSample() {
				reportSpeed();
			}
		};

		// The online fetch has no known size, so 10000 notional units are used. Each timer tick
		// marks 5% of the remaining units as done: 500 first, then 475, and so on. The bar
		// therefore approaches the end without reaching it until completeRemaining.
		onlineDiscoveryUpdateModel = new UpdateProgressModel(10000) {
			@Override protected void onSample() {
				reportSpeed();
			}
		};

		final Timer timer = new Timer();

		try {
			// Throwing here routes NO_NET through the same offline handling as a failed fetch.
			if (environment == ChopsEnvironment.NO_NET) {
				throw new RuntimeException("Networking not allowed, running under NO_NET environment");
			}
			timer.schedule(new TimerTask() {
				@Override public void run() {
					onlineDiscoveryUpdateModel.onProcessedBytes((long) (onlineDiscoveryUpdateModel.getReadySample().getRemainingBytes()*0.05));
				}
			}, 0, 1000);

			final ChopsVersions versions = manifestFetcherService.findManifest(versionsKey);
			// Cancelling on both paths stops the Timer's thread, which Timer creates as a
			// non-daemon thread by default.
			timer.cancel();
			discoveryResult.storeManifest(versions);
		} catch (RuntimeException e) {
			timer.cancel();
			discoveryResult.setOffline(true);
			log.trace("Could not fetch versions manifest. We are probably not connected to the network.", e);
			callback.onError(DiscoveryCallback.DiscoveryError.RESOURCE_NOT_FOUND);
		}
		onlineDiscoveryUpdateModel.completeRemaining();

		// The sideload model is passed in so that reading packages advances progress against the
		// bytes counted in scanSideloadableFiles.
		final List<SideLoadablePackage> sideLoadablePackages = updateStateService.getSideLoadablePackages(sideloadableFiles, sideloadUpdateModel, currentProductVersion);
		sideloadUpdateModel.completeRemaining();
		log.trace("sideloadable local packages {}", sideLoadablePackages);

		for (SideLoadablePackage p : sideLoadablePackages) {
			discoveryResult.storeManifestFromSideloadable(p);
		}

		final ChopsProductManifest currentProductManifest = discoveryResult.getManifest(currentProductVersion);
		// Stored through the same service whose loadLocalProductManifest is read near the start of
		// discovery.
		if (currentProductManifest.isContent()) {
			updateStateService.storeLocalProductManifest(currentProductManifest);
		}
	}

	private void scanSideloadableFiles() {
		totalInstallBytes = 0;

		sideloadableFiles = updateStateService.getSideLoadableFiles(currentProductVersion);

		for (File file : sideloadableFiles) {
			totalInstallBytes += file.length();
		}

		// Bytes are divided by 1024 twice to log megabytes.
		log.trace("Scanned for sideloadable files and found {} MB in {} sideloadable files.", totalInstallBytes/1024.0/1024.0, sideloadableFiles.size());
	}

	/**
	 * Called from either model's onSample, possibly on the Timer thread. Each call sends both
	 * current samples to CombinedProgress with a factor of 0.5.
	 */
	private void reportSpeed() {
		final UpdateProgressSample s1 = sideloadUpdateModel.getReadySample();
		final UpdateProgressSample s2 = onlineDiscoveryUpdateModel.getReadySample();

		callback.onDiscoveryProgress(new CombinedProgress(s1, s2, 0.5f));
	}
}
