/*
 * Gathers the engine's discovery, update and uninstall callbacks behind one interface: the
 * listener adapters in this package forward discovery results, the overall discovery state,
 * per-DLC triggers and progress here.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

public interface EngineCallbackAggregation {

    void setDiscoveryResult(DiscoveryResult discoveryResult);

    void fireDiscoveryProgress(Progress progress);

    void fireOverallTrigger(DiscoveryCallback.DiscoveryState state);

    void fireDlcTriggerWithRegister(
            ImmutableCollection<ChopsDlcKey> dlcs,
            ChopsTrigger discoveryDone);

    void fireDlcTrigger(ImmutableCollection<ChopsDlcKey> dlcs,
            ChopsTrigger chopsInstallSuccess);

    /**
     * EngineUpdateListener uses this variant when the engine reports a DlcError together with the
     * update state.
     */
    void fireDlcTrigger(ImmutableCollection<ChopsDlcKey> dlcs,
            ChopsTrigger chopsInstallSuccess, DlcError error);

    void fireDlcProgress(
            ImmutableCollection<ChopsDlcKey> dlcs,
            Progress progress);
}
