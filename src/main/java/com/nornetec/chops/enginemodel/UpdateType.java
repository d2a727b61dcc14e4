package com.nornetec.chops.enginemodel;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;

/**
 * What discovery found for one DLC: the move from the installed version to the version the
 * product binds. The _CHAINED twins are for DLCs reached only through a chain.
 */
public enum UpdateType implements ChopsTrigger {
    NEW,
    UPDATE,
    ROLLBACK,
    NO_UPDATE,
    NEW_CHAINED,
    UPDATE_CHAINED,
    ROLLBACK_CHAINED,
    NO_UPDATE_CHAINED,
    UNINSTALL,
    UNKNOWN;

    /**
     * Returns the chained twin when chained is true; UNINSTALL and UNKNOWN have none and stay as
     * they are.
     */
    public UpdateType setChained(boolean chained) {
        if (!chained) {
            return this;
        }
        // Only the four unchained moves map to a twin. Any move added to this enum later needs its
        // own case here, or it stays unchained.
        switch (this) {
            case NEW:
                return NEW_CHAINED;
            case UPDATE:
                return UPDATE_CHAINED;
            case ROLLBACK:
                return ROLLBACK_CHAINED;
            case NO_UPDATE:
                return NO_UPDATE_CHAINED;
            default:
                // Chained values, UNINSTALL and UNKNOWN come here unchanged, so applying this
                // twice gives the same result as once.
                return this;
        }
    }

    @Override
    public ChopsEventSource getEventSource() {
        // Every constant reports discovery as its event source.
        return ChopsEventSource.DISCOVERY_RESULT;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }
}
