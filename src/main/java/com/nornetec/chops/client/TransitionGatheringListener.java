/*
 * Records every state transition it receives, for callers that wait for a given overall state.
 * Each transition is appended to a list, and a snapshot of the whole list so far is queued.
 * pollTransition and waitTransitionTo consume those snapshots one at a time, with a 30 second
 * limit per wait.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.clientmodel.TransitionListHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionGatheringListener implements ChopsStateListener {

    private static final Logger log = LoggerFactory.getLogger( TransitionGatheringListener.class );
    private final LinkedBlockingQueue<TransitionListHelper> queue = Queues.newLinkedBlockingQueue();
    private ArrayList<ChopsTransition> transitions = new ArrayList<ChopsTransition>();

    @Override
    public synchronized void onTransition(ChopsTransition transition) {
        transitions.add( transition );
        // Each queued entry holds every transition up to this one, so a consumer can look at the
        // latest state or the full history.
        queue.offer( getTransitions() );
    }

    public synchronized void clear() {
        queue.clear();
        transitions.clear();
    }
    public synchronized TransitionListHelper getTransitions() {
        return new TransitionListHelper( ImmutableList.copyOf( transitions ) );
    }

    public TransitionListHelper pollTransition() throws InterruptedException {
        // Gives up after 30 seconds with nothing queued and logs the snapshot of everything
        // received before throwing.
        TransitionListHelper transitionListHelper = queue.poll( 30, TimeUnit.SECONDS );
        if (transitionListHelper == null) {
            log.error( "Could not get any transitions in 30 seconds. Before failure: "+getTransitions() );
            throw new RuntimeException( "No transitions received in 30s. See log above for what happened before." );
        }
        return transitionListHelper;
    }

    public TransitionListHelper waitTransitionTo(OverallState discoveryNotDone) throws InterruptedException {
        // Consumes at most 500 snapshots. It returns the first one whose latest overall state
        // matches, and stops early with an exception when CHOPS_BROKEN_IDLE is seen instead.
        for (int i = 0; i < 500; ++i) {
            TransitionListHelper transitions = pollTransition();
            if (transitions.getLatestOverallState() == discoveryNotDone)
                return transitions;
            if (transitions.getLatestOverallState() == OverallState.CHOPS_BROKEN_IDLE) {
                throw new RuntimeException("Chops broken");
            }
        }
        throw new RuntimeException("Too many transitions without the expected one");
    }
}
