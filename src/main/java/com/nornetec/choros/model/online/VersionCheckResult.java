/*
 * Holds the answer to a version check: the OnlineResult of the request, whether an update exists,
 * a message, the latest application and system info version strings, and a URL. It is a plain
 * mutable bean filled by setters, so each object field stays null until its setter runs.
 */
package com.nornetec.choros.model.online;

public class VersionCheckResult {

    private OnlineResult onlineResult;

    /**
     * Defaults to false, so a result whose setter never ran reads as no update available.
     */
    private boolean updateExists;

    private String message;

    private String latestApplicationVersion;

    private String latestSystemInfoVersion;

    private String url;

    public void setOnlineResult(OnlineResult onlineResult) {
        this.onlineResult = onlineResult;
    }

    public OnlineResult getOnlineResult() {
        return onlineResult;
    }

    public boolean isUpdateExists() {
        return updateExists;
    }

    public void setUpdateExists(boolean updateExists) {
        this.updateExists = updateExists;
    }

    public String getLatestSystemInfoVersion() {
        return latestSystemInfoVersion;
    }

    public void setLatestSystemInfoVersion(String latestSystemInfoVersion) {
        this.latestSystemInfoVersion = latestSystemInfoVersion;
    }

    public String getLatestApplicationVersion() {
        return latestApplicationVersion;
    }

    public void setLatestApplicationVersion(String latestApplicationVersion) {
        this.latestApplicationVersion = latestApplicationVersion;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
