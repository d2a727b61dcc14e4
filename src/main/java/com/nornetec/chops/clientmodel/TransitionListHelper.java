/*
 * Wraps an ordered list of transitions and answers queries about it: the first and last entries,
 * the latest overall and per-DLC install states, and the run of distinct states seen across the
 * list. On an empty list the first and last lookups return ChopsTransition.EMPTY, and every
 * "latest" or "first" accessor chains through those two. The change lists start from the state
 * before the first transition and append a value only when it differs from the one before, so
 * repeats collapse.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

public class TransitionListHelper {

    private final ImmutableList<ChopsTransition> transitions;

    public TransitionListHelper(ImmutableList<ChopsTransition> transitions) {
        this.transitions = transitions;
    }

    /**
     * With an empty list this returns ChopsTransition.EMPTY rather than throwing, so callers
     * chaining getNewState() on it read EMPTY's states.
     */
    public ChopsTransition getLastTransition() {
        if (transitions.size() > 0) {
            return transitions.get(transitions.size() - 1);
        } else {
            return ChopsTransition.EMPTY;
        }
    }

    public ChopsTransition getFirstTransition() {
        if (transitions.size() > 0) {
            return transitions.get(0);
        } else {
            return ChopsTransition.EMPTY;
        }
    }

    /**
     * Uses the first transition's previous state, which is the state before anything in the list
     * happened.
     */
    public OverallState getFirstOverallState() {
        return getFirstTransition().getPrevState().getOverallState();
    }

    public OverallState getLatestOverallState() {
        return getLastTransition().getNewState().getOverallState();
    }

    /**
     * Example: starting state A and transitions whose overall states are A, A, B, A give [A, B,
     * A]; starting state UNKNOWN and states B, B give [B].
     */
    public ImmutableList<OverallState> getChangedOverallStates() {
        ImmutableList.Builder<OverallState> builder = new ImmutableList.Builder<>();
        OverallState prev = getFirstOverallState();
        // An UNKNOWN starting state is left out so the list begins with the first real state; prev
        // stays UNKNOWN for the comparisons in the loop.
        if (prev != OverallState.UNKNOWN) {
            builder.add(prev);
        }
        for (ChopsTransition transition : transitions) {
            if (prev != transition.getOverallState()) {
                prev = transition.getOverallState();
                builder.add(prev);
            }
        }
        return builder.build();
    }

    /**
     * Transitions whose map lacks the key are skipped, so a DLC missing from a state is never
     * treated as a change; for example, states INSTALLED, (absent), INSTALLED yield just
     * [INSTALLED].
     */
    public ImmutableList<InstallState> getChangedDlcInstallStates(ChopsDlcToProductBindingKey dlcBindingKey) {
        ImmutableList.Builder<InstallState> builder = new ImmutableList.Builder<>();
        InstallState prev = getFirstDlcInstallState(dlcBindingKey);
        if (prev != InstallState.UNKNOWN) {
            builder.add(prev);
        }
        for (ChopsTransition transition : transitions) {
            ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcStateMap = transition.getDlcInstallStateMap();
            if (dlcStateMap.containsKey(dlcBindingKey) && prev != dlcStateMap.get(dlcBindingKey)) {
                prev = dlcStateMap.get(dlcBindingKey);
                builder.add(prev);
            }
        }
        return builder.build();

    }

    /**
     * Scans previous states in order and takes the first one that mentions the key, since earlier
     * transitions may not yet include this DLC; UNKNOWN if none does.
     */
    private InstallState getFirstDlcInstallState(ChopsDlcToProductBindingKey dlcBindingKey) {
        for (ChopsTransition transition : transitions) {
            ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcStateMap = transition
                    .getPrevState().getDlcInstallStateMap();
            if (dlcStateMap.containsKey(dlcBindingKey)) {
                return dlcStateMap.get(dlcBindingKey);
            }
        }
        return InstallState.UNKNOWN;
    }

    public InstallState getInstallStateForDlc(String dlcName) {
        return getInstallStateForDlc(new ChopsDlcToProductBindingKey(dlcName));
    }

    public InstallState getInstallStateForDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        return getLastTransition().getNewState().getDlcInstallState(dlcBindingKey);
    }

    public ImmutableList<InstallState> getActualDlcStateTransitions(String dlcName) {
        return getChangedDlcInstallStates(new ChopsDlcToProductBindingKey(dlcName));
    }

    /**
     * Collects new states from the first transition whose overall state equals from, up to and
     * including the first one equal to to. If from never occurs the list is empty; if to never
     * follows, it runs to the end; if one transition matches both, the list has one entry.
     */
    public ImmutableList<ChopsState> getStatesFrom(OverallState from, OverallState to) {
        ImmutableList.Builder<ChopsState> builder = new ImmutableList.Builder<>();
        boolean started = false;
        for (ChopsTransition transition : transitions) {
            if (transition.getOverallState() == from) {
                started = true;
            }
            if (!started) {
                continue;
            }
            builder.add(transition.getNewState());
            if (transition.getOverallState() == to) {
                break;
            }
        }
        return builder.build();
    }

    public ImmutableList<ChopsTransition> getTransitions() {
        return transitions;
    }

    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getLatestDlcStateMap() {
        return getLastTransition().getNewState().getDlcInstallStateMap();
    }

    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getLatestChainedDlcParentMap() {
        return getLastTransition().getNewState().getChainedDlcParentMap();
    }

    @Override
    public String toString() {
        // Output is the header, then one transition per line, then one extra newline.
        StringBuffer s = new StringBuffer("Transitions:{\n");
        for (ChopsTransition transition : transitions) {
            s.append(transition.toString());
            s.append("\n");
        }
        s.append("\n");
        return s.toString();
    }
}
