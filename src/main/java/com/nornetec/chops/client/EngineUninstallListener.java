/*
 * Forwards engine uninstall callbacks to an EngineCallbackAggregation. It passes state changes
 * through as DLC triggers and turns per-file counts into a progress value.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.engine.UninstallCallbackAdapter;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

class EngineUninstallListener extends UninstallCallbackAdapter {

    private final EngineCallbackAggregation engineCallbackAggregation;

    public EngineUninstallListener(EngineCallbackAggregation engineCallbackAggregation) {
        this.engineCallbackAggregation = engineCallbackAggregation;
    }

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs,
                              UninstallCallback.UninstallState state) {
        super.onStateChange(dlcs, state);
        engineCallbackAggregation.fireDlcTrigger(dlcs, state);
    }

    @Override
    public void onProgress(ImmutableCollection<ChopsDlcKey> immutableCollection,
                           String currentFile, int currentFileIndex, int totalFiles) {
        super.onProgress(immutableCollection, currentFile, currentFileIndex,
                         totalFiles);
        // Progress is the share of files reached, rounded: file 3 of 8 gives 100.0 * 3 / 8 = 37.5,
        // which rounds to 38.
        int percentage = (int) Math.round(100.0 * currentFileIndex / totalFiles);
        // The second argument falls as the percentage rises, for example 10.0 - 3.8 = 6.2 at 38
        // percent; the remaining arguments are fixed for every call.
        engineCallbackAggregation.fireDlcProgress(immutableCollection,
                                                  new SimpleProgress(
                                                          percentage,
                                                          10.0 - (percentage / 10.0),
                                                          0.0,
                                                          1024L));
    }
}
