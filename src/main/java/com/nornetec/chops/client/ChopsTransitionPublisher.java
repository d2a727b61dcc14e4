/*
 * Turns each new client state into a transition from the last stored state and hands it to the
 * registered listeners. Delivery happens either inline on the caller's thread or on one daemon
 * worker thread. secureExecutor creates the worker executor when it is first needed. shutdown
 * detaches the executor and drains it on a separate thread, and the next secureExecutor call joins
 * that thread before building a fresh executor.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateImpl;
import com.nornetec.chops.clientmodel.ChopsTransition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChopsTransitionPublisher {

    private static final Logger log  = LoggerFactory.getLogger(ChopsTransitionPublisher.class);

    @GuardedBy("this")
    private ExecutorService    callbackExecutor                   = null;
    private final ChopsTransitionListeners  stateListeners;
    /**
     * Raised on submit and lowered when a task starts running, so it counts queued deliveries that
     * have not started yet; only the asynchronous mode changes it.
     */
    private final AtomicInteger pendingTasks = new AtomicInteger( 0 );
    private final boolean sameThread;
    private final Object EXECUTOR_LOCK = new Object();
    /**
     * Set by shutdown while the old executor drains; secureExecutor joins it so a new executor
     * never starts alongside one that is still terminating.
     */
    private Thread executorShutdownProcess = null;

    private ChopsStateImpl prevChopsState;

    public ChopsTransitionPublisher(ChopsStateImpl prevChopsState, ChopsTransitionListeners stateListeners, boolean sameThread) {
        this.prevChopsState = prevChopsState;
        this.stateListeners = stateListeners;
        this.sameThread = sameThread;
    }

    public ChopsStateImpl getPrevChopsState() {
        return prevChopsState;
    }

    /**
     * Creates the executor only when none exists and resets pendingTasks to zero for it; the
     * daemon thread factory keeps the worker from holding the JVM open.
     */
    public void secureExecutor() {
        synchronized( EXECUTOR_LOCK ) {
            if (executorShutdownProcess != null) {
                try {
                    executorShutdownProcess.join();
                } catch (InterruptedException e1) {
                } finally {
                    executorShutdownProcess = null;
                }
            }
            if (callbackExecutor == null) {
                pendingTasks.set( 0 );
                callbackExecutor = Executors.newSingleThreadExecutor( new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "chops-event-publish");
                        thread.setDaemon( true );
                        return thread;
                    }
                } );
            }
        }
    }

    public void shutdown() {
        synchronized (EXECUTOR_LOCK) {
            if (callbackExecutor == null) {
                // already shut down...
                return;
            }
            // Clearing the field under the lock makes a later secureExecutor build a new executor
            // rather than reuse this one, and draining on its own thread lets shutdown return at
            // once.
            final ExecutorService executorReference = callbackExecutor;
            callbackExecutor = null;
            executorShutdownProcess = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        executorReference.shutdown();
                        try {
                            // Waits up to 3 seconds for queued deliveries, then interrupts running
                            // ones and waits up to 30 more seconds before logging that the pool
                            // did not stop.
                            if (!executorReference.awaitTermination(3L, TimeUnit.SECONDS)) {
                                executorReference.shutdownNow();
                                if (!executorReference.awaitTermination( 30, TimeUnit.SECONDS ))
                                    log.error( "Pool did not terminate" );
                            }
                        } catch (InterruptedException ie) {
                            executorReference.shutdownNow();
                            Thread.currentThread().interrupt();
                        }
                    } catch (Exception e) {
                        log.error( "Chops event publisher threw exception on shutdown", e );
                    }
                }
            }, "chops-publisher-shutdown");
            executorShutdownProcess.setDaemon( true );
            executorShutdownProcess.start();
        }
    }

    public void sendStateTransitionEvent(ChopsStateImpl newState) {
        // With no listeners the method returns before prevChopsState is replaced, so the next
        // transition still starts from the older state.
        final ChopsTransition transition = new  ChopsTransition(prevChopsState, newState );
        if (stateListeners.getListeners().size() == 0) {
            return;
        }
        prevChopsState = newState;


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The counter drops before listeners run, so getPendingTasks reaching zero does
                // not mean the last delivery has finished.
                if (!sameThread) {
                    pendingTasks.decrementAndGet();
                }
                stateListeners.sendStateTransitionEvent(transition );
            }
        };
        if (sameThread) {
            runnable.run();
        } else {
            // secureExecutor and submit run under one lock so shutdown cannot null the executor
            // between them; the nested synchronized in secureExecutor re-enters the same monitor.
            synchronized (EXECUTOR_LOCK) {
                secureExecutor();
                pendingTasks.incrementAndGet();
                callbackExecutor.submit( runnable );
            }
        }
    }

    public int getPendingTasks() {
        return pendingTasks.get();
    }
}
