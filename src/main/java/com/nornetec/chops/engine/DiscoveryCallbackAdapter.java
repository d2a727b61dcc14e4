/*
 * Default DiscoveryCallback that logs each event, at warn for onFailed and at trace otherwise. It
 * also keeps the latest analysis result so a caller can read it once discovery is done.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryCallbackAdapter implements DiscoveryCallback {

    /**
     * Named after the interface, so entries appear under DiscoveryCallback rather than this
     * adapter.
     */
    private Logger logger = LoggerFactory.getLogger(DiscoveryCallback.class);

    /**
     * Null until onUpdateAnalysisCompleted runs; each later call replaces it.
     */
    private DiscoveryResult result;

    @Override
    public void onError(DiscoveryError reason) {
        logger.trace("onError reason {}", reason);
    }

    @Override
    public void onStateChange(DiscoveryState state) {
        logger.trace("onStateChange state {}", state);
    }

    @Override
    public void onFailed() {
        logger.warn("onFailed");
    }

    @Override
    public void onInstalledDlcs(
        ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> installedDlcs) {
        // Logs only the DLC keys, not the manifests.
        logger.trace("onInstalledDlcs installedDlcs {}", installedDlcs.keySet());
    }

    @Override
    public void onDiscoveryProgress(Progress progress) {
        logger.trace("onDiscoveryProgress {}", progress);
    }

    @Override
    public void onUpdateAnalysisCompleted(DiscoveryResult result) {
        this.result = result;
        // The result is stored before toString() is called, so a null result is kept and then
        // throws here.
        logger.trace("onUpdateAnalysisCompleted: " + result.toString());
    }

    /**
     * Returns null if no analysis has completed yet.
     */
    public DiscoveryResult getResult() {
        return result;
    }
}
