/*
 * Keeps an in-memory table of Steam achievements keyed by integer ID. handleGetAchievements
 * rebuilds the table from a message that ends in a JSON array, and the static getters and setter
 * then read or mark entries. All state is static and shared, so the lazily created singleton
 * instance holds nothing of its own. Lookups on an unknown ID return an empty string or false
 * instead of throwing.
 */
package com.nornetec.choros.steam;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.choros.steam.model.SteamAchievementData;

import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SteamAchievementsManager {
    /**
     * Named achievement codes; getValue gives the Integer form that the ID-based lookups below
     * take as their key.
     */
    public enum ACH_IDS {
        DEVIL(5),
        LEET(7),
        HYDRA(8),
        MORE_IS_BETTER(9),
        OC_MADNESS(10),
        RED_HOT(11),
        FIRESTRIKE_9000(12),
        LATEST_HOT(13),
        CPU_HEAVEY(14),
        GPU_HEAVY(15),
        MOVING_ON_UP(16),
        TIMESPY_9000(17),
        FUTURE_PROOF(18),
        LOW_ACHIEVER(19),
        ROCK_SOLID(20),
        INTERACTIVE(21),
        GOOD(22),
        GREAT(23),
        EXCELLENT(24),
        LEGENDARY(25);

        private final Integer value;

        private ACH_IDS(Integer value) {
            this.value = value;
        }

        public Integer getValue() { return this.value; }
    }
    private static final Logger logger = LoggerFactory.getLogger(SteamAchievementsManager.class);

    private static SteamAchievementsManager instance = null;
    private static boolean isInitialized = false;
    private static HashMap<Integer, SteamAchievementData> achievementsMap = new HashMap<>();
    private static ObjectMapper mapper = new ObjectMapper();

    private SteamAchievementsManager() {
        // prevent instantiation
    }

    public static SteamAchievementsManager getInstance() {
        if (instance == null) {
            instance = new SteamAchievementsManager();
        }
        return instance;
    }

    /**
     * Clears the table first, so a failed parse leaves it empty. With no '[' in the message,
     * indexOf returns -1 and substring throws; duplicate IDs make toMap throw. Both cases are
     * caught and logged at trace level.
     */
    public static void handleGetAchievements(String achievements) {
        logger.trace(achievements);
        try {
            achievementsMap.clear();
            // Drops the text before the first '[', so "ACH:[{...}]" becomes "[{...}]" and Jackson
            // sees a bare JSON array.
            achievements = achievements.replace(achievements.substring(0, achievements.indexOf("[")), "");
            List<SteamAchievementData> achs = mapper.readValue(achievements, new TypeReference<List<SteamAchievementData>>() {});
            achievementsMap = (HashMap<Integer, SteamAchievementData>) achs.stream().collect(Collectors.toMap(SteamAchievementData::geteAchievementID, Function.identity()));
            // The stripped text starts with '[' here, so the flag becomes true on any successful
            // parse, and a later failure does not reset it.
            isInitialized = !achievements.isEmpty();
        } catch (Exception e) {
            logger.trace("Error parsing Steam Achievements", e);
        }
    }

    public static String getStringAchievementIdById (Integer id) {
        if (achievementsMap.containsKey(id)) {
            return achievementsMap.get(id).getAchievementID();
        }

        return "";
    }

    public static boolean getIsAchievedById (Integer id) {
        if (achievementsMap.containsKey(id)) {
            return achievementsMap.get(id).isAchieved();
        }

        return false;
    }

    public static boolean setIsAchievedById(Integer id) {
        if (achievementsMap.containsKey(id)) {
            achievementsMap.get(id).setIsAchieved(true);
            return true;
        }

        return false;
    }

    public static boolean getIsInitialized() {
        return isInitialized;
    }
}
