package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.io.File;

public interface UpdateCallback {

    /**
     * Kinds of per-download failure, covering length, checksum and transfer errors.
     */
    public enum DownloadProblem {
        LENGTH_MISMATCH,
        CHECKSUM_MISMATCH,
        DOWNLOAD_FAILED
    }

    /**
     * States of the update engine, reported through
     * {@link UpdateCallback#onStateChange(ImmutableCollection, UpdateState)}.
     */
    public enum UpdateState implements ChopsTrigger {

        /**
         * The boolean marks terminal states; UPDATE_NOT_POSSIBLE, COMPLETED and CANCELLED end an
         * update run.
         */
        UPDATE_ABOUT_TO_START(false),
        ANALYZING_INSTALLATION(false),
        DOWNLOADING_AND_UPDATING(false),
        ANALYZING_UPDATE_JOBS(false),
        UPDATING(false),
        REMOVING_OLD_FILES(false),

        /**
         * Terminal state reached when the update cannot be carried out.
         */
        UPDATE_NOT_POSSIBLE(true),

        COMPLETED(true),

        CANCELLED(true);

        /**
         * Hand-written list of every non-terminal state; keep it in step when states are added.
         */
        public final static ImmutableSet<UpdateState> WORKING_STATES =
            ImmutableSet.of(UPDATE_ABOUT_TO_START, ANALYZING_INSTALLATION,
                DOWNLOADING_AND_UPDATING,
                ANALYZING_UPDATE_JOBS,
                UPDATING,
                REMOVING_OLD_FILES);

        private final boolean terminalState;

        UpdateState(boolean terminalState) {
            this.terminalState = terminalState;
        }

        public boolean isTerminalState() {
            return terminalState;
        }

        @Override
        public ChopsEventSource getEventSource() {
            return ChopsEventSource.UPDATE_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    /**
     * Called on state changes.
     * <p>
     * It is recommended to use {@link UpdateState#WORKING_STATES}
     * to understand what is going on and what to do next.
     */
    void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UpdateState state);

    /**
     * Same as the two-argument form but also carries the DlcError that led to the new state.
     */
    void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs,
                       UpdateState state, DlcError error);

    /**
     * Reports progress of downloading and updating.
     */
    void onUpdateProgress(ImmutableCollection<ChopsDlcKey> dlcs, Progress progress);

    /**
     * Updating the DLCs has failed.
     *
     * @param dlcs the dlcs that have update jobs
     *
     * @param throwable error that occured
     */
    void onUpdateFailed(ImmutableCollection<ChopsDlcKey> dlcs, Throwable throwable);
    /**
     * Reported per legacy file when removal is requested on update.
     */
    void onLegacyFileDeleteFailed(ImmutableCollection<ChopsDlcKey> dlcs, File file);
    void onLegacyFileDeleteSucceeded(ImmutableCollection<ChopsDlcKey> dlcs, File file);
}
