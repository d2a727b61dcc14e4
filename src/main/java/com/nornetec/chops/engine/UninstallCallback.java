package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;

public interface UninstallCallback {

    enum UninstallError {
        COULD_NOT_DELETE
    }

    /**
     * States of the uninstall engine, reported through
     * {@link UninstallCallback#onStateChange(ImmutableCollection, UninstallState)}.
     */
    public enum UninstallState implements ChopsTrigger {

        /**
         * The boolean marks terminal states; FAILED, PREMATURE_EXIT and COMPLETED end an uninstall
         * run.
         */
        UNINSTALL_ABOUT_TO_START(false),
        ANALYZING_INSTALLATION(false),
        FAILED(true),
        PREMATURE_EXIT(true),
        COMPLETED(true);

        /**
         * Lists exactly the non-terminal states; a new working state must be added here by hand,
         * unlike the discovery set which is computed.
         */
        public final static ImmutableSet<UninstallState> WORKING_STATES = ImmutableSet.of(UNINSTALL_ABOUT_TO_START,
            ANALYZING_INSTALLATION
        );

        private final boolean finalState;

        UninstallState(boolean finalState) {
            this.finalState = finalState;
        }

        public boolean isTerminalState() {
            return finalState;
        }

        @Override
        public ChopsEventSource getEventSource() {
            return ChopsEventSource.UNINSTALL_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    /**
     * Called on state changes.
     * <p>
     * It is recommended to use {@link UninstallState#WORKING_STATES}
     * to understand what is going on and what to do next.
     */
    void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UninstallState state);

    /**
     * Called as individual file removals are happening
     * @param dlcs the dlcs that are being uninstalled
     * @param file the file that is being uninstalled
     * @param currentFile current file index
     * @param totalFiles total number of files that we are uninstalling
     */
    void onProgress(ImmutableCollection<ChopsDlcKey> dlcs, String file, int currentFile, int totalFiles);

    /**
     * Called when engine has encountered an error
     * @param dlcs the dlcs that are being uninstalled
     * @param file the file that is being uninstalled
     * @param currentFile current file index
     * @param totalFiles total number of files that we are uninstalling
     * @param error the error
     */
    void onError(ImmutableCollection<ChopsDlcKey> dlcs,
                 String file, int currentFile, int totalFiles, UninstallError error);

    /**
     * Called when something unexpected goes wrong what we can't recover from.
     */
    void onUninstallFailed(ImmutableCollection<ChopsDlcKey> dlcs, IOException exception);

}
