/*
 * Default UpdateCallback that logs state changes, progress, failures and legacy file deletions.
 * Progress lines combine percentage, remaining time and speed, with download and install speeds
 * reported separately when the progress is a CombinedProgress. A failure with an unknown host
 * anywhere in its cause chain gets a short warning without a stack trace. Other failures are
 * logged at trace with the throwable.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.progress.CombinedProgress;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableCollection;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCallbackAdapter implements UpdateCallback {

    Logger logger = LoggerFactory.getLogger(UpdateCallback.class);

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UpdateState state) {
        logger.trace("onStateChange: dlc {} state {}", dlcs, state);
    }

    @Override
    public void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UpdateState state,
                              DlcError error) {
        logger.trace("onStateChange: dlc {} state {} error {}", dlcs, state, error);
    }

    @Override
    public void onUpdateProgress(ImmutableCollection<ChopsDlcKey> dlcs, Progress progress) {
        int percentage = progress.getPercentage();
        double secondsRemaining = progress.getSecondsRemaining();
        String speed;
        // A combined progress reports each part's own rate instead of one overall rate; for
        // example, 2048 bytes per second of download shows as "download: 2.0 KiB/sec".
        if (progress instanceof CombinedProgress) {
            Progress downloadProgress = ((CombinedProgress) progress).getDownloadProgress();
            Progress installProgress = ((CombinedProgress) progress).getInstallProgress();
            String downloadSpeed = String.format(Locale.ROOT, "download: %.1f KiB/sec",
                (downloadProgress.getEstimatedBytesPerSecond() / 1024.0));
            String installSpeed = String.format(Locale.ROOT, "install: %.1f KiB/sec",
                (installProgress.getEstimatedBytesPerSecond() / 1024.0));
            speed = String.format(Locale.ROOT, "%s, %s", downloadSpeed,
                installSpeed);
        } else {
            // For example, 1536 bytes per second becomes "1.5 KiB/sec".
            speed = String.format(Locale.ROOT, "%.1f KiB/sec",
                (progress.getEstimatedBytesPerSecond() / 1024.0));
        }

        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale, so 12.34
        // shows as "12.3 secs".
        String estimate = String.format(Locale.ROOT, "%.1f secs", secondsRemaining);
        logger.trace("onUpdateProgress: dlc {} {}% est. {} ({})", dlcs, percentage, estimate,
            speed);

    }

    @Override
    public void onUpdateFailed(ImmutableCollection<ChopsDlcKey> dlcs, Throwable t) {
        // The chain starts with t itself and follows each cause; the loop stops at the first
        // UnknownHostException.
        List<Throwable> causalChain = Throwables.getCausalChain(t);
        boolean isUnknownHost = false;
        for (Throwable thr : causalChain) {
            if (thr instanceof UnknownHostException) {
                isUnknownHost = true;
                break;
            }
        }
        if (isUnknownHost) {
            // Shows the outer throwable's message rather than the UnknownHostException's, and
            // passes no throwable, so no stack trace is logged.
            logger.warn(String.format(Locale.ROOT, "onUpdateFailed: dlc %s, unknown host '%s'",
                dlcs, t.getMessage()));
        } else {
            // An empty collection produces this extra line and then also the general line below.
            if (dlcs.size() < 1) {
                logger.trace(
                    String.format(Locale.ROOT, "onUpdateFailed : there are no dlcs to update! %s",
                        dlcs), t);
            }
            logger.trace(String.format(Locale.ROOT, "onUpdateFailed: dlc %s", dlcs), t);
        }
    }

    @Override
    public void onLegacyFileDeleteFailed(ImmutableCollection<ChopsDlcKey> dlcs, File file) {
        // Logged at warn with the absolute path of the file that was not removed.
        logger.warn("onLegacyFileDeleteFailed: dlc {} file {}", dlcs, file.getAbsolutePath());
    }

    @Override
    public void onLegacyFileDeleteSucceeded(ImmutableCollection<ChopsDlcKey> dlcs, File file) {
        // The value after "state" in the message is the file's absolute path.
        logger.trace("onLegacyFileDeleteSucceeded: dlc {} state {}", dlcs, file.getAbsolutePath());
    }
}
