/*
 * Coordinates one overall state machine with one state machine per DLC binding and drives the
 * engine through discovery, install, repair, uninstall and shutdown. Engine callbacks and client
 * commands enter through the fire methods, which advance the DLC machines. Each DLC state entry
 * re-checks whether any DLC is still working and moves the overall machine with START_DLC_WORK or
 * DLC_WORK_OVER. Every method that touches shared state synchronizes on this instance, and any
 * failure is routed into the CHOPS_BROKE trigger. State snapshots go to listeners through the
 * publisher, but not while a batch is in progress, and only every three seconds while an install
 * is running.
 */
package com.nornetec.chops.client;

import static com.nornetec.arielle.productdb.DlcFlag.ONLINE_AUTOINSTALL;
import static com.nornetec.arielle.productdb.DlcFlag.SIDELOADABLE_AUTOINSTALL;
import static com.nornetec.chops.client.ChopsClientTrigger.CHOPS_BROKE;
import static com.nornetec.chops.client.ChopsClientTrigger.DLC_WORK_OVER;
import static com.nornetec.chops.client.ChopsClientTrigger.ENGINE_SHUTDOWN_OVER;
import static com.nornetec.chops.client.ChopsClientTrigger.IMMEDIATE;
import static com.nornetec.chops.client.ChopsClientTrigger.START_DLC_WORK;
import static com.nornetec.chops.clientmodel.ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE;
import static com.nornetec.chops.clientmodel.ChopsClientFlags.IGNORE_COMMANDS_ON_UNKNOWN_DLCS;
import static com.nornetec.chops.clientmodel.ChopsClientFlags.IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION;
import static com.nornetec.chops.clientmodel.InstallState.INSTALLING;
import static com.nornetec.chops.clientmodel.InstallState.NOT_DISCOVERED;
import static com.nornetec.chops.model.ChopsEventSource.DLC_COMMAND;
import static com.google.common.base.Preconditions.checkArgument;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.chops.ChopsClient;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsClientFlags;
import com.nornetec.chops.clientmodel.ChopsStateImpl;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.engine.ChopsEngine;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.impl.ChopsEngineImpl;
import com.nornetec.chops.engine.impl.LockingUtil;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.UpdateInfo;
import com.nornetec.chops.enginemodel.UpdateType;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.progress.WeightedAverageProgress;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.transitions.Transition;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts at once as the public client, as the handler for both kinds of state machine, and as the
 * aggregation point for engine callbacks, so the machines and the engine listeners all call back
 * into this one object.
 */
public class ChopsClientImpl implements ChopsClient, ChopsOverallStateHandlers, ChopsDlcStateHandlers, EngineCallbackAggregation
{
    private static final Logger log = LoggerFactory.getLogger(ChopsClientImpl.class);
    /**
     * Only read by isOnline, which needs the environment to allow network use before a DLC counts
     * as reachable online.
     */
    private final ChopsEnvironment chopsEnvironment;

    @GuardedBy("this")
    private final ChopsEngine chopsEngine;

    /**
     * Flags from the config that relax error handling: ignore commands in the wrong state, ignore
     * commands for unknown DLCs, and tolerate engine locks on idle.
     */
    @Nonnull
    private final ImmutableSet<ChopsClientFlags> clientFlags;
    /**
     * Per-binding DLC flags; a binding with no entry is treated as having an empty set, see
     * getFlags.
     */
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> dlcFlags;

    /**
     * Holds the last published snapshot, which getState returns, and sends new snapshots to the
     * listeners.
     */
    @GuardedBy("this")
    private final ChopsTransitionPublisher chopsTransitionPublisher;
    @GuardedBy("this")
    private final ChopsTransitionListeners chopsTransitionListeners;

    /**
     * Discovery result, progress maps, per-DLC errors, parent links and versions; buildChopsState
     * reads all of these for each snapshot.
     */
    @GuardedBy("this")
    private final MutableChopsState mutableChopsState = new MutableChopsState();

    @GuardedBy("this")
    private final StateMachine<OverallState, ChopsTrigger> overallMachine;

    /**
     * Immutable, and replaced as a whole by registerDlc and deregisterDlc, so a loop over an
     * earlier map value is not disturbed when the field is reassigned.
     */
    @GuardedBy("this")
    private ImmutableBiMap<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> dlcMachines = ImmutableBiMap.of();

    // Allows suppressing event sending for a while to prevent sending large number of events for each progress update
    @GuardedBy("this")
    private int sendTransitionEventsSupressed = 0;

    /**
     * Builds the client with no service config; the null is passed on unchanged to the engine
     * constructor.
     */
    public ChopsClientImpl(ChopsClientConfig config)
    {
        this(config, null);
    }

    /**
     * The overall machine is built before the DLC machines are registered, and the publisher is
     * built last, because its initial snapshot from buildChopsState needs the overall state, every
     * DLC machine and the mutable state.
     */
    public ChopsClientImpl(ChopsClientConfig config, ChopsServiceConfig serviceConfig)
    {
        clientFlags = config.getClientFlags();
        chopsEngine = new ChopsEngineImpl(config, serviceConfig);
        overallMachine = ChopsStateMachineFactory.getOverallMachine(this);
        for (Map.Entry<ChopsDlcToProductBindingKey, InstallState> e : config.getDlcInstallStateMap().entrySet())
        {
            registerDlc(e.getKey(), e.getValue());
        }
        dlcFlags = config.getDlcFlags();
        chopsEnvironment = config.getEnv();
        chopsTransitionListeners = new ChopsTransitionListeners(config.getStateListeners());
        // The initial snapshot becomes the publisher's previous state, so the first
        // groupTransitionEvents only publishes when something differs from it.
        chopsTransitionPublisher = new ChopsTransitionPublisher(buildChopsState(), chopsTransitionListeners, clientFlags.contains(ChopsClientFlags.SEND_CHOPS_STATE_IN_SAME_THREAD));
    }

    /**
     * Rebuilds the bimap with one added machine; registering a key that is already present fails
     * the checkArgument with an IllegalArgumentException.
     */
    private synchronized void registerDlc(ChopsDlcToProductBindingKey dlcKey, InstallState initialState)
    {
        checkArgument(!dlcMachines.containsKey(dlcKey));
        StateMachine<InstallState, ChopsTrigger> newMachine = ChopsStateMachineFactory.getDlcMachine(dlcKey, this, initialState);
        ImmutableBiMap.Builder<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> builder = new ImmutableBiMap.Builder<>();
        builder.putAll(dlcMachines);
        builder.put(dlcKey, newMachine);
        dlcMachines = builder.build();
    }

    /**
     * Copies every entry except the removed key into a fresh bimap; removing a key that is not
     * registered fails the checkArgument.
     */
    private synchronized void deregisterDlc(ChopsDlcToProductBindingKey dlcKey)
    {
        checkArgument(dlcMachines.containsKey(dlcKey));
        ImmutableBiMap.Builder<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> builder = new ImmutableBiMap.Builder<>();

        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : dlcMachines.entrySet())
        {
            if (!e.getKey().equals(dlcKey))
            {
                builder.put(e);
            }
        }
        dlcMachines = builder.build();
    }

    /**
     * Resets every DLC whose machine is in a working state by swapping in a fresh machine in
     * NOT_DISCOVERED; machines in any other state are kept. The loop runs over a copied entry
     * list, because registerDlc and deregisterDlc reassign dlcMachines inside it.
     */
    @Override
    public synchronized void onChopsBroken()
    {
        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : ImmutableList.copyOf(dlcMachines.entrySet()))
        {
            ChopsDlcToProductBindingKey dlcBindingKey = e.getKey();
            StateMachine<InstallState, ChopsTrigger> oldMachine = e.getValue();
            if (oldMachine.getState().isWorking())
            {
                deregisterDlc(dlcBindingKey);
                registerDlc(dlcBindingKey, NOT_DISCOVERED);
            }
        }
    }

    @Override
    public synchronized void setDiscoveryResult(DiscoveryResult discoveryResult)
    {
        // Stored for the later steps: processDiscoveryResult, the install and uninstall handlers,
        // and the autoinstall checks all read this result.
        mutableChopsState.setDiscoveryResult(discoveryResult);
    }

    @Override
    public synchronized void fireOverallAutomaticTransition()
    {
        // Fires IMMEDIATE so the overall machine can leave a state that it is meant to pass
        // straight through.
        fireOverallMachine(IMMEDIATE);
    }

    @Override
    public synchronized void onOverallStateEntry(Transition<OverallState, ChopsTrigger> fsmTransition)
    {
        // Guava appends the two extra arguments to the message in brackets, since the template has
        // no placeholders.
        checkArgument(fsmTransition.getDestination() == overallMachine.getState(), "Check event sanity. If this fails then something is changing state before this handler gets executed.", fsmTransition.getDestination(), overallMachine.getState());
        // Send an event only if FSM is now where it is supposed to be
        sendStateTransitionEvents();
    }

    /**
     * Throttles publishing. A snapshot with no INSTALLING DLC is always sent, and so is the first
     * installing snapshot after a non-installing one. While an install continues, a snapshot is
     * sent only when at least 3000 ms have passed since the last send. Example: install starts at
     * t=0 and is sent, a progress update at t=1200 is skipped, the next at t=3100 is sent. A
     * skipped snapshot is not queued; a later call builds a fresh one.
     */
    private synchronized void sendStateTransitionEvents()
    {
        if (sendTransitionEventsSupressed == 0)
        {
            ChopsStateImpl newState = buildChopsState();
            boolean isInstalling = isInstalling(newState);
            if (!isInstalling || !isInstalling() || System.currentTimeMillis() - getPrevProgressTime() >= 3000)
            {
                chopsTransitionPublisher.sendStateTransitionEvent(newState);
                // Records both the installing flag and the current time, which are used by the
                // throttle check on the next call.
                setIsInstalling(isInstalling);
            }
        }
    }

    /**
     * True as soon as any DLC in the snapshot is INSTALLING; an empty map gives false.
     */
    private boolean isInstalling(ChopsStateImpl chopsState)
    {
        for (InstallState installState: chopsState.getDlcInstallStates().values())
        {
            if (installState == INSTALLING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Feeds the DLC's update type from the stored discovery result back into its machine as a
     * trigger, so a DLC that was just reset gets classified again.
     */
    @Override
    public synchronized void onEnterDlcNotDiscovered(ChopsDlcToProductBindingKey dlcKey)
    {
        // This transition is called only when something was undone, it's ok to ask for updatable install info
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        log.info("Feeding fresh update info to FSM after uninstall. {}", updateInfo);
        fireDlcTriggerWithRegister(dlcKey, updateInfo.getUpdateType());
    }

    /**
     * Keeps the discovery result in line with finished work, then keeps the overall machine in
     * line with the DLC machines.
     */
    @Override
    public synchronized void onDlcStateEntry(ChopsDlcToProductBindingKey dlcKey, Transition<InstallState, ChopsTrigger> fsmTransition)
    {

        StateMachine<InstallState, ChopsTrigger> dlcMachine = dlcMachines.get(dlcKey);
        checkArgument(fsmTransition.getDestination() == dlcMachine.getState(), "Check event sanity. If this fails then something is changing state before this handler gets executed.", fsmTransition.getDestination(), dlcMachine.getState());
        {
            // An uninstall is complete only when a machine leaves an uninstalling state for
            // NOT_DISCOVERED; the discovery result is then marked not installed.
            boolean wasUninstalled = fsmTransition.getSource().isUninstalling() && fsmTransition.getDestination() == InstallState.NOT_DISCOVERED;
            if (wasUninstalled)
            {
                mutableChopsState.getDiscoveryResult().setNotIntalled(dlcKey);
            }
        }
        {
            // Any move from an installing state into an installed state marks the DLC installed in
            // the discovery result.
            boolean wasInstalled = fsmTransition.getSource().isInstalling() && fsmTransition.getDestination().isInstalled();
            if (wasInstalled)
            {
                mutableChopsState.getDiscoveryResult().setInstalled(dlcKey);
            }
        }
        // Example: with two DLCs idle, one entering INSTALLING makes this true while the overall
        // state is not working, so START_DLC_WORK fires; when the last working DLC settles,
        // DLC_WORK_OVER fires. In those two branches no event is sent from here; only the third
        // branch publishes directly.
        boolean isWorkingOnSomeDlc = InstallState.isWorking(getDlcStateMap().values());
        if (isWorkingOnSomeDlc && !overallMachine.getState().isWorkingOnDlcs())
        {
            fireOverallMachine(START_DLC_WORK);
        }
        else if (!isWorkingOnSomeDlc && overallMachine.getState().isWorkingOnDlcs())
        {
            fireOverallMachine(DLC_WORK_OVER);
        }
        else
        {
            // Send an event only if FSM is now where it is supposed to be
            sendStateTransitionEvents();
        }
    }

    /**
     * The checks run in order: an already broken client only logs, so repeated failures do not
     * re-fire CHOPS_BROKE; a command is dropped when the flag allows it; anything else breaks the
     * client.
     */
    @Override
    public synchronized void onUnhandledOverallTrigger(OverallState state, ChopsTrigger trigger)
    {
        if (overallMachine.getState().isBroken())
        {
            log.info("Chops already broken. Ignoring another problem (unhandled trigger {}).", trigger);
            return;
        }
        if (clientFlags.contains(IGNORE_COMMANDS_IN_WRONG_STATE) &&
                trigger.getEventSource().isCommand()
                )
        {
            log.info("Silently ignoring {} which can't be safely processed in current state {}. (Not fatal due to flag {})", trigger, state, IGNORE_COMMANDS_IN_WRONG_STATE);
            return;
        }
        log.info("CHOPS_BROKE: UNHANDLED TRIGGER: ChopsClient state machine received {}, current state:{}", trigger, state);
        // The new exception is only logged, never thrown, so the log shows the call stack that led
        // to the unhandled trigger.
        log.error("CHOPS_BROKE:", new RuntimeException());

        fireOverallMachine(CHOPS_BROKE);
    }

    /**
     * Same decision order as for the overall machine, applied to a trigger rejected by one DLC
     * machine.
     */
    @Override
    public synchronized void onUnhandledDlcTrigger(ChopsDlcToProductBindingKey dlcKey, InstallState state, ChopsTrigger trigger)
    {
        if (overallMachine.getState().isBroken())
        {
            log.info("Chops already broken. Ignoring another problem (unhandled trigger {} on {}).", trigger, dlcKey);
            return;
        }
        if (clientFlags.contains(IGNORE_COMMANDS_IN_WRONG_STATE) &&
                trigger.getEventSource().isCommand()
                )
        {
            log.info("Silently ignoring {} which can't be safely processed in current state {} {}. (Not fatal due to flag {})", trigger, state, dlcKey, IGNORE_COMMANDS_IN_WRONG_STATE);
            return;
        }
        log.error("CHOPS_BROKE: UNHANDLED TRIGGER: DLC state machine {} received {}, current state:{}, {}", dlcKey, trigger, state);
        log.error("CHOPS_BROKE:", new RuntimeException());

        fireOverallMachine(CHOPS_BROKE);
    }

    /**
     * Starts an engine update on the target key from this DLC's update info, with a listener that
     * reports back to this client; if starting throws, the client breaks.
     */
    @Override
    public synchronized void onInstallDlc(ChopsDlcToProductBindingKey dlcKey)
    {
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        try
        {
            chopsEngine.startUpdate(mutableChopsState.getDiscoveryResult(),
                    ImmutableSet.of(updateInfo.getTargetDlcKey()), new EngineUpdateListener(this));
        }
        catch (Exception e)
        {
            log.error("Chops engine threw error while trying to start install on " + dlcKey, e);
            fireOverallMachine(CHOPS_BROKE);
        }
    }

    /**
     * Same as onInstallDlc, except that true is passed as a fourth argument to startUpdate.
     */
    @Override
    public synchronized void onRepairDlc(ChopsDlcToProductBindingKey dlcKey)
    {
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        try
        {
            chopsEngine.startUpdate(mutableChopsState.getDiscoveryResult(),
                    ImmutableSet.of(updateInfo.getTargetDlcKey()), new EngineUpdateListener(this), true);
        }
        catch (Exception e)
        {
            log.error("Chops engine threw error while trying to start install on " + dlcKey, e);
            fireOverallMachine(CHOPS_BROKE);
        }
    }

    /**
     * Uninstall works on the currently installed key, not the target key that install and repair
     * use.
     */
    @Override
    public synchronized void onUninstallDlc(ChopsDlcToProductBindingKey dlcKey)
    {
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);

        try
        {
            chopsEngine.startUninstall(mutableChopsState.getDiscoveryResult(),
                    ImmutableSet.of(updateInfo.getCurrentDlcKey()), new EngineUninstallListener(this));
        }
        catch (Exception e)
        {
            log.error("Chops engine threw error while trying to start uninstall on " + dlcKey, e);
            fireOverallMachine(CHOPS_BROKE);
        }
    }

    /**
     * Starting discovery is asynchronous; results come back through the discovery listener, and a
     * synchronous failure breaks the client.
     */
    @Override
    public synchronized void startDiscovery()
    {
        try
        {
            chopsEngine.startDiscovery(new EngineDiscoveryListener(this));
        }
        catch (Exception e)
        {
            log.error("Chops engine threw error while trying to start discovery phase", e);
            fireOverallMachine(CHOPS_BROKE);
        }
    }

    /**
     * Reaching an idle state while the engine still reports open locks is either logged as a
     * warning or treated as breakage, depending on IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION. The
     * publisher is then shut down only if it has no pending tasks.
     */
    @Override
    public synchronized void onSomeIdleState()
    {
        boolean locks = LockingUtil.getCurrentLocks().size() > 0;
        if (clientFlags.contains(IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION))
        {
            if (locks)
            {
                log.warn("Chops Engine locks open when chops should be idle according to FSM. {}", LockingUtil.getCurrentLocks());
            }
        }
        else
        {
            if (locks)
            {
                log.error("CHOPS_BROKE: Chops Engine locks open when chops should be idle according to FSM. {}", LockingUtil.getCurrentLocks());
                fireOverallMachine(CHOPS_BROKE);
            }
        }
        if (chopsTransitionPublisher.getPendingTasks() == 0) {
            chopsTransitionPublisher.shutdown();
        }
    }

    /**
     * Turns flagged DLCs into INSTALL or UNINSTALL commands. Update types not listed in the switch
     * match no case and are skipped, because there is no default.
     */
    @Override
    public synchronized void onIdleDiscoveredState()
    {
        // Find autoinstall and autoremove candidates
        for (ChopsDlcToProductBindingKey dlcBindingKey : mutableChopsState.getDiscoveryResult().getInterestingDlcs())
        {
            if (isAutoinstallRequired(dlcBindingKey))
            {
                UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcBindingKey);
                UpdateType updateType = updateInfo.getUpdateType();
                switch (updateType)
                {
                case ROLLBACK:
                case ROLLBACK_CHAINED:
                case UPDATE:
                case UPDATE_CHAINED:
                case NEW:
                case NEW_CHAINED:
                    log.trace("Autoinstalling {}", updateInfo);
                    fireCommand(dlcBindingKey, DlcCommand.INSTALL);
                    break;
                case UNINSTALL:
                    log.trace("Autoremoving {}", updateInfo);
                    fireCommand(dlcBindingKey, DlcCommand.UNINSTALL);
                    break;
                }
            }
        }
    }

    /**
     * Runs as one group so that registering and firing every DLC produces at most one published
     * snapshot. Versions and parent links are stored after the loop but still inside the group, so
     * that snapshot includes them.
     */
    @Override
    public synchronized void processDiscoveryResult()
    {
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> updateInfos = mutableChopsState.getDiscoveryResult().getAllUpdateInfos();

                ImmutableMap.Builder<ChopsDlcToProductBindingKey, Version> targetDlcVersions = new ImmutableMap.Builder<>();
                ImmutableMap.Builder<ChopsDlcToProductBindingKey, Version> currentDlcVersions = new ImmutableMap.Builder<>();
                ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents = mutableChopsState.getDiscoveryResult().getChainedDlcParentMap();

                log.trace("Processing discovery results:\n{}\nchainedDlcParents:\n{}", Joiner.on("\n").join(updateInfos.values()), dlcParents);

                for (Map.Entry<ChopsDlcToProductBindingKey, UpdateInfo> e : updateInfos.entrySet())
                {
                    final ChopsDlcToProductBindingKey dlcKey = e.getKey();
                    final UpdateInfo updateInfo = e.getValue();
                    targetDlcVersions.put(dlcKey, updateInfo.getTargetDlcVersion());
                    currentDlcVersions.put(dlcKey, updateInfo.getCurrentlyInstalledVersion());
                    // A binding seen for the first time is registered as UNKNOWN, and its update
                    // type is then fired as its first trigger.
                    fireDlcTriggerWithRegister(dlcKey, updateInfo.getUpdateType());

                }

                mutableChopsState.setDlcParents(dlcParents);
                mutableChopsState.setTargetDlcVersions(targetDlcVersions.build());
                mutableChopsState.setCurrentDlcVersions(currentDlcVersions.build());
            }});
    }

    /**
     * ENGINE_SHUTDOWN_OVER is only sent back when the cancel came from an idle state.
     */
    @Override
    public synchronized void onChopsCancel(Transition<OverallState, ChopsTrigger> transition)
    {
        shutdownEngine(transition.getSource().isIdle());
    }

    @Override
    public synchronized void onChopsBrokeCancel()
    {
        // From the broken state the shutdown-over trigger is always sent.
        shutdownEngine(/*sendShutdownOverTrigger*/true);
    }

    /**
     * The shutdown runs on its own daemon thread so the caller, which holds this monitor, is not
     * blocked by the engine. The trigger fired from that thread is synchronized, so it waits until
     * the monitor is free. The trigger is sent even if shutdown throws. Being a daemon, the thread
     * does not keep the JVM running.
     */
    private synchronized void shutdownEngine(final boolean sendShutdownOverTrigger)
    {
        log.error("engine shutdown imminent");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    chopsEngine.shutdown();
                }
                catch (Exception e)
                {
                    log.error("Chops engine threw exception on shutdown", e);
                }
                if (sendShutdownOverTrigger)
                {
                    fireOverallMachine(ENGINE_SHUTDOWN_OVER);
                }
            }}, "chops-engine-shutdown");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized ChopsStateImpl getState()
    {
        // Returns the last published snapshot rather than building a new one, so it can lag behind
        // updates skipped by the throttle or still being batched.
        return chopsTransitionPublisher.getPrevChopsState();
    }

    /**
     * A binding with no registered machine reports UNKNOWN rather than failing.
     */
    private synchronized InstallState getDlcState(ChopsDlcToProductBindingKey key)
    {
        if (dlcMachines.containsKey(key))
        {
            return dlcMachines.get(key).getState();
        }
        return InstallState.UNKNOWN;
    }

    private synchronized ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcStateMap()
    {
        com.google.common.collect.ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState> b = new ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState>();
        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : dlcMachines.entrySet())
        {
            ChopsDlcToProductBindingKey key = e.getKey();
            StateMachine<InstallState, ChopsTrigger> machine = e.getValue();
            b.put(key, machine.getState());
        }
        return b.build();
    }

    private synchronized ChopsStateImpl buildChopsState()
    {
        // Install progress is copied into an immutable map, so later progress updates do not
        // change a snapshot that has already been published.
        ChopsStateImpl state = new ChopsStateImpl(
                overallMachine.getState(),
                getDlcStateMap(),
                ImmutableMap.copyOf(mutableChopsState.getDlcInstallProgress()),
                mutableChopsState.getDlcError(),
                mutableChopsState.getDlcParents(),
                mutableChopsState.getTargetDlcVersions(),
                mutableChopsState.getCurrentDlcVersions(),
                getOverallProgress()
                );
        return state;
    }

    @Override
    public synchronized boolean canFireCommand(OverallCommand command)
    {
        return overallMachine.canFire(command);
    }

    @Override
    public synchronized void fireCommand(final OverallCommand command)
    {
        fireOverallMachine(command);
    }

    @Override
    public synchronized void fireCommand(final ChopsDlcToProductBindingKey dlcKey, final DlcCommand command)
    {
        // Commands go through the same path as engine triggers, so a rejected command reaches
        // onUnhandledDlcTrigger.
        fireDlcTrigger(dlcKey, command);
    }

    public synchronized void fireDlcTrigger(ChopsDlcToProductBindingKey dlcKey, ChopsTrigger trigger)
    {
        fireDlcTrigger(dlcKey, trigger, null);
    }

    /**
     * The error is recorded before firing, even for an unknown DLC, so the snapshot built during
     * the transition already carries it; the two-argument form passes null. For an unknown DLC, a
     * command is dropped with a warning when the flag allows it; otherwise the thrown exception is
     * caught below and breaks the client.
     */
    public synchronized void fireDlcTrigger(ChopsDlcToProductBindingKey dlcKey, ChopsTrigger trigger, DlcError error)
    {
        mutableChopsState.setDlcError(dlcKey, error);

        try
        {
            if (dlcMachines.containsKey(dlcKey))
            {
                dlcMachines.get(dlcKey).fire(trigger);
            }
            else
            {
                if (trigger.getEventSource() == DLC_COMMAND && clientFlags.contains(IGNORE_COMMANDS_ON_UNKNOWN_DLCS))
                {
                    // Unsupported DLC
                    log.warn("Received {} for {} which is unknown. Ignoring due to flag {}", trigger, dlcKey, IGNORE_COMMANDS_ON_UNKNOWN_DLCS);
                }
                else
                {
                    throw new RuntimeException("Trigger " + trigger + " for unknown dlc" + dlcKey);
                }
            }
        }
        catch (Exception e)
        {
            log.error("CHOPS_BROKE: Exception processing " + trigger + " for " + dlcKey, e);
            log.error("CHOPS_BROKE:", new RuntimeException());
            fireOverallMachine(CHOPS_BROKE);
        }
    }

    /**
     * Recursion is limited to one level: a failure on any other trigger retries with CHOPS_BROKE,
     * and a failure on CHOPS_BROKE itself is only logged.
     */
    private synchronized void fireOverallMachine(ChopsTrigger overallTrigger)
    {
        try
        {
            overallMachine.fire(overallTrigger);
        }
        catch (Exception e)
        {
            log.error("CHOPS_BROKE: Exception processing " + overallTrigger, e);
            log.error("CHOPS_BROKE:", new RuntimeException());
            // Are we so messed up that we cannot even recover to broken state?
            if (overallTrigger == CHOPS_BROKE) {
                log.error("CHOPS_BROKE: Chops is so broken it can't even get to the broken state.");
            } else {
                fireOverallMachine(CHOPS_BROKE);
            }
        }
    }

    /**
     * Registers an unseen binding as UNKNOWN before firing, so discovery results can introduce new
     * DLCs.
     */
    private synchronized void fireDlcTriggerWithRegister(ChopsDlcToProductBindingKey dlcKey, ChopsTrigger trigger)
    {
        if (!dlcMachines.containsKey(dlcKey))
        {
            registerDlc(dlcKey, InstallState.UNKNOWN);
        }
        fireDlcTrigger(dlcKey, trigger);
    }

    /**
     * Batches the whole key collection into one group, so listeners see one snapshot instead of
     * one per DLC.
     */
    @Override
    public synchronized void fireDlcTriggerWithRegister(final ImmutableCollection<ChopsDlcKey> dlcKeys, final ChopsTrigger trigger)
    {
        groupTransitionEvents(new Action() {
            @Override public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys)
                {
                    fireDlcTriggerWithRegister(dlcKey.getChopsDlcToProductBindingKey(), trigger);
                }
            }});
    }

    @Override
    public synchronized void fireDlcTrigger(final ImmutableCollection<ChopsDlcKey> dlcKeys, final ChopsTrigger trigger)
    {
        fireDlcTrigger(dlcKeys, trigger, null);
    }

    /**
     * The same error is applied to every key in the batch.
     */
    @Override
    public synchronized void fireDlcTrigger(final ImmutableCollection<ChopsDlcKey> dlcKeys, final ChopsTrigger trigger, final DlcError error)
    {
        groupTransitionEvents(new Action() {
            @Override public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys)
                {
                    fireDlcTrigger(dlcKey.getChopsDlcToProductBindingKey(), trigger, error);
                }
            }});

    }

    @Override
    public synchronized boolean canFireCommand(ChopsDlcToProductBindingKey dlcKey, DlcCommand command)
    {
        // Unknown bindings report false instead of going through the unknown-DLC handling in
        // fireDlcTrigger.
        if (dlcMachines.containsKey(dlcKey))
        {
            return dlcMachines.get(dlcKey).canFire(command);
        }
        return false;
    }

    /**
     * Discovering returns the discovery progress. Working on DLCs returns a weighted average over
     * every entry in the install progress map. Otherwise DONE is returned once discovery has
     * finished, and ZERO before that.
     */
    @Override
    public synchronized Progress getOverallProgress()
    {
        if (overallMachine.getState().isDiscovering())
        {
            return mutableChopsState.getDiscoveryProgress();
        }
        else if (overallMachine.getState().isWorkingOnDlcs())
        {
            return new WeightedAverageProgress(ImmutableList.copyOf(mutableChopsState.getDlcInstallProgress().values()));
        }
        else
        {
            if (overallMachine.getState().isDiscoveryDone())
            {
                return SimpleProgress.DONE;
            }
            return SimpleProgress.ZERO;
        }
    }

    @Override
    public synchronized void removeListener(final ChopsStateListener listener)
    {
        chopsTransitionListeners.removeListener(listener);
    }

    @Override
    public synchronized void addListener(final ChopsStateListener listener)
    {
        chopsTransitionListeners.addListener(listener);
    }

    @Override
    public synchronized void fireDiscoveryProgress(final Progress discoveryProgress)
    {
        // Wrapped in a group so that a new snapshot is published only if the progress change makes
        // it differ from the last one.
        groupTransitionEvents(new Action() {
            @Override public void doIt() {
                mutableChopsState.setDiscoveryProgress(discoveryProgress);
            }});
    }

    /**
     * The same progress object is stored for every key in the batch, under each key's binding.
     */
    @Override
    public synchronized void fireDlcProgress(final ImmutableCollection<ChopsDlcKey> dlcKeys, final Progress progress)
    {
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys)
                {
                    ChopsDlcToProductBindingKey dlcBindingKey = dlcKey.getChopsDlcToProductBindingKey();
                    mutableChopsState.getDlcInstallProgress().put(dlcBindingKey, progress);
                }
            }});
    }

    @Override
    public synchronized void fireOverallTrigger(DiscoveryCallback.DiscoveryState trigger)
    {
        fireOverallMachine(trigger);
    }

    /**
     * Example: an outer group raises the counter to 1 and an inner one raises it to 2. The inner
     * finally drops it back to 1, and its send is skipped because the counter is not zero. The
     * outer finally drops it to 0 and publishes. The counter is restored in finally even when the
     * action breaks the client. The equality check means a group that changed nothing publishes
     * nothing.
     */
    private synchronized void groupTransitionEvents(Action action)
    {
        try {
            sendTransitionEventsSupressed += 1;
            try {
                action.doIt();
            }
            catch (Exception e)
            {
                log.error("CHOPS_BROKE: Exception processing a group of triggers " + action, e);
                log.error("CHOPS_BROKE:", new RuntimeException());
                fireOverallMachine(CHOPS_BROKE);
            }
        }
        finally {
            sendTransitionEventsSupressed -= 1;
            ChopsStateImpl newState = buildChopsState();
            if (!newState.equals(chopsTransitionPublisher.getPrevChopsState())) {
                sendStateTransitionEvents();
            }
        }
    }

    // Access for controlled-but-necessary exceptions to abstraction
    synchronized ChopsEngine getChopsEngine()
    {
        return chopsEngine;
    }

    /**
     * Requires an autoinstall flag, an updateable state and reachable media, and then a matching
     * pair of source and flag. Example: with only SIDELOADABLE_AUTOINSTALL, an online but
     * non-sideloadable DLC passes the media check yet returns false, because ONLINE_AUTOINSTALL is
     * absent.
     */
    private boolean isAutoinstallRequired(ChopsDlcToProductBindingKey dlcBindingKey)
    {
        ImmutableSet<DlcFlag> flags = getFlags(dlcBindingKey);

        if (! (flags.contains(ONLINE_AUTOINSTALL)
                || flags.contains(SIDELOADABLE_AUTOINSTALL)
                )
                ) {
            return false;
        }
        if (! getDlcState(dlcBindingKey).isUpdateable()) {
            return false;
        }
        if (! isMediaAvailable(dlcBindingKey)) {
            return false;
        }

        boolean autoInstall = ((isOnline() && flags.contains(ONLINE_AUTOINSTALL))
                || (isSideloadable(dlcBindingKey) && flags.contains(SIDELOADABLE_AUTOINSTALL))
                );
        return autoInstall;
    }

    private boolean isSideloadable(ChopsDlcToProductBindingKey dlcBindingKey)
    {
        return mutableChopsState.getDiscoveryResult().isSideloadable(dlcBindingKey);
    }

    /**
     * A NEW_CHAINED update counts as reachable media even when it is not sideloadable itself.
     */
    private boolean isPartOfSideloadable(ChopsDlcToProductBindingKey dlcBindingKey)
    {
        return mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcBindingKey).getUpdateType() == UpdateType.NEW_CHAINED;
    }

    private boolean isOnline()
    {
        // Both conditions are needed: discovery must not have found the client offline, and the
        // environment must allow network use.
        return ! mutableChopsState.getDiscoveryResult().isOffline() && chopsEnvironment.isNetUsageAllowed();
    }

    @Override
    public boolean isMediaAvailable(ChopsDlcToProductBindingKey dlcBindingKey)
    {
        return isOnline() || isSideloadable(dlcBindingKey) || isPartOfSideloadable(dlcBindingKey);
    }

    private ImmutableSet<DlcFlag> getFlags(ChopsDlcToProductBindingKey dlcBindingKey)
    {
        if (dlcFlags.containsKey(dlcBindingKey))
        {
            return dlcFlags.get(dlcBindingKey);
        }
        else
        {
            return ImmutableSet.of();
        }
    }

    /**
     * Time of the last published snapshot, set by setIsInstalling; the install throttle measures
     * its 3000 ms from here.
     */
    private long prevProgressTime = 0l;
    private synchronized long getPrevProgressTime() {
        return prevProgressTime;
    }
    private synchronized void setPrevProgressTime(long prevProgressTime) {
        this.prevProgressTime = prevProgressTime;
    }

    /**
     * Whether the last published snapshot had any DLC in INSTALLING; it lets the first installing
     * snapshot bypass the throttle.
     */
    private boolean prevIsInstalling = false;
    private synchronized boolean isInstalling() {
        return prevIsInstalling;
    }
    private synchronized void setIsInstalling(boolean isInstalling) {
        this.prevIsInstalling = isInstalling;
        setPrevProgressTime(System.currentTimeMillis());
    }
}
