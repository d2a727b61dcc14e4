/*
 * Holds an online call's OnlineResult together with a status string for an achievement submission,
 * both fixed at construction.
 */
package com.nornetec.choros.model.online;

public class AchievementSubmitResult {

    private final OnlineResult onlineResult;

    private final String status;

    public AchievementSubmitResult(OnlineResult onlineResult, String status) {
        this.onlineResult = onlineResult;
        this.status = status;
    }

    public OnlineResult getOnlineResult() {
        return onlineResult;
    }

    public String getStatus() {
        return status;
    }
}
