/*
 * A guard that accepts a trigger only while the engine's LockingUtil reports no open locks.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.impl.LockingUtil;
import com.github.oxo42.stateless4j.delegates.FuncBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IsChopsEngineIdle implements FuncBoolean {

    private static final Logger log = LoggerFactory.getLogger( IsChopsEngineIdle.class );

    public static final FuncBoolean FUNC = new IsChopsEngineIdle();

    @Override
    public boolean call() {
        // Any open lock rejects the trigger and logs the current lock set for diagnosis.
        if( LockingUtil.getCurrentLocks().size() > 0 ) {
            log.info( "Chops Engine locks open when they shouldn't be. Trigger not accepted to avoid further mess. {}", LockingUtil.getCurrentLocks() );
            return false;
        }

        return true;


    }
}
