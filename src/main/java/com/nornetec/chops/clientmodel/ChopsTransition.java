package com.nornetec.chops.clientmodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class ChopsTransition implements ChopsState {

    /**
     * Both sides are the same empty state, so every edge predicate that needs a difference between
     * them returns false.
     */
    public final static ChopsTransition EMPTY = new ChopsTransition(ChopsStateImpl.EMPTY, ChopsStateImpl.EMPTY);

    @Nonnull
    private final ChopsState prevState;
    @Nonnull
    private final ChopsState newState;

    public ChopsTransition(ChopsState prevState, ChopsState newState) {
        Preconditions.checkNotNull(prevState);
        Preconditions.checkNotNull(newState);
        this.prevState = prevState;
        this.newState = newState;
    }

    @Override
    public String toString() {
        // Output looks like "{A -> B, 40% -> 60%, key:X -> Y}", with each part present only when
        // it changed.
        StringBuilder builder = new StringBuilder("{");
        if (prevState.getOverallState() != newState.getOverallState()) {
            builder.append(prevState.getOverallState().toString());
            builder.append(" -> ");
            builder.append(newState.getOverallState().toString());
        }
        if (prevState.getProgress().getPercentage() != newState.getProgress().getPercentage()) {
            builder.append(", ");
            builder.append(prevState.getProgress().getPercentage());
            builder.append("% -> ");
            builder.append(newState.getProgress().getPercentage());
            builder.append("%");
        }
        for (ChopsDlcToProductBindingKey changedDlcBindingKey : getChangedInstallStates()) {
            builder.append(", ");
            builder.append(changedDlcBindingKey.toString());
            builder.append(":");
            builder.append(prevState.getDlcInstallState(changedDlcBindingKey));
            builder.append(" -> ");
            builder.append(newState.getDlcInstallState(changedDlcBindingKey));
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Keys whose install state differs between the two maps, including keys present in only one
     * map. A key whose value changed appears twice in the symmetric difference, as (a=INSTALLING)
     * and (a=INSTALLED); the set builder keeps it once, giving {a}. Empty exactly when
     * didInstallStateChange is false, because Map equality is entry-set equality.
     */
    public ImmutableSet<ChopsDlcToProductBindingKey> getChangedInstallStates() {
        Sets.SetView<Map.Entry<ChopsDlcToProductBindingKey, InstallState>> dlcStatesDiff = Sets.symmetricDifference(prevState.getDlcInstallStateMap().entrySet(), newState.getDlcInstallStateMap().entrySet());
        ImmutableSet.Builder<ChopsDlcToProductBindingKey> changedDlcBindingKeysBuilder = ImmutableSet.builder();
        for (Map.Entry<ChopsDlcToProductBindingKey, InstallState> e : dlcStatesDiff) {
            changedDlcBindingKeysBuilder.add(e.getKey());
        }
        return changedDlcBindingKeysBuilder.build();
    }

    @Nonnull
    public ChopsState getNewState() {
        return newState;
    }

    @Nonnull
    public ChopsState getPrevState() {
        return prevState;
    }

    @Nonnull
    @Override
    public Progress getProgress() {
        return newState.getProgress();
    }

    @Nonnull
    @Override
    public InstallState getDlcInstallState(ChopsDlcToProductBindingKey dlcBindingKey) {
        return newState.getDlcInstallState(dlcBindingKey);
    }

    @Override
    public Version getDlcVersion(ChopsDlcToProductBindingKey key) {
        return newState.getDlcVersion(key);
    }

    @Override
    public Version getCurrentDlcVersion(ChopsDlcToProductBindingKey key) {
        return newState.getCurrentDlcVersion(key);
    }

    @Nonnull
    @Override
    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
        return newState.getDlcInstallStateMap();
    }

    @Nonnull
    @Override
    public Progress getDlcProgress(String dlcName) {
        return newState.getDlcProgress(dlcName);
    }

    @Nonnull
    @Override
    public Progress getDlcProgress(ChopsDlcToProductBindingKey dlcBindingKey) {
        return newState.getDlcProgress(dlcBindingKey);
    }

    @Nonnull
    @Override
    public String getDlcError(ChopsDlcToProductBindingKey dlcBindingKey) {
        return newState.getDlcError(dlcBindingKey);
    }

    @Nonnull
    @Override
    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
        return newState.getChainedDlcParentMap();
    }

    @Nonnull
    @Override
    public OverallState getOverallState() {
        return newState.getOverallState();
    }

    /**
     * DISCOVERY_STATES includes DISCOVERY_SUCCESS, DISCOVERY_FAILED and CANCELING_DISCOVERY. So
     * DISCOVERING -> DISCOVERY_SUCCESS does not count; DISCOVERY_SUCCESS -> IDLE_DISCOVERY_DONE
     * does.
     */
    public boolean isStopDiscovery() {
        return prevState.getOverallState().isDiscovering() && !newState.getOverallState().isDiscovering();
    }

    public boolean isStartWorkingOnDlcs() {
        return !prevState.getOverallState().isWorkingOnDlcs() && newState.getOverallState().isWorkingOnDlcs();
    }

    public boolean isFromTo(OverallState from, OverallState to) {
        return prevState.getOverallState() == from && newState.getOverallState() == to;
    }

    public boolean isStopWorkingOnDlcs() {
        return prevState.getOverallState().isWorkingOnDlcs() && !newState.getOverallState().isWorkingOnDlcs();
    }

    /**
     * Narrower than isStopWorkingOnDlc: only an installing state (including updating or repairing)
     * that ends in INSTALLED or INSTALLED_CHAINED.
     */
    public boolean isStopWorkOnDlc(ChopsDlcToProductBindingKey dlc) {
        return prevState.getDlcInstallState(dlc).isInstalling() && newState.getDlcInstallState(dlc).isInstalled();
    }

    public boolean isWorkingOnDlcs() {
        return newState.getOverallState().isWorkingOnDlcs();
    }

    public boolean isStartIdle() {
        return !prevState.getOverallState().isIdle() && newState.getOverallState().isIdle();
    }

    public boolean isStopIdle() {
        return prevState.getOverallState().isIdle() && !newState.getOverallState().isIdle();
    }

    /**
     * True only if at least one queried key went from working to idle and no other queried key is
     * still working in the new state. Example: a INSTALLING->INSTALLED and b IDLE->IDLE gives 1
     * stopped, 0 working, so true; if b is UNINSTALLING in the new state, false. An empty
     * collection gives false.
     */
    public boolean isStopWorkingOnDlcs(Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {
        int stillWorking = 0;
        int justStoppedWorking = 0;
        for (ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
            if (isStopWorkingOnDlc(dlcBindingKey)) {
                justStoppedWorking++;
            } else if (isWorkingOnDlc(dlcBindingKey)) {
                stillWorking++;
            }
        }
        return justStoppedWorking > 0 && stillWorking == 0;
    }

    @Override
    public boolean isWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        return newState.isWorkingOnDlc(dlcBindingKey);
    }

    @Override
    public boolean isDiscovering() {
        return getOverallState().isDiscovering();
    }

    @Override
    public boolean isWorking() {
        return getOverallState().isWorking();
    }

    @Override
    public boolean isIdle() {
        return getOverallState().isIdle();
    }

    public boolean isStartWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        InstallState prevDlcState = prevState.getDlcInstallState(dlcBindingKey);
        InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
        return prevDlcState.isIdle() && newDlcState.isWorking();
    }

    public boolean isStopWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        InstallState prevDlcState = prevState.getDlcInstallState(dlcBindingKey);
        InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
        return prevDlcState.isWorking() && newDlcState.isIdle();
    }

    /**
     * Only CANCELING_DISCOVERY or CANCELING_DLC_WORK count as canceling, so leaving
     * CHOPS_BROKEN_CANCELING does not report a cancel.
     */
    public boolean isCancelled() {
        return newState.getOverallState().isIdle() && prevState.getOverallState().isCanceling();
    }

    public boolean isEnterBrokenIdle() {
        return !prevState.isBrokenIdle() && newState.isBrokenIdle();
    }

    @Override
    public boolean isBroken() {
        return newState.isBroken();
    }

    @Override
    public boolean isBrokenIdle() {
        return newState.isBrokenIdle();
    }

    /**
     * Same counting as the stop variant: at least one queried key must go idle -> working, and
     * none of the others may already be working in the new state. An empty collection gives false.
     */
    public boolean isStartWorkingOnDlcs(Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {
        int alreadyWorking = 0;
        int justStartedWorking = 0;
        for (ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
            if (isStartWorkingOnDlc(dlcBindingKey)) {
                justStartedWorking++;
            } else if (isWorkingOnDlc(dlcBindingKey)) {
                alreadyWorking++;
            }
        }
        return justStartedWorking > 0 && alreadyWorking == 0;
    }

    /**
     * Returns on the first queried key whose new install state is working; an empty collection
     * gives false.
     */
    public boolean isWorkingOnDlcs(Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {
        for (ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
            InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
            if (newDlcState.isWorking()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChopsTransition that = (ChopsTransition) o;

        return newState.equals(that.newState) && prevState.equals(that.prevState);
    }

    @Override
    public int hashCode() {
        int result = prevState.hashCode();
        result = 31 * result + newState.hashCode();
        return result;
    }

    public boolean didOverallStateChange() {
        return newState.getOverallState() != prevState.getOverallState();
    }

    public boolean didInstallStateChange() {
        return !newState.getDlcInstallStateMap().equals(prevState.getDlcInstallStateMap());
    }

    /**
     * Exact match only, so CANCELING_DLC_WORK is false here although isWorkingOnDlcs() treats it
     * as working.
     */
    public boolean isNowWorkingOnDlcs() {
        return newState.getOverallState() == OverallState.WORKING_ON_DLCS;
    }

    public boolean isDlcInstallStateTransition(String dlcName, InstallState fromState, InstallState toState) {
        // The key is built from the name alone, so it matches only entries whose key equals one
        // made from that name.
        ChopsDlcToProductBindingKey dlcKey = new ChopsDlcToProductBindingKey(dlcName);
        return fromState == prevState.getDlcInstallState(dlcKey)
                && toState == newState.getDlcInstallState(dlcKey);
    }
}
