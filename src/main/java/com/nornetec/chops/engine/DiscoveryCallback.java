package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public interface DiscoveryCallback {

    enum DiscoveryError {
        /**
         * The requested resource was not found.
         */
        RESOURCE_NOT_FOUND
    }

    /**
     * States of the discovery engine, reported through {@link DiscoveryCallback#onStateChange(DiscoveryState)}.
     * <p>
     * It is recommended to use {@link DiscoveryState#WORKING_STATES}, {@link DiscoveryState#IDLE_STATES}
     * to understand what is going on and what to do next.
     */
    public enum DiscoveryState implements ChopsTrigger {

        /**
         * The boolean marks terminal states; only FAILED and COMPLETED end a discovery run.
         */
        NOT_STARTED(false),
        DISCOVERY_ABOUT_TO_START(false),
        DISCOVERING(false),
        /**
         * Not terminal and not idle, so it counts as a working state.
         */
        INSTALLED_COMPLETED(false),
        FAILED(true),
        COMPLETED(true);


        private final boolean terminalState;

        /**
         * States in which the discovery engine is not doing anything.
         */
        public final static ImmutableSet<DiscoveryState> IDLE_STATES =
            Sets.immutableEnumSet(
                DiscoveryState.NOT_STARTED,
                DiscoveryState.COMPLETED, DiscoveryState.FAILED);

        /**
         * All states that are not IDLE_STATES; while in one of these the engine is doing something.
         */
        public final static ImmutableSet<DiscoveryState> WORKING_STATES =
            Sets.immutableEnumSet(Sets.<DiscoveryState>difference(ImmutableSet.copyOf((DiscoveryState[])
                values()), IDLE_STATES));

        DiscoveryState(boolean terminalState) {
            this.terminalState = terminalState;
        }

        public boolean isTerminalState() {
            return terminalState;
        }

        public boolean isInitialState() {
            return this == NOT_STARTED;
        }

        @Override
        public ChopsEventSource getEventSource() {
            return ChopsEventSource.DISCOVERY_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    /**
     * Called if non-fatal error(s) occur during discovery.
     */
    void onError(DiscoveryError reason);

    /**
     * Called when engine state transitions to new state.
     *
     * @param state the new state of discovery engine
     */
    void onStateChange(DiscoveryState state);

    /**
     * Called when something unexpected goes wrong what we can't recover from.
     */
    void onFailed();

    /**
     * Reports installed DLCs keyed by DLC key, each mapped to its manifest.
     */
    void onInstalledDlcs(
        ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> installedDlcs);

    void onDiscoveryProgress(Progress progress);

    /**
     * Delivers the analysis result that the update and uninstall start methods take as input.
     */
    void onUpdateAnalysisCompleted(DiscoveryResult analysisResult);

}
