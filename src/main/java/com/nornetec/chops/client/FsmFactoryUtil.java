/*
 * Static helpers that wire stateless4j state machines to handler objects. Per-DLC machines over
 * InstallState get an unhandled-trigger hook and an entry action on every state. Overall machines
 * over OverallState get the same two hooks, plus a CHOPS_BROKE transition from every state that is
 * not broken.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.fsmutil.ReflectionAction1;
import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.transitions.Transition;

public final class FsmFactoryUtil {

    /**
     * Carries no data and serves only as a type token telling ReflectionAction1 which argument
     * type to bind for onOverallStateEntry.
     */
    public static final Transition<OverallState, ChopsTrigger> OVERALL_TRANSITION_TYPE_TOKEN = new Transition<OverallState, ChopsTrigger>(null, null, null);

    public static void bindUnhandledTriggerHandler(final ChopsDlcToProductBindingKey dlcKey, final ChopsDlcStateHandlers handlers,
            StateMachine<InstallState, ChopsTrigger> machine) {
        machine.onUnhandledTrigger(new Action2<InstallState, ChopsTrigger>() {
            @Override
            public void doIt(InstallState state, ChopsTrigger trigger) {
                handlers.onUnhandledDlcTrigger(dlcKey, state, trigger);
            }
        });
    }

    public static void bindAllStatesHandler(final ChopsDlcToProductBindingKey dlcKey, final ChopsDlcStateHandlers handlers,
            StateMachineConfig<InstallState, ChopsTrigger> config) {
        Action1<Transition<InstallState, ChopsTrigger>> anyStateHandler = new Action1<Transition<InstallState, ChopsTrigger>>() {
            @Override
            public void doIt(Transition<InstallState, ChopsTrigger> stateTransition) {
                handlers.onDlcStateEntry(dlcKey, stateTransition);
            }
        };
        // One shared action is registered as the entry action of every InstallState, so each entry
        // reports the DLC key and the transition to the handlers.
        for (InstallState overallState : InstallState.values()) {
            config.configure(overallState).onEntry(anyStateHandler);
        }
    }



    public static void bindUnhandledStateHandler(final ChopsOverallStateHandlers handlers, final StateMachine machine) {
        machine.onUnhandledTrigger(new Action2<OverallState, ChopsTrigger>() {
            @Override
            public void doIt(OverallState state, ChopsTrigger trigger) {
                handlers.onUnhandledOverallTrigger(state, trigger);
            }
        });
    }

    public static void bindAnyStateHandler(ChopsOverallStateHandlers handlers,
            StateMachineConfig<OverallState, ChopsTrigger> config) {
        for (OverallState overallState : OverallState.values()) {
            // The handler method is found by name through reflection, so renaming
            // onOverallStateEntry on the handlers breaks this binding without a compile error.
            config.configure(overallState).onEntry(
                ReflectionAction1.bindTransitionArg(handlers, "onOverallStateEntry", FsmFactoryUtil.OVERALL_TRANSITION_TYPE_TOKEN)
            );
        }
    }

    public static void configureFatalErrorTrigger(StateMachineConfig<OverallState, ChopsTrigger> config) {
        for (OverallState overallState : OverallState.values()) {
            // Broken states are skipped, so CHOPS_BROKE moves any healthy state to
            // CHOPS_BROKEN_CANCELING while a broken machine has no such transition and falls to
            // its unhandled-trigger hook.
            if (!overallState.isBroken()) {
                config.configure( overallState ).permit(ChopsClientTrigger.CHOPS_BROKE, OverallState.CHOPS_BROKEN_CANCELING);
            }
        }
    }
}
