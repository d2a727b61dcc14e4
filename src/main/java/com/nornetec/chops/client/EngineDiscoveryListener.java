/*
 * Adapts engine discovery callbacks into calls on an EngineCallbackAggregation. Each override
 * first runs the adapter's own handling through super, then forwards the event. Installed DLCs,
 * analysis results, discovery state changes and progress each map to one aggregation method.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.DiscoveryCallbackAdapter;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.UpdateType;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;

final class EngineDiscoveryListener extends DiscoveryCallbackAdapter {

    private final EngineCallbackAggregation engineCallbackAggregation;

    EngineDiscoveryListener(EngineCallbackAggregation engineCallbackAggregation) {
        this.engineCallbackAggregation = engineCallbackAggregation;
    }

    @Override
    public void onInstalledDlcs(
            ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> localDlcs) {
        // All locally installed DLC keys go out in one batch with UpdateType.NO_UPDATE as the
        // trigger, and the manifests are not forwarded.
        super.onInstalledDlcs(localDlcs);

        // fire state change for each local dlc
        engineCallbackAggregation.fireDlcTriggerWithRegister(localDlcs.keySet(),
                                                             UpdateType.NO_UPDATE);
    }

    @Override
    public void onUpdateAnalysisCompleted(
            DiscoveryResult newDiscoveryResult) {
        super.onUpdateAnalysisCompleted(newDiscoveryResult);
        // The result is only stored; unlike the other callbacks, this one fires no trigger.
        engineCallbackAggregation.setDiscoveryResult(newDiscoveryResult);
    }

    @Override
    public void onStateChange(DiscoveryCallback.DiscoveryState newDiscoveryState) {
        super.onStateChange(newDiscoveryState);
        engineCallbackAggregation.fireOverallTrigger(newDiscoveryState);
    }

    @Override
    public void onDiscoveryProgress(Progress newProgress) {
        super.onDiscoveryProgress(newProgress);
        engineCallbackAggregation.fireDiscoveryProgress(newProgress);
    }
}
