/*
 * Holds one Steam achievement as Jackson reads it in SteamAchievementsManager, which keys its
 * table on the integer eAchievementID. Only the achieved flag can change after construction.
 */
package com.nornetec.choros.steam.model;

public class SteamAchievementData {

    private final int eAchievementID;
    private final String achievementID;
    private final String rgchName;
    private final String rgchDescription;
    private boolean isAchieved;
    private final int iconImage;

    /**
     * Sets zero and empty-string defaults for an instance built without arguments, as Jackson does
     * when it reads the achievement list.
     */
    public SteamAchievementData() {
        this.eAchievementID = 0;
        this.achievementID = "";
        this.rgchName = "";
        this.rgchDescription = "";
        this.isAchieved = false;
        this.iconImage = 0;
    }

    public SteamAchievementData(int eAchievementID, String achievementID, String rgchName, String rgchDescription, boolean isAchieved, int iconImage) {
        this.eAchievementID = eAchievementID;
        this.achievementID = achievementID;
        this.rgchName = rgchName;
        this.rgchDescription = rgchDescription;
        this.isAchieved = isAchieved;
        this.iconImage = iconImage;
    }

    public int geteAchievementID() {
        return eAchievementID;
    }

    public String getAchievementID() {
        return achievementID;
    }

    public String getRgchName() {
        return rgchName;
    }

    public String getRgchDescription() {
        return rgchDescription;
    }

    public boolean isAchieved() {
        return isAchieved;
    }

    /**
     * The only setter; SteamAchievementsManager.setIsAchievedById calls it with true.
     */
    public void setIsAchieved(boolean isAchieved) {
        this.isAchieved = isAchieved;
    }

    public int getIconImage() {
        return iconImage;
    }
}
