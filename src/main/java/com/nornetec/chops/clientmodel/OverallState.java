/*
 * Overall process state, queried through overlapping category sets rather than the deprecated
 * terminal flag. A state can be in several sets at once; CANCELING_DISCOVERY is both discovering
 * and discovery-done.
 */
package com.nornetec.chops.clientmodel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public enum OverallState {

    UNKNOWN(true),

    /**
     * Discovery is not done and we are not discovering
     */
    DISCOVERY_NOT_DONE(false),

    IDLE_DISCOVERY_DONE(false),

    START_DISCOVERY(false),

    DISCOVERY_ABOUT_TO_START(false),

    DISCOVERING(false),

    DISCOVERY_INSTALLED_CHECKED(false),

    DISCOVERY_FAILED(true),

    DISCOVERY_SUCCESS(true),

    WORKING_ON_DLCS(false),

    CANCELING_DISCOVERY(false),

    CANCELING_DLC_WORK(false),

    CHOPS_BROKEN_CANCELING(true),

    CHOPS_BROKEN_IDLE(true);

    private final boolean terminalState;

    /**
     * Includes the finished results DISCOVERY_SUCCESS and DISCOVERY_FAILED, so isDiscovering stays
     * true until the state leaves discovery entirely.
     */
    public final static ImmutableSet<OverallState> DISCOVERY_STATES = Sets.immutableEnumSet(START_DISCOVERY, DISCOVERY_ABOUT_TO_START, DISCOVERING, DISCOVERY_INSTALLED_CHECKED, DISCOVERY_FAILED, DISCOVERY_SUCCESS, CANCELING_DISCOVERY);

    /**
     * WORKING_ON_DLCS and CANCELING_DISCOVERY also count as discovery done; DISCOVERY_FAILED does
     * not.
     */
    private static final ImmutableSet<OverallState> DISCOVERY_DONE_STATES = Sets.immutableEnumSet(IDLE_DISCOVERY_DONE, WORKING_ON_DLCS, DISCOVERY_SUCCESS, CANCELING_DISCOVERY);

    /**
     * Only these three are idle; isWorking is the complement, so UNKNOWN, DISCOVERY_FAILED and
     * CHOPS_BROKEN_CANCELING all count as working.
     */
    public final static ImmutableSet<OverallState> IDLE_STATES = Sets.immutableEnumSet(IDLE_DISCOVERY_DONE, CHOPS_BROKEN_IDLE, DISCOVERY_NOT_DONE);

    private final static ImmutableSet<OverallState> WORKING_ON_DLCS_STATES = Sets.immutableEnumSet(WORKING_ON_DLCS, CANCELING_DLC_WORK);

    public final static ImmutableSet<OverallState> BROKEN_STATES = Sets.immutableEnumSet(CHOPS_BROKEN_CANCELING, CHOPS_BROKEN_IDLE);

    OverallState(boolean terminalState) {
        this.terminalState = terminalState;
    }

    /**
     * @return TRUE if this state is marked as terminal, FALSE otherwise
     * @deprecated use the state queries such as {@link #isIdle()} instead
     */
    @Deprecated
    public boolean isTerminalState() {
        return terminalState;
    }

    public boolean isWorking() {
        return !isIdle();
    }

    public boolean isIdle() {
        return IDLE_STATES.contains(this);
    }

    public boolean isWorkingOnDlcs() {
        return WORKING_ON_DLCS_STATES.contains(this);
    }

    public boolean isDiscovering() {
        return DISCOVERY_STATES.contains(this);
    }

    public boolean isDiscoveryDone() {
        return DISCOVERY_DONE_STATES.contains(this);
    }

    public boolean isBroken() {
        return BROKEN_STATES.contains(this);
    }

    /**
     * CHOPS_BROKEN_CANCELING is not included here; isBroken covers it instead.
     */
    public boolean isCanceling() {
        return this == CANCELING_DISCOVERY || this == CANCELING_DLC_WORK;
    }
}
