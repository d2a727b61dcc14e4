/*
 * Maps each Steam DLC display name to its chops test name and Steam store URLs, with lookups in
 * both directions. Each lookup scans STEAM_DLC_DATAS in order and returns the first match or null,
 * so list order decides ties where entries share a value. Time Spy is the only chops name used by
 * two entries, its free benchmark and its full upgrade. For that reason the reverse lookup checks
 * the current InstallState rather than the list. VERSION_ZERO is the no-manifest version that
 * SteamUtil compares against.
 */
package com.nornetec.choros.steam.model;

import com.nornetec.arielle.model.Version;
import com.google.common.collect.ImmutableList;

public class SteamConstants {

    // Prefix and field separator of Steam command messages
    public static final String STEAM_COMMAND_PREFIX = "STEAM COMMAND:";
    /**
     * STEAM_COMMAND_PREFIX ends with this separator, so splitting a prefixed message on it puts
     * "STEAM COMMAND" in the first field.
     */
    public static final String FIELD_SEPARATOR = ":";

    /**
     * Not in STEAM_DLC_DATAS, so collectDlcData leaves it out of its result.
     */
    public static final String ADVANCED_DLC_NAME = "3DMark Advanced";

    /**
     * Both Time Spy Steam names map to TIME_SPY_CHOPS; collectDlcData and
     * getSteamDlcNameFromChopsDlcName choose between them by whether the full upgrade is owned.
     */
    public static final String TIME_SPY_FREE = "3DMark Time Spy benchmark";
    public static final String TIME_SPY_FULL = "3DMark Time Spy upgrade";
    public static final String TIME_SPY_CHOPS = "time-spy-test";
    public static final String PORT_ROYAL = "3DMark Port Royal upgrade";
    public static final String STORAGE = "3DMark Storage Benchmark";
    public static final String SPEED_WAY = "3DMark Speed Way upgrade";

    /**
     * Order matters, because lookups stop at the first match. Each entry gives a Steam name, a
     * chops name, three store URLs and an optional last argument that only the two Time Spy
     * entries set, each to a different value.
     */
    public static final ImmutableList<SteamDlcData> STEAM_DLC_DATAS;

    static {
    	STEAM_DLC_DATAS = ImmutableList.of(
    	        new SteamDlcData("3DMark Ice Storm benchmark", "ice-storm-test", "steam://store/223850/", "steam://store/406950/", "", null),
                new SteamDlcData("3DMark Fire Strike benchmark", "fire-strike-test", "steam://store/223850/", "steam://store/402290/", "", null),
                new SteamDlcData("3DMark Cloud Gate benchmark", "cloud-gate-test", "steam://store/223850/", "steam://store/406960/", "", null),
                new SteamDlcData("3DMark Sky Diver benchmark", "sky-diver-test", "steam://store/223850/", "steam://store/393480/", "", null),
                new SteamDlcData("3DMark API Overhead feature test", "api-overhead-test", "steam://store/223850/", "steam://store/407080/", "", null),
                new SteamDlcData("3DMark Sling Shot Extreme benchmark", "sling-shot-test", "steam://store/223850/", "steam://store/223850/", "", null),
                new SteamDlcData(TIME_SPY_FULL, TIME_SPY_CHOPS, "steam://store/223850/", "steam://store/496100/", "steam://store/496101/", "steam://store/496101/"),
                new SteamDlcData(TIME_SPY_FREE, TIME_SPY_CHOPS, "steam://store/223850/", "steam://store/496100/", "steam://store/496101/", "steam://store/496100/"),
                new SteamDlcData("VRMark Preview", "vr-teaser", "steam://store/223850/", "steam://store/428810/", "steam://store/428810/", null),
                new SteamDlcData("3DMark Night Raid benchmark", "night-raid-test", "steam://store/223850/", "steam://store/496102/", "steam://store/496101/", null),
                new SteamDlcData(PORT_ROYAL, "port-royal-test", "steam://store/223850/", "steam://store/496103/", "steam://store/496103/", null),
                new SteamDlcData("Nvidia DLSS feature test", "nvidia-dlss-test", "steam://store/223850/", "steam://store/496103/", "steam://store/496103/", null),
                new SteamDlcData("3DMark PCI Express feature test", "pci-express-test", "steam://store/223850/", "steam://store/496104/", "steam://store/496104/", null),
                new SteamDlcData("3DMark VRS feature test", "vrs-feature-test", "steam://store/223850/", "steam://store/556150/", "steam://store/556150/", null),
                new SteamDlcData("3DMark Wild Life benchmark", "wild-life-test", "steam://store/223850/", "steam://store/1276160/", "steam://store/1276160/", null),
                new SteamDlcData("3DMark DirectX Raytracing feature test", "directx-raytracing-feature-test", "steam://store/223850/", "steam://store/496103/", "steam://store/496103/", null),
                new SteamDlcData("3DMark Mesh Shader feature test", "mesh-shader-feature-test", "steam://store/223850/", "steam://store/1498800/", "steam://store/1498800/", null),
                new SteamDlcData("3DMark Sampler Feedback feature test", "sampler-feedback-feature-test", "steam://store/223850/", "steam://store/1498801/", "steam://store/1498801/", null),
                new SteamDlcData("3DMark CPU Profile benchmarks", "cpu-profile-test", "steam://store/223850/", "steam://store/1654370/", "steam://store/1654370/", null),
                new SteamDlcData(STORAGE, "storage-test", "steam://store/223850/", "steam://store/1322770/", "steam://store/1322770/", null),
                new SteamDlcData(SPEED_WAY, "speed-way-test", "steam://store/2019730/", "steam://store/2019730/", "steam://store/2019730/", null),
                new SteamDlcData("3DMark Innaby feature test", "intel-xess-feature-test", "steam://store/223850/", "steam://store/496103/", "steam://store/496103/", null)
        );
    }

    /**
     * Sentinel for "no usable manifest": getDlcVersion returns it instead of null, and a DLC
     * counts as installed only when its version is above it.
     */
    public static final Version VERSION_ZERO = new Version("0.0.0");

    /**
     * Returns null for a name not in the table; a null argument also gives null, because
     * equals(null) is false.
     */
    public static String getChopsDlcNameFromSteamDlcName(String steamDlcName) {
        String chopsDlcName = null;
        for (SteamDlcData steamDlcData : STEAM_DLC_DATAS) {
            if (steamDlcData.getSteamDlcName().equals(steamDlcName)) {
                chopsDlcName = steamDlcData.getChopsDlcName();
                break;
            }
        }
        return chopsDlcName;
    }

    /**
     * Same scan as above, but returns the entry's StoreUrls, or null when the name is unknown.
     */
    public static StoreUrls getStoreUrlsFromSteamDlcName(String steamDlcName) {
        StoreUrls storeUrls = null;
        for (SteamDlcData steamDlcData : STEAM_DLC_DATAS) {
            if (steamDlcData.getSteamDlcName().equals(steamDlcName)) {
                storeUrls = steamDlcData.getStoreUrls();
                break;
            }
        }
        return storeUrls;
    }

    /**
     * For Time Spy, returns the full upgrade name only when steamData holds an owned InstallState
     * for it, and otherwise the free name even if no free state exists. Other names take the first
     * table entry with that chops name, or null.
     */
    public static String getSteamDlcNameFromChopsDlcName(SteamData steamData, String chopsDlcName) {
        String steamDlcName = null;
        if (chopsDlcName.equals(SteamConstants.TIME_SPY_CHOPS)) {
            // Time Spy maps to the full upgrade when it is owned, otherwise to the free benchmark
            InstallState fullVersionInstallState = steamData.getInstallStateByDlcName(TIME_SPY_FULL);
            if (fullVersionInstallState != null && fullVersionInstallState.isOwned()) {
                steamDlcName = TIME_SPY_FULL;
            } else {
                steamDlcName = TIME_SPY_FREE;
            }
        } else {
            for (SteamDlcData steamDlcData : STEAM_DLC_DATAS) {
                if (steamDlcData.getChopsDlcName().equals(chopsDlcName)) {
                    steamDlcName = steamDlcData.getSteamDlcName();
                    break;
                }
            }
        }
        return steamDlcName;
    }

    /**
     * Compares storeUrl with each entry's search URL, or with its free URL when the search URL is
     * null. Several entries share URLs, so the earliest entry in STEAM_DLC_DATAS wins.
     */
    public static String getDlcNameFromStoreUrl(String storeUrl) {
        String dlcName = null;
        for (SteamDlcData steamDlcData : STEAM_DLC_DATAS) {
            String searchUrl = (steamDlcData.getStoreSearchUrl() != null) ? steamDlcData.getStoreSearchUrl() : steamDlcData.getStoreUrls().getFreeUrl();
            if (searchUrl.equals(storeUrl)) {
                dlcName = steamDlcData.getSteamDlcName();
                break;
            }
        }
        return dlcName;
    }
}
