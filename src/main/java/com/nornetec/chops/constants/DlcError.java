/*
 * Error kinds, each carrying a fixed message string returned by getMsg.
 */
package com.nornetec.chops.constants;

public enum DlcError {
    UNINSTALL_FAILED("COULD_NOT_DELETE"),
    UPDATE_FAILED("DOWNLOAD_FAILED");

    private String msg;
    DlcError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
