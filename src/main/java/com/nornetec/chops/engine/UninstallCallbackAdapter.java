/*
 * Default UninstallCallback that only logs each event at trace level and keeps no state. Any
 * method can be overridden on its own while the rest still log.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallCallbackAdapter implements UninstallCallback {

    /**
     * Named after the interface, and package-private, so same-package subclasses can log through
     * it.
     */
    Logger logger = LoggerFactory.getLogger(UninstallCallback.class);

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UninstallState state) {
        logger.trace("onStateChange: dlc {} state {}", dlcs, state);
    }

    @Override
    public void onProgress(ImmutableCollection<ChopsDlcKey> dlcs, String file, int currentFile, int totalFiles) {
        logger.trace("onProgress: dlc {} file {} index {} count {}", dlcs, file, currentFile, totalFiles);
    }

    @Override
    public void onError(ImmutableCollection<ChopsDlcKey> dlcs,
                        String file, int currentFile, int totalFiles, UninstallError error) {
        logger.trace("onError: dlc {} filename {} index {} count {} error {}",
            dlcs, file, currentFile, totalFiles, error);
    }

    @Override
    public void onUninstallFailed(ImmutableCollection<ChopsDlcKey> dlcs, IOException exception) {
        // The message is formatted eagerly even when trace is off; the exception goes as the last
        // argument so SLF4J logs its stack trace.
        logger.trace(String.format(Locale.ROOT, "onUninstallFailed: dlc %s", dlcs), exception);
    }

}
