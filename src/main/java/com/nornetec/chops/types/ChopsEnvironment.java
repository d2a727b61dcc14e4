/*
 * Lists the runtime environments; only NO_NET forbids network use.
 */
package com.nornetec.chops.types;

public enum ChopsEnvironment {
    DEV,
    TEST,
    LIVE,
    LIVE_NO_CACHE,
    NO_NET;

    public boolean isNetUsageAllowed() {
        return this != NO_NET;
    }

}
