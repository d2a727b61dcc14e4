/*
 * Forwards engine update callbacks unchanged to an EngineCallbackAggregation, after the adapter's
 * own handling. Plain and error-carrying state changes become DLC triggers, and update progress
 * goes out as DLC progress.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.engine.UpdateCallbackAdapter;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

public class EngineUpdateListener extends UpdateCallbackAdapter {

    private final EngineCallbackAggregation engineCallbackAggregation;

    public EngineUpdateListener(EngineCallbackAggregation engineCallbackAggregation) {
        this.engineCallbackAggregation = engineCallbackAggregation;
    }

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UpdateCallback.UpdateState state) {
        super.onStateChange(dlcs, state);
        engineCallbackAggregation.fireDlcTrigger(dlcs, state);
    }

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UpdateCallback.UpdateState state, DlcError error) {
        // Passes the error through so the aggregation can record it against these DLCs.
        super.onStateChange(dlcs, state, error);
        engineCallbackAggregation.fireDlcTrigger(dlcs, state, error);
    }

    @Override
    public void onUpdateProgress(
            ImmutableCollection<ChopsDlcKey> dlcs,
            Progress progress) {
        super.onUpdateProgress(dlcs, progress);
        engineCallbackAggregation.fireDlcProgress(dlcs, progress);
    }
}
