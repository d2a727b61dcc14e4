/*
 * Maps each ChopsEnvironment value to a freshly built service configuration. The mapping can be
 * reached through a static method or through an instance method that delegates to it.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.chops.service.impl.ChopsServiceConfigLiveNoCache;
import com.nornetec.chops.service.impl.ChopsServiceConfigNoNet;
import com.nornetec.chops.service.impl.ChopsServiceConfigTest;
import com.nornetec.chops.types.ChopsEnvironment;

public class ChopsServiceConfigFactory {

    /**
     * Instance form of the static lookup, so the mapping can be reached through an object; it adds
     * no behaviour of its own.
     */
    public ChopsServiceConfig makeChopsServiceConfig(ChopsEnvironment chopsEnvironment) {
        return getChopsServiceConfig(chopsEnvironment);
    }

    public static ChopsServiceConfig getChopsServiceConfig(ChopsEnvironment chopsEnvironment) {
        switch (chopsEnvironment) {
            case LIVE:
                return new ChopsServiceConfigLive();
            case LIVE_NO_CACHE:
                return new ChopsServiceConfigLiveNoCache();
            // DEV and TEST both get the test configuration, but each call still returns a new
            // instance.
            case DEV:
                return new ChopsServiceConfigTest();
            case TEST:
                return new ChopsServiceConfigTest();
            case NO_NET:
                return new ChopsServiceConfigNoNet();
            // Reached only if a constant is added to ChopsEnvironment without a case here; a null
            // argument fails before this at the switch with NullPointerException.
            default:
                throw new IllegalArgumentException("Unknown environment " + chopsEnvironment);
        }
    }
}
