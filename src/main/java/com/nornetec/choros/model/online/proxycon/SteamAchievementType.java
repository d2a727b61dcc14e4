/*
 * Achievement kinds, each paired with a fixed integer id that getId returns; SHOOT_FOR_THE_MOON
 * carries -1.
 */
package com.nornetec.choros.model.online.proxycon;

public enum SteamAchievementType {
    EXCELLENT(24),
    GOOD(22),
    GREAT(23),
    LEGENDARY(25),
    INTERACTIVE(21),
    SHOOT_FOR_THE_MOON(-1);

    private final int id;

    SteamAchievementType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
