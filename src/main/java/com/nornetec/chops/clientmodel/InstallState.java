/*
 * Per-DLC install state, grouped into category sets that the query methods test against. Working
 * states are the installing and uninstalling groups; every other constant, including
 * NOT_DISCOVERED, ERROR and UNKNOWN, counts as idle. The terminal flag is set per constant and is
 * independent of the working/idle split.
 */
package com.nornetec.chops.clientmodel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;

public enum InstallState {

    NOT_DISCOVERED,

    INSTALLED(true),

    INSTALLED_CHAINED(true),

    UPDATING,

    REPAIRING,

    REPAIR_ABOUT_TO_START,

    REPAIR_CHAINED_ABOUT_TO_START,

    INSTALLING,

    INSTALLING_CHAINED,

    INSTALL_AVAILABLE(true),

    INSTALL_AVAILABLE_CHAINED(true),

    UPDATE_REQUIRED(true),

    UPDATE_REQUIRED_CHAINED(true),

    IDLE(true),

    NOT_AVAILABLE(true),

    NOT_AVAILABLE_DUE_TO_LICENSE(true),

    UNINSTALL_REQUESTED,

    UNINSTALLING,

    UNINSTALLING_CHAINED,

    ERROR(true),

    UNKNOWN,

    REPAIRING_CHAINED,

    FIXED_INSTALL(true),

    /**
     * User doesn't own the product needed to download and install this DLC
     */
    NOT_OWNED,

    /**
     * The DLC's prerequisite apps aren't on the required version for the DLC to be installable.
     */
    UPGRADE_REQUIRED,

    UNINSTALL_PENDING;

    /**
     * The static sets initialise after all constants and in declaration order. ALL_STATES and
     * WORKING_STATES must stay above IDLE_STATES, which is derived from them.
     */
    private final static ImmutableSet<InstallState> ALL_STATES = Sets.immutableEnumSet(Arrays.asList(InstallState.values()));

    /**
     * UPDATING and REPAIRING belong here, so they count as installing and map to
     * DlcCommand.INSTALL.
     */
    private final static ImmutableSet<InstallState> INSTALLING_STATES = Sets.immutableEnumSet(UPDATING, REPAIRING, INSTALLING, INSTALLING_CHAINED);

    private final static ImmutableSet<InstallState> UNINSTALLING_STATES = Sets.immutableEnumSet(UNINSTALL_REQUESTED, UNINSTALLING, UNINSTALLING_CHAINED);

    /**
     * Seven states in total; isWorking and isIdle depend only on this set.
     */
    private final static ImmutableSet<InstallState> WORKING_STATES = Sets.immutableEnumSet(Sets.union(INSTALLING_STATES, UNINSTALLING_STATES));

    private final static ImmutableSet<InstallState> UPDATEABLE_STATES = Sets.immutableEnumSet(INSTALL_AVAILABLE, UPDATE_REQUIRED, INSTALL_AVAILABLE_CHAINED, UPDATE_REQUIRED_CHAINED);

    private final static ImmutableSet<InstallState> INSTALLABLE_STATES = Sets.immutableEnumSet(INSTALL_AVAILABLE, INSTALL_AVAILABLE_CHAINED);

    /**
     * States that this DLC should be updateable per se
     * i.e. not a dependency, dependencies get state assigned from DLC that has dependency.
     * So this state includes all roots, but no chained nodes
     */
    private final static ImmutableSet<InstallState> UPDATEABLE_ROOT_STATES = Sets.immutableEnumSet(INSTALL_AVAILABLE, UPDATE_REQUIRED);

    /**
     * Complement of WORKING_STATES, so membership here always matches isIdle().
     */
    public final static ImmutableSet<InstallState> IDLE_STATES = Sets.immutableEnumSet(Sets.difference(ALL_STATES, WORKING_STATES));

    private final boolean terminalState;

    InstallState() {
        this(false);
    }

    InstallState(boolean terminalState) {
        this.terminalState = terminalState;
    }


    /**
     * @return TRUE if this state is marked as terminal, FALSE otherwise
     */
    public boolean isTerminalState() {
        return terminalState;
    }

    public boolean isInitialState() {
        return this == NOT_DISCOVERED;
    }

    public boolean isWorking() {
        return WORKING_STATES.contains(this);
    }

    public boolean isIdle() {
        return !isWorking();
    }

    /**
     * True if any value is working; an empty iterable gives false.
     */
    public static boolean isWorking(Iterable<InstallState> values) {
        boolean isWorking = false;
        for (InstallState value : values) {
            isWorking = isWorking || value.isWorking();
        }
        return isWorking;
    }

    /**
     * Only the update-required states, not the install-available ones
     */
    public boolean isUpdateableOnly() {
        return UPDATE_REQUIRED.equals(this) || UPDATE_REQUIRED_CHAINED.equals(this);
    }

    public boolean isUpdateable() {
        return UPDATEABLE_STATES.contains(this);
    }

    public boolean isUpdateableRootState() {
        return UPDATEABLE_ROOT_STATES.contains(this);
    }

    public boolean isInstallable() {
        return INSTALLABLE_STATES.contains(this);
    }

    public boolean isInstalled() {
        return this == INSTALLED_CHAINED || this == INSTALLED;
    }

    public boolean isInstalling() {
        return INSTALLING_STATES.contains(this);
    }

    public boolean isUninstalling() {
        return UNINSTALLING_STATES.contains(this);
    }

    /**
     * Working states map to INSTALL or UNINSTALL; all idle states give UNKNOWN. REPAIR is never
     * returned, since repairing falls under installing.
     */
    public DlcCommand getCorrespondingCommand() {
        if (isInstalling()) {
            return DlcCommand.INSTALL;
        } else if (isUninstalling()) {
            return DlcCommand.UNINSTALL;
        } else {
            return DlcCommand.UNKNOWN;
        }
    }
}
