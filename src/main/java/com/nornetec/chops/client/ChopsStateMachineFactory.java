/*
 * Builds stateless4j state machines from a handlers object. The overall machine tracks discovery,
 * DLC work, cancelling and a broken-engine mode, and each DLC gets its own machine for install,
 * update, repair and uninstall. Triggers come from several sources: user commands (OverallCommand,
 * DlcCommand), engine callback states (DiscoveryState, UpdateState, UninstallState), discovered
 * UpdateType values and client-internal ChopsClientTrigger values. Entry actions are bound to
 * handler methods by name through the Reflection* helpers, so renaming a handler method means
 * changing its string here. Each public getter builds the config first, then creates the machine,
 * then binds the unhandled-trigger handler on that machine.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.fsmutil.ReflectionAction;
import com.nornetec.arielle.fsmutil.ReflectionAction1;
import com.nornetec.arielle.fsmutil.ReflectionActionWithArg;
import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.UpdateType;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.transitions.Transition;

public class ChopsStateMachineFactory {

    /**
     * Its source, destination and trigger are all null, so it describes no real transition; it is
     * passed only to ReflectionAction1.bindTransitionArg when the shared cancel action is bound.
     */
    private static final Transition<OverallState, ChopsTrigger> TRANSITION_TYPE_TOKEN = new Transition<>(
            null, null, null);

    /**
     * The overall machine always starts in DISCOVERY_NOT_DONE. The unhandled handler is bound to
     * the machine itself, not the config, so it can only be attached after the machine exists.
     */
    public static StateMachine<OverallState, ChopsTrigger>
    getOverallMachine(ChopsOverallStateHandlers handlers) {
        StateMachineConfig<OverallState, ChopsTrigger> config = getOverallStateMachineConfig(handlers);
        StateMachine<OverallState, ChopsTrigger> machine = new StateMachine<>(OverallState.DISCOVERY_NOT_DONE, config);
        FsmFactoryUtil.bindUnhandledStateHandler(handlers, machine);
        return machine;
    }

    static StateMachineConfig<OverallState, ChopsTrigger>
    getOverallStateMachineConfig(ChopsOverallStateHandlers handlers) {
        StateMachineConfig<OverallState, ChopsTrigger> config = new StateMachineConfig<>();
        FsmFactoryUtil.bindAnyStateHandler(handlers, config);

        // stateless4j runs entry actions in the order they were added, so onSomeIdleState runs
        // before onIdleDiscoveredState; DISCOVERY_NOT_DONE shares only the first of the two.
        config.configure(OverallState.IDLE_DISCOVERY_DONE).
                onEntry(ReflectionAction.bind(handlers, "onSomeIdleState")).
                onEntry(ReflectionAction.bind(handlers, "onIdleDiscoveredState"));
        config.configure(OverallState.DISCOVERY_NOT_DONE).
                onEntry(ReflectionAction.bind(handlers, "onSomeIdleState"));

        // Starting discovery
        config.configure(OverallState.IDLE_DISCOVERY_DONE).
                permitIf(OverallCommand.START_DISCOVERY, OverallState.START_DISCOVERY, IsChopsEngineIdle.FUNC);
        // START_DISCOVERY is guarded by IsChopsEngineIdle.FUNC in all three idle states. When the
        // guard returns false, stateless4j treats the trigger as unhandled instead of moving.
        config.configure(OverallState.DISCOVERY_NOT_DONE).
                permitIf(OverallCommand.START_DISCOVERY, OverallState.START_DISCOVERY, IsChopsEngineIdle.FUNC);
        config.configure(OverallState.CHOPS_BROKEN_IDLE).
                permitIf(OverallCommand.START_DISCOVERY, OverallState.START_DISCOVERY, IsChopsEngineIdle.FUNC);
        // Entering START_DISCOVERY calls startDiscovery. The engine's DiscoveryState callbacks
        // then walk ABOUT_TO_START, DISCOVERING and INSTALLED_COMPLETED in that order.
        config.configure(OverallState.START_DISCOVERY).
                onEntry(ReflectionAction.bind(handlers, "startDiscovery"));
        // Discovery state transitions
        config.configure(OverallState.START_DISCOVERY).
                permit(DiscoveryCallback.DiscoveryState.DISCOVERY_ABOUT_TO_START, OverallState.DISCOVERY_ABOUT_TO_START);
        // Each discovery callback is permitted only in the state just before it. For example,
        // DISCOVERING arriving while still in START_DISCOVERY has no permit there.
        config.configure(OverallState.DISCOVERY_ABOUT_TO_START).
                permit(DiscoveryCallback.DiscoveryState.DISCOVERING, OverallState.DISCOVERING);
        config.configure(OverallState.DISCOVERING).
                permit(DiscoveryCallback.DiscoveryState.INSTALLED_COMPLETED, OverallState.DISCOVERY_INSTALLED_CHECKED);
        // A single shared action serves as the entry action of both DISCOVERY_SUCCESS and
        // DISCOVERY_FAILED. Apart from the cancel loop below, those states permit only
        // ChopsClientTrigger.IMMEDIATE, so leaving them depends on fireOverallAutomaticTransition
        // firing it.
        final Action immediateTrigger = ReflectionAction.bind(handlers, "fireOverallAutomaticTransition");
        config.configure(OverallState.DISCOVERY_INSTALLED_CHECKED).
                permit(DiscoveryCallback.DiscoveryState.COMPLETED, OverallState.DISCOVERY_SUCCESS);
        config.configure(OverallState.DISCOVERY_INSTALLED_CHECKED).
                permit(DiscoveryCallback.DiscoveryState.FAILED, OverallState.DISCOVERY_FAILED);
        // A failed discovery returns to DISCOVERY_NOT_DONE, from which START_DISCOVERY is again
        // permitted under the same guard.
        config.configure(OverallState.DISCOVERY_FAILED).
                permit(ChopsClientTrigger.IMMEDIATE, OverallState.DISCOVERY_NOT_DONE);

        config.configure(OverallState.DISCOVERY_SUCCESS).
                permit(ChopsClientTrigger.IMMEDIATE, OverallState.IDLE_DISCOVERY_DONE);

        // processDiscoveryResult is added before immediateTrigger, so the result is processed
        // before IMMEDIATE moves the machine to IDLE_DISCOVERY_DONE and that state's entry actions
        // run.
        config.configure(OverallState.DISCOVERY_SUCCESS).
                onEntry(ReflectionAction.bind(handlers, "processDiscoveryResult")).
                onEntry(immediateTrigger);
        config.configure(OverallState.DISCOVERY_FAILED).
                onEntry(immediateTrigger);

        // starting dlc work
        config.configure(OverallState.IDLE_DISCOVERY_DONE).
                permit(ChopsClientTrigger.START_DLC_WORK, OverallState.WORKING_ON_DLCS);
        // START_DLC_WORK is permitted only from IDLE_DISCOVERY_DONE, so DLC work needs a completed
        // discovery; DLC_WORK_OVER brings the machine back there.
        config.configure(OverallState.WORKING_ON_DLCS).
                permit(ChopsClientTrigger.DLC_WORK_OVER, OverallState.IDLE_DISCOVERY_DONE);

        // broken chops -> commands get ignored
        for (OverallCommand overallCommand : OverallCommand.values()) {
            // CHOPS_BROKEN_CANCELING ignores every OverallCommand. CHOPS_BROKEN_IDLE ignores all
            // of them except START_DISCOVERY, so the guarded permit configured above stays its
            // only behaviour for that trigger and discovery can still recover a broken engine.
            config.configure(OverallState.CHOPS_BROKEN_CANCELING).ignore(overallCommand);
            if (overallCommand != OverallCommand.START_DISCOVERY) {
                config.configure(OverallState.CHOPS_BROKEN_IDLE).ignore(overallCommand);
            }
        }
        // The same split applies to internal triggers. CHOPS_BROKEN_IDLE ignores all of them,
        // while CHOPS_BROKEN_CANCELING keeps ENGINE_SHUTDOWN_OVER, its way out.
        for (ChopsClientTrigger internalTrigger : ChopsClientTrigger.values()) {
            config.configure(OverallState.CHOPS_BROKEN_IDLE).ignore(internalTrigger);
            if (internalTrigger != ChopsClientTrigger.ENGINE_SHUTDOWN_OVER) {
                config.configure(OverallState.CHOPS_BROKEN_CANCELING).ignore(internalTrigger);
            }
        }

        // Handling chops breakage and recovery
        config.configure(OverallState.CHOPS_BROKEN_CANCELING).
                onEntry(ReflectionAction.bind(handlers, "onChopsBrokeCancel"));
        // One action is shared by both cancel states. stateless4j hands the entering Transition to
        // onChopsCancel, so the handler can tell, for example, a cancel from WORKING_ON_DLCS apart
        // from one from IDLE_DISCOVERY_DONE.
        Action1<Transition<OverallState,ChopsTrigger>> bindOnCancel = ReflectionAction1.bindTransitionArg(handlers, "onChopsCancel", TRANSITION_TYPE_TOKEN);
        config.configure(OverallState.CANCELING_DISCOVERY).
                onEntry(bindOnCancel);
        config.configure(OverallState.CANCELING_DLC_WORK).
                onEntry(bindOnCancel);

        // Of the permits configured here, ENGINE_SHUTDOWN_OVER is the only way out of
        // CHOPS_BROKEN_CANCELING, and guarded START_DISCOVERY is the only way out of
        // CHOPS_BROKEN_IDLE.
        config.configure(OverallState.CHOPS_BROKEN_CANCELING).
                permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.CHOPS_BROKEN_IDLE);
        config.configure(OverallState.CHOPS_BROKEN_IDLE).
                onEntry(ReflectionAction.bind(handlers, "onChopsBroken"));

        // setting cancel states
        config.configure(OverallState.WORKING_ON_DLCS).
                permit(OverallCommand.CANCEL, OverallState.CANCELING_DLC_WORK);
        // CANCEL from IDLE_DISCOVERY_DONE also enters CANCELING_DLC_WORK. That state goes back to
        // IDLE_DISCOVERY_DONE on either DLC_WORK_OVER or ENGINE_SHUTDOWN_OVER.
        config.configure(OverallState.IDLE_DISCOVERY_DONE).
                permit(OverallCommand.CANCEL, OverallState.CANCELING_DLC_WORK);
        // A cancel before discovery is done goes to CANCELING_DISCOVERY, which returns to
        // DISCOVERY_NOT_DONE on COMPLETED or ENGINE_SHUTDOWN_OVER.
        config.configure(OverallState.DISCOVERY_NOT_DONE).
                permit(OverallCommand.CANCEL, OverallState.CANCELING_DISCOVERY);

        // A repeated CANCEL while already cancelling leaves the state unchanged instead of
        // counting as unhandled.
        config.configure(OverallState.CANCELING_DISCOVERY).
                ignore(OverallCommand.CANCEL);
        config.configure(OverallState.CANCELING_DLC_WORK).
                ignore(OverallCommand.CANCEL);

        // canceling -> idle states
        config.configure(OverallState.CANCELING_DLC_WORK).
                permit(ChopsClientTrigger.DLC_WORK_OVER, OverallState.IDLE_DISCOVERY_DONE);
        // A discovery that completes after a cancel lands in DISCOVERY_NOT_DONE, not
        // DISCOVERY_SUCCESS, so processDiscoveryResult does not run for it.
        config.configure(OverallState.CANCELING_DISCOVERY).
                permit(DiscoveryCallback.DiscoveryState.COMPLETED, OverallState.DISCOVERY_NOT_DONE);

        // shutdown over -> idle states
        config.configure(OverallState.CANCELING_DLC_WORK).
                permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.IDLE_DISCOVERY_DONE);
        config.configure(OverallState.CANCELING_DISCOVERY).
                permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.DISCOVERY_NOT_DONE);

        // ignore shutdown over
        config.configure(OverallState.IDLE_DISCOVERY_DONE).
                ignore(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER);
        // In both idle states a stray ENGINE_SHUTDOWN_OVER is dropped rather than treated as
        // unhandled.
        config.configure(OverallState.DISCOVERY_NOT_DONE).
                ignore(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER);

        // Cancel possible during any discovery state
        for (OverallState discoveryState : OverallState.DISCOVERY_STATES) {
            // CANCELING_DISCOVERY is skipped because stateless4j's permit rejects a destination
            // equal to its source, and CANCEL is already ignored in that state.
            if (discoveryState != OverallState.CANCELING_DISCOVERY) {
                config.configure(discoveryState).permit(OverallCommand.CANCEL, OverallState.CANCELING_DISCOVERY);
            }
        }

        // ignore discovery progress states while canceling
        for(DiscoveryCallback.DiscoveryState discoveringState : DiscoveryCallback.DiscoveryState.WORKING_STATES) {
            // Progress callbacks in WORKING_STATES that still arrive from the engine during a
            // cancel are dropped instead of reaching the unhandled handler.
            config.configure(OverallState.CANCELING_DISCOVERY).ignore(discoveringState);
        }

        FsmFactoryUtil.configureFatalErrorTrigger(config);

        return config;
    }

    /**
     * One machine is built per DLC key. The caller chooses the starting state, and both the
     * all-states handler and the unhandled handler receive dlcKey.
     */
    public static StateMachine<InstallState, ChopsTrigger> getDlcMachine(
            ChopsDlcToProductBindingKey dlcKey,
            ChopsDlcStateHandlers handlers,
            InstallState activationState
    ) {
        StateMachineConfig<InstallState, ChopsTrigger> config = getDlcStateMachineConfig(dlcKey, handlers);
        StateMachine<InstallState, ChopsTrigger> machine = new StateMachine<>(activationState, config);
        FsmFactoryUtil.bindUnhandledTriggerHandler(dlcKey, handlers, machine);
        return machine;
    }

    static StateMachineConfig<InstallState, ChopsTrigger> getDlcStateMachineConfig(
            final ChopsDlcToProductBindingKey dlcKey,
            final ChopsDlcStateHandlers handlers
    ) {
        StateMachineConfig<InstallState, ChopsTrigger> config = new StateMachineConfig<>();
        FsmFactoryUtil.bindAllStatesHandler(dlcKey, handlers, config);

        // all idle states are substates of IDLE
        for (InstallState idleState : InstallState.IDLE_STATES) {
            // Every other IDLE_STATES member becomes a substate of IDLE. stateless4j looks up
            // triggers in superstates, so the UpdateType permits configured on IDLE also fire from
            // those states. IDLE itself is skipped so it does not become its own parent.
            if (idleState != InstallState.IDLE) {
                config.configure(idleState).substateOf(InstallState.IDLE);
            }
        }
        // resolves to the given target, or NOT_AVAILABLE when the media is missing
        class StateOrNotAvailable implements Func<InstallState> {
            private final InstallState optionalTarget;

            StateOrNotAvailable(InstallState optionalTarget) {
                this.optionalTarget = optionalTarget;
            }

            @Override
            public InstallState call() {
                // The check runs each time the trigger fires, not when the config is built. For
                // example, UpdateType.NEW with media present goes to INSTALL_AVAILABLE, and
                // without media goes to NOT_AVAILABLE.
                if (handlers.isMediaAvailable(dlcKey)) {
                    return this.optionalTarget;
                }
                return InstallState.NOT_AVAILABLE;
            }
        }

        // discovered update types from idle
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.NEW, new StateOrNotAvailable(InstallState.INSTALL_AVAILABLE));
        // ROLLBACK and UPDATE share the UPDATE_REQUIRED target. NO_UPDATE below goes straight to
        // INSTALLED with no media check.
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.ROLLBACK, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.UPDATE, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));
        config.configure(InstallState.IDLE).
                permit(UpdateType.NO_UPDATE, InstallState.INSTALLED);
        // chained
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.NEW_CHAINED, new StateOrNotAvailable(InstallState.INSTALL_AVAILABLE_CHAINED));
        // The chained update types mirror the plain ones, with chained targets and the same media
        // check.
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.ROLLBACK_CHAINED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));
        config.configure(InstallState.IDLE).
                permitDynamic(UpdateType.UPDATE_CHAINED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));
        config.configure(InstallState.IDLE).
                permit(UpdateType.NO_UPDATE_CHAINED, InstallState.INSTALLED_CHAINED);

        //catchall 
        config.configure(InstallState.IDLE).
                permit(UpdateType.UNINSTALL, InstallState.UPDATE_REQUIRED);
        // UNINSTALL and UNKNOWN use fixed targets, so media availability is not consulted for
        // them.
        config.configure(InstallState.IDLE).
                permit(UpdateType.UNKNOWN, InstallState.UNKNOWN);

        // substates
        config.configure(InstallState.UPDATE_REQUIRED).
                substateOf(InstallState.INSTALL_AVAILABLE);
        // Being substates means UPDATE_REQUIRED inherits INSTALL to UPDATING and
        // UPDATE_ABOUT_TO_START to INSTALLING from INSTALL_AVAILABLE. UPDATE_REQUIRED_CHAINED
        // likewise inherits UPDATE_ABOUT_TO_START to INSTALLING_CHAINED.
        config.configure(InstallState.UPDATE_REQUIRED_CHAINED).
                substateOf(InstallState.INSTALL_AVAILABLE_CHAINED);


        // install command
        config.configure(InstallState.INSTALL_AVAILABLE).
                permit(DlcCommand.INSTALL, InstallState.UPDATING);
        // UPDATING is entered by the INSTALL command and runs onInstallDlc. The engine's
        // UPDATE_ABOUT_TO_START then moves it to INSTALLING.
        config.configure(InstallState.UPDATING).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING);

        // chained
        config.configure(InstallState.INSTALL_AVAILABLE_CHAINED).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING_CHAINED);

        // engine started without a command
        config.configure(InstallState.INSTALL_AVAILABLE).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING);

        // ignore update progress up until idle
        for (UpdateCallback.UpdateState workingState : UpdateCallback.UpdateState.WORKING_STATES) {
            // Progress updates are ignored in all four install and repair working states. The
            // terminal callbacks COMPLETED, UPDATE_NOT_POSSIBLE and CANCELLED get their own
            // transitions below.
            config.configure(InstallState.INSTALLING).ignore(workingState);
            config.configure(InstallState.INSTALLING_CHAINED).ignore(workingState);
            config.configure(InstallState.REPAIRING).ignore(workingState);
            config.configure(InstallState.REPAIRING_CHAINED).ignore(workingState);
        }

        // Go idle on errors
        config.configure(InstallState.INSTALLING).
                permitDynamic(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));
        // A failed or cancelled install falls back to the update-required state of its kind, or to
        // NOT_AVAILABLE if the media has gone since.
        config.configure(InstallState.INSTALLING_CHAINED).
                permitDynamic(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));
        config.configure(InstallState.INSTALLING).
                permitDynamic(UpdateCallback.UpdateState.CANCELLED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));
        config.configure(InstallState.INSTALLING_CHAINED).
                permitDynamic(UpdateCallback.UpdateState.CANCELLED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));
        // A late COMPLETED arriving in ERROR leaves the state unchanged instead of counting as
        // unhandled.
        config.configure(InstallState.ERROR).
                ignore(UpdateCallback.UpdateState.COMPLETED);

        // success
        config.configure(InstallState.INSTALLING).
                permit(UpdateCallback.UpdateState.COMPLETED, InstallState.INSTALLED);
        // A chained install that succeeds stays on the chained side of the graph as
        // INSTALLED_CHAINED.
        config.configure(InstallState.INSTALLING_CHAINED).
                permit(UpdateCallback.UpdateState.COMPLETED, InstallState.INSTALLED_CHAINED);

        // uninstall
        config.configure(InstallState.INSTALLED).
                permit(DlcCommand.UNINSTALL, InstallState.UNINSTALL_REQUESTED);
        // UNINSTALL is permitted from INSTALLED and UPDATE_REQUIRED and goes through
        // UNINSTALL_REQUESTED, whose entry action calls onUninstallDlc.
        config.configure(InstallState.UPDATE_REQUIRED).
                permit(DlcCommand.UNINSTALL, InstallState.UNINSTALL_REQUESTED);


        // repair
        config.configure(InstallState.UPDATE_REQUIRED).
                permit(DlcCommand.REPAIR, InstallState.REPAIR_ABOUT_TO_START);

        // engine started uninstall
        config.configure(InstallState.UNINSTALL_REQUESTED).
                permit(UninstallCallback.UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING);
        // Chained DLCs have no DlcCommand.UNINSTALL. Their uninstall starts only from the engine's
        // UNINSTALL_ABOUT_TO_START.
        config.configure(InstallState.INSTALLED_CHAINED).
                permit(UninstallCallback.UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING_CHAINED);
        // An engine-started uninstall from INSTALLED skips UNINSTALL_REQUESTED, so onUninstallDlc
        // does not run for it.
        config.configure(InstallState.INSTALLED).
                permit(UninstallCallback.UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING);
        // A repair from INSTALLED uses the same REPAIR_ABOUT_TO_START path as a repair from
        // UPDATE_REQUIRED.
        config.configure(InstallState.INSTALLED).
                permit(DlcCommand.REPAIR, InstallState.REPAIR_ABOUT_TO_START);

        // chained
        config.configure(InstallState.INSTALLED_CHAINED).
                permit(DlcCommand.REPAIR, InstallState.REPAIR_CHAINED_ABOUT_TO_START);
        // A chained DLC that is already installed goes to the INSTALLING_CHAINED state when an
        // update starts.
        config.configure(InstallState.INSTALLED_CHAINED).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING_CHAINED);

        // engine repair
        config.configure(InstallState.REPAIR_ABOUT_TO_START).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.REPAIRING);

        // Repair outcomes mirror installing: COMPLETED leads to INSTALLED, and errors or a cancel
        // lead to UPDATE_REQUIRED or NOT_AVAILABLE.
        config.configure(InstallState.REPAIRING).
                permit(UpdateCallback.UpdateState.COMPLETED, InstallState.INSTALLED);

        config.configure(InstallState.REPAIRING).
                permitDynamic(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));

        config.configure(InstallState.REPAIRING).
                permitDynamic(UpdateCallback.UpdateState.CANCELLED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED));

        // chained
        config.configure(InstallState.REPAIR_CHAINED_ABOUT_TO_START).
                permit(UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START, InstallState.REPAIRING_CHAINED);
        // Chained repairs end in INSTALLED_CHAINED or UPDATE_REQUIRED_CHAINED and keep the chained
        // side of the graph.
        config.configure(InstallState.REPAIRING_CHAINED).
                permit(UpdateCallback.UpdateState.COMPLETED, InstallState.INSTALLED_CHAINED);
        config.configure(InstallState.REPAIRING_CHAINED).
                permitDynamic(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));
        config.configure(InstallState.REPAIRING_CHAINED).
                permitDynamic(UpdateCallback.UpdateState.CANCELLED, new StateOrNotAvailable(InstallState.UPDATE_REQUIRED_CHAINED));



        // ignore these while uninstalling
        for(UninstallCallback.UninstallState workingState : UninstallCallback.UninstallState.WORKING_STATES) {
            // Uninstall progress is ignored until a terminal FAILED, PREMATURE_EXIT or COMPLETED
            // callback arrives.
            config.configure(InstallState.UNINSTALLING).ignore(workingState);
            config.configure(InstallState.UNINSTALLING_CHAINED).ignore(workingState);
        }

        // failures return to update required
        config.configure(InstallState.UNINSTALLING).
                permit(UninstallCallback.UninstallState.FAILED, InstallState.UPDATE_REQUIRED);
        // A premature exit is handled the same way as a failure.
        config.configure(InstallState.UNINSTALLING).
                permit(UninstallCallback.UninstallState.PREMATURE_EXIT, InstallState.UPDATE_REQUIRED);

        // chained
        config.configure(InstallState.UNINSTALLING_CHAINED).
                permit(UninstallCallback.UninstallState.FAILED, InstallState.UPDATE_REQUIRED_CHAINED);
        config.configure(InstallState.UNINSTALLING_CHAINED).
                permit(UninstallCallback.UninstallState.PREMATURE_EXIT, InstallState.UPDATE_REQUIRED_CHAINED);
        // success
        config.configure(InstallState.UNINSTALLING).
                permit(UninstallCallback.UninstallState.COMPLETED, InstallState.NOT_DISCOVERED);
        // A successful uninstall of either kind ends in NOT_DISCOVERED, whose entry action reports
        // that state through onEnterDlcNotDiscovered.
        config.configure(InstallState.UNINSTALLING_CHAINED).
                permit(UninstallCallback.UninstallState.COMPLETED, InstallState.NOT_DISCOVERED);

        // actions
        config.configure(InstallState.NOT_DISCOVERED).
                onEntry(ReflectionActionWithArg.bindArg(handlers, "onEnterDlcNotDiscovered", dlcKey));
        // Each bindArg passes dlcKey, so one handlers object can serve many DLC machines. Both
        // repair entry states share onRepairDlc.
        config.configure(InstallState.UNINSTALL_REQUESTED).
                onEntry(ReflectionActionWithArg.bindArg(handlers, "onUninstallDlc", dlcKey));
        config.configure(InstallState.UPDATING).
                onEntry(ReflectionActionWithArg.bindArg(handlers, "onInstallDlc", dlcKey));
        config.configure(InstallState.REPAIR_ABOUT_TO_START).
                onEntry(ReflectionActionWithArg.bindArg(handlers, "onRepairDlc", dlcKey));
        config.configure(InstallState.REPAIR_CHAINED_ABOUT_TO_START).
                onEntry(ReflectionActionWithArg.bindArg(handlers, "onRepairDlc", dlcKey));

        return config;
    }
}
