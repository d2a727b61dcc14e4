/*
 * Immutable set of five license flags, fixed when the object is built and exposed through
 * read-only getters.
 */
package com.nornetec.choros.model.license;

public class LicenseData {

    private final boolean expiring;
    private final boolean dated;
    private final boolean onlineCheck;
    private final boolean completeKey;
    private final boolean onlineCheckMandatory;

    /**
     * The five booleans are all the same type, so callers must keep the parameter order; swapping
     * two arguments compiles without error.
     */
    public LicenseData(boolean expiring, boolean dated, boolean onlineCheck, boolean completeKey, boolean onlineCheckMandatory) {
        this.expiring = expiring;
        this.dated = dated;
        this.onlineCheck = onlineCheck;
        this.completeKey = completeKey;
        this.onlineCheckMandatory = onlineCheckMandatory;
    }

    public boolean isExpiring() {
        return expiring;
    }

    public boolean isDated() {
        return dated;
    }

    public boolean isOnlineCheck() {
        return onlineCheck;
    }

    public boolean isCompleteKey() {
        return completeKey;
    }

    public boolean isOnlineCheckMandatory() {
        return onlineCheckMandatory;
    }
}
