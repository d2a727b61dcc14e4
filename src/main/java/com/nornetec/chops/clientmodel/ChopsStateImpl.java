/*
 * Immutable snapshot of Chops client state: an overall state, a total progress, and per-DLC maps
 * of install state, progress, error text, chained parents, and target and current versions, all
 * keyed by ChopsDlcToProductBindingKey. Per-DLC lookups fall back to a default (UNKNOWN,
 * SimpleProgress.ZERO or an empty string) when a key is absent, while the two version lookups
 * return null. The boolean queries delegate to the OverallState, except isWorkingOnDlc, which asks
 * the DLC's install state. A changed state is expressed by constructing a new instance, and EMPTY
 * is the no-argument default.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ChopsStateImpl implements ChopsState {

    /**
     * Shared default instance built by the no-argument constructor: UNKNOWN overall state, empty
     * maps and zero progress.
     */
    public static final ChopsStateImpl EMPTY = new ChopsStateImpl();
    @Nonnull
    private final OverallState overallState;
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcInstallStates;
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress;
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError;
    @Nonnull
    private final ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents;
    @Nonnull
    private final Progress progress;

    /**
     * The version each DLC is being moved to, as opposed to currentDlcVersions; neither map takes
     * part in equals or hashCode.
     */
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions;

    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, Version> currentDlcVersions;

    public ChopsStateImpl() {
        this(
            OverallState.UNKNOWN,
            ImmutableMap.<ChopsDlcToProductBindingKey, InstallState>of(),
            ImmutableMap.<ChopsDlcToProductBindingKey, Progress>of(),
            ImmutableMap.<ChopsDlcToProductBindingKey, String>of(),
            ImmutableMultimap.<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey>of(),
            ImmutableMap.<ChopsDlcToProductBindingKey, Version>of(),
            ImmutableMap.<ChopsDlcToProductBindingKey, Version>of(),
            SimpleProgress.ZERO);
    }


    /**
     * Stores the given collections as they are, so the immutable collection types are what keep
     * the snapshot from changing. Preconditions throws NullPointerException for a null
     * overallState, dlcInstallStates, dlcInstallProgress, dlcError, targetDlcVersions or progress.
     */
    public ChopsStateImpl(
        @Nonnull OverallState overallState,
        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcInstallStates,
        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress,
        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError,
        @Nonnull ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents,
        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions,
        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> currentDlcVersions,
        @Nonnull Progress progress) {
        this.dlcParents = dlcParents;
        Preconditions.checkNotNull(overallState);
        Preconditions.checkNotNull(dlcInstallStates);
        Preconditions.checkNotNull(dlcInstallProgress);
        Preconditions.checkNotNull(dlcError);
        Preconditions.checkNotNull(targetDlcVersions);
        Preconditions.checkNotNull(progress);

        this.overallState = overallState;
        this.dlcInstallStates = dlcInstallStates;
        this.dlcInstallProgress = dlcInstallProgress;
        this.dlcError = dlcError;
        this.targetDlcVersions = targetDlcVersions;
        this.currentDlcVersions = currentDlcVersions;
        this.progress = progress;
    }

    @Nonnull
    public ImmutableMap<ChopsDlcToProductBindingKey, Version> getCurrentDlcVersions() {
        return currentDlcVersions;
    }

    @Nonnull
    @Override
    public OverallState getOverallState() {
        return overallState;
    }

    @Nonnull
    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStates() {
        return dlcInstallStates;
    }

    /**
     * Returns null when no target version is recorded for the key, unlike the defaulting lookups
     * below.
     */
    @Override
    public Version getDlcVersion(ChopsDlcToProductBindingKey chopsDlcToProductBindingKey) {
        return targetDlcVersions.get(chopsDlcToProductBindingKey);
    }

    @Override
    public Version getCurrentDlcVersion(ChopsDlcToProductBindingKey chopsDlcToProductBindingKey) {
        return currentDlcVersions.get(chopsDlcToProductBindingKey);
    }

    @Nonnull
    public ImmutableMap<ChopsDlcToProductBindingKey, Progress> getDlcInstallProgress() {
        return dlcInstallProgress;
    }

    @Nonnull
    public ImmutableMap<ChopsDlcToProductBindingKey, String> getDlcError() {
        return dlcError;
    }

    @Override
    public Progress getProgress() {
        return progress;
    }

    /**
     * An absent key gives InstallState.UNKNOWN; ImmutableMap holds no null values, so the result
     * is never null.
     */
    @Nonnull
    @Override
    public InstallState getDlcInstallState(ChopsDlcToProductBindingKey dlcToProductBindingKey) {
        if(dlcInstallStates.containsKey(dlcToProductBindingKey)) {
            return dlcInstallStates.get(dlcToProductBindingKey);
        } else {
            return InstallState.UNKNOWN;
        }
    }

    @Override
    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
        return dlcInstallStates;
    }

    @Nonnull
    @Override
    public Progress getDlcProgress(String dlcToWaitFor) {
        throw new RuntimeException("not implemented");
    }

    /**
     * An absent key gives SimpleProgress.ZERO instead of null.
     */
    @Nonnull
    @Override
    public Progress getDlcProgress(ChopsDlcToProductBindingKey dlcToWaitFor) {
        if(dlcInstallProgress.containsKey(dlcToWaitFor)) {
            return dlcInstallProgress.get(dlcToWaitFor);
        } else {
            return SimpleProgress.ZERO;
        }
    }

    /**
     * An absent key gives an empty string rather than null.
     */
    @Nonnull
    @Override
    public String getDlcError(ChopsDlcToProductBindingKey dlcBindingKey) {
        if(dlcError.containsKey(dlcBindingKey)) {
            return dlcError.get(dlcBindingKey);
        } else {
            return "";
        }
    }

    @Nonnull
    @Override
    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
        return dlcParents;
    }

    /**
     * An unknown DLC is judged by InstallState.UNKNOWN's isWorking result, because
     * getDlcInstallState supplies that default.
     */
    @Override
    public boolean isWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        return getDlcInstallState(dlcBindingKey).isWorking();
    }

    @Override
    public boolean isDiscovering() {
        return overallState.isDiscovering();
    }

    /**
     * Returns true if Chops Client is processing commands.
     *
     * @return if Chops Client is processing commands
     */
    @Override
    public boolean isWorking() {
        return overallState.isWorking();
    }

    @Override
    public boolean isIdle() {
        return overallState.isIdle();
    }

    @Override
    public boolean isBroken() {
        return overallState.isBroken();
    }

    /**
     * Requires an exact match on CHOPS_BROKEN_IDLE, unlike isBroken, which asks the OverallState.
     */
    @Override
    public boolean isBrokenIdle() {
        return overallState == OverallState.CHOPS_BROKEN_IDLE;
    }


    /**
     * Shows only the install states, overall state and progress; errors, parents, per-DLC progress
     * and versions are left out.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .add("dlcInstallStates", dlcInstallStates)
            .add("overallState", overallState)
            .add("progress", getProgress())
            .toString();
    }

    /**
     * Compares error texts, per-DLC progress, install states, parents, overall state and total
     * progress. Target and current versions are not compared, so two states that differ only in
     * versions are equal. The classes must match exactly, so a subclass instance is never equal to
     * a ChopsStateImpl.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChopsStateImpl that = (ChopsStateImpl) o;

        if (!dlcError.equals(that.dlcError)) {
            return false;
        }
        if (!dlcInstallProgress.equals(that.dlcInstallProgress)) {
            return false;
        }
        if (!dlcInstallStates.equals(that.dlcInstallStates)) {
            return false;
        }
        if (!dlcParents.equals(that.dlcParents)) {
            return false;
        }
        if (overallState != that.overallState) {
            return false;
        }
        if (!progress.equals(that.progress)) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same six fields as equals with the usual 31 multiplier, so states that are
     * equal get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = overallState.hashCode();
        result = 31 * result + dlcInstallStates.hashCode();
        result = 31 * result + dlcInstallProgress.hashCode();
        result = 31 * result + dlcError.hashCode();
        result = 31 * result + dlcParents.hashCode();
        result = 31 * result + progress.hashCode();
        return result;
    }

    @Nonnull
    public ImmutableMap<ChopsDlcToProductBindingKey, Version> getTargetDlcVersions() {
        return targetDlcVersions;
    }
}
