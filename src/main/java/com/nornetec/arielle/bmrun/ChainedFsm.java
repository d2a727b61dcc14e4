package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Chained FSM executes a sequence of subordinate FSMs until one of them actually changes state.
 * Thus no subordinate FSM chain will be executed until predecessors exhaust all their state transitions.
 */
public class ChainedFsm implements BmRunFsm {
    private final ImmutableList<BmRunFsm> chainedSubFsmList;

    public ChainedFsm(List<BmRunFsm> chainedSubFsmList) {
        this.chainedSubFsmList = ImmutableList.copyOf(chainedSubFsmList);
    }

    @Override
    public BmRunExecutionState processFsmEvent(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState origExecState = fsmEvent.getExecutionState();
        // Order matters: earlier FSMs override later ones, so the first one returning a state not
        // equal to the original wins.
        for (BmRunFsm runStrategy : chainedSubFsmList) {
            BmRunExecutionState newState = runStrategy.processFsmEvent(fsmEvent);
            if (!newState.equals(origExecState)) {
                return newState;
            }
        }
        // No FSM changed anything, so the original state is a self transition.
        return origExecState;
    }

    @Override
    public String toString() {
        return "ChainedFsm:" + chainedSubFsmList;
    }
}
