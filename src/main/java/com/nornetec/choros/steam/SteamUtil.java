/*
 * Turns Steam's colon-separated DLC replies into DlcData, checks on disk whether a DLC's manifest
 * is present, and passes a pending store request through a JSON file in the Steam settings folder.
 * collectDlcData calls getDlcVersion, which scans the chops dlc folder and hands matching
 * manifests to parseDlcVersion. A DLC therefore counts as installed only when Steam says so and a
 * readable manifest gives a version above 0.0.0. setGettingDlc writes the request file, and
 * getGetState reads it and then deletes it.
 */
package com.nornetec.choros.steam;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigDev;
import com.nornetec.choros.model.type.SteamDlcStateType;
import com.nornetec.choros.steam.model.DlcData;
import com.nornetec.choros.steam.model.SteamConstants;
import com.nornetec.choros.steam.model.SteamData;
import com.nornetec.choros.steam.model.SteamGetState;
import com.nornetec.choros.util.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SteamUtil {
    private static final Logger logger = LoggerFactory.getLogger(SteamUtil.class);

    /**
     * Looks for <name>.manifest in the dlc folder, and for Time Spy also for time-spy.manifest; if
     * several files match, the last one listed wins. Returns VERSION_ZERO rather than null when
     * the folder, a matching file or a readable manifest is missing.
     */
    public static Version getDlcVersion(String chopsDlcName) {
        Version dlcVersion = null;
        File chopsDir = ApplicationData.getChopsPath();
        File dlcDir = new File(chopsDir, "dlc");
        if (dlcDir.exists()) {
            File[] steamFiles = dlcDir.listFiles();
            String anotherName = (chopsDlcName.equals(SteamConstants.TIME_SPY_CHOPS)) ? "time-spy" : null;
            if (steamFiles != null) {
                for (File steamFile : steamFiles) {
                    if (steamFile.getName().endsWith(".manifest")) {
                        String dlcName = steamFile.getName().replace(".manifest","");
                        if (dlcName.equals(chopsDlcName)) {
                            dlcVersion = parseDlcVersion(steamFile);
                        } else if (anotherName != null && dlcName.equals(anotherName)) {
                            dlcVersion = parseDlcVersion(steamFile);
                        }
                    }
                }
            }
        } else {
            logger.debug("did not find dlc directory {}", dlcDir.getAbsolutePath());
        }
        if (dlcVersion == null) {
            return SteamConstants.VERSION_ZERO;
        } else {
            return dlcVersion;
        }
    }
    
    /**
     * Returns null after logging when the file cannot be read or deserialized or has no key or
     * version, so callers must handle null.
     */
    public static Version parseDlcVersion(File manifestFile) {
        ChopsDlcManifest manifest = null;
        Version dlcVersion = null;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(manifestFile.getAbsolutePath()));
            manifest = new JsonService(new ChopsServiceConfigDev()).deserializeChopsDlcManifest(bytes);
            dlcVersion = new Version(manifest.getKey().getVersion().getVersionString(3));
        } catch (Exception e) {
            logger.error("could not read dlc manifest {}", manifestFile.getAbsolutePath());
        }
        return dlcVersion;
    }

    /**
     * Parses a Steam response of the form
     * PREFIX:SteamDLCName1:Owned1,Installed1:SteamDLCName2:Owned2,Installed2
     * The first field is skipped; the remaining fields alternate between DLC name and its owned/installed state.
     * @param message the Steam response
     * @return the collected DLC states
     */
    public static Collection<DlcData> collectDlcData(String message) {
        Map<String, DlcData> dlcDatas = new HashMap<>();
        String nameValue = null;
        String[] parts = message.split(":");
        // Starts at 1 to skip the prefix field. nameValue alternates between a name and null, so
        // "X:A:true,false:B:true,true" yields pairs A and B, and a trailing name with no state
        // field is dropped.
        for (int i = 1; i < parts.length; i++) {
            if (nameValue == null) {
                nameValue = parts[i];
            } else {
                String[] booleanParts = parts[i].split(",");
                boolean owned = false;
                boolean installed = false;
                String chopsDlcName = SteamConstants.getChopsDlcNameFromSteamDlcName(nameValue);
                // A state field without exactly one comma leaves both flags false, and
                // parseBoolean reads anything but "true" (in any case) as false. Installed also
                // needs a manifest version above 0.0.0, so "true,true" with no manifest gives
                // owned but not installed.
                if (booleanParts.length == 2) {
                    try {
                        owned = Boolean.parseBoolean(booleanParts[0]);
                        Version dlcVersion = SteamUtil.getDlcVersion(chopsDlcName);
                        installed = Boolean.parseBoolean(booleanParts[1]) && dlcVersion.isGreaterThan(SteamConstants.VERSION_ZERO);
                    } catch (Exception e) {
                    }
                }

                // Names missing from STEAM_DLC_DATAS, including the Advanced edition name, are
                // left out of the result.
                if (chopsDlcName == null) {
                    if (!nameValue.equals(SteamConstants.ADVANCED_DLC_NAME)) {
                        // unknown DLC names are ignored
                    }
                } else {
                    // Entries are keyed by Steam name, so a name repeated in the message keeps
                    // only its last state.
                    dlcDatas.put(nameValue, new DlcData(nameValue, chopsDlcName, owned, installed, false));
                }
                nameValue = null;
            }
        }

        // Both Time Spy entries are pulled out here and exactly one is put back below, so callers
        // see a single Time Spy entry.
        DlcData freeTimeSpyData = dlcDatas.remove(SteamConstants.TIME_SPY_FREE);
        DlcData fullTimeSpyData = dlcDatas.remove(SteamConstants.TIME_SPY_FULL);

        boolean fullOwned = fullTimeSpyData != null && fullTimeSpyData.isOwned();
        // upgradeability is based on whether Time Spy full version is owned or not
        if (freeTimeSpyData == null && fullTimeSpyData == null) {
            // Neither version reported: set to upgradeable and upgrade required
            dlcDatas.put(SteamConstants.TIME_SPY_FREE, new DlcData(SteamConstants.TIME_SPY_FREE, SteamConstants.TIME_SPY_CHOPS, false, false, true, SteamDlcStateType.UPGRADE_REQUIRED));
        } else if (!fullOwned) {
            // Upgrade required only when the free version is not owned
            dlcDatas.put(SteamConstants.TIME_SPY_FREE, new DlcData(SteamConstants.TIME_SPY_FREE, freeTimeSpyData.getChopsName(), freeTimeSpyData.isOwned(), freeTimeSpyData.isInstalled(), true, freeTimeSpyData.isOwned() ? null : SteamDlcStateType.UPGRADE_REQUIRED));
        } else {
            // When the full upgrade is owned, only that entry is kept; it is not upgradeable and
            // has no forced state.
            dlcDatas.put(SteamConstants.TIME_SPY_FULL, new DlcData(SteamConstants.TIME_SPY_FULL, fullTimeSpyData.getChopsName(), fullTimeSpyData.isOwned(), fullTimeSpyData.isInstalled(), false));
        }
        return dlcDatas.values();
    }

    /**
     * Owned and installed gives INSTALLED. Owned but not installed gives INSTALLING when steamData
     * lists nameValue among its installing DLCs, otherwise INSTALL_AVAILABLE. Not owned gives
     * NOT_OWNED whatever installed says.
     */
    public static SteamDlcStateType getDlcStateFromResponse(SteamData steamData, String nameValue, boolean owned, boolean installed) {
        SteamDlcStateType type;
        if (owned && installed) {
            type = SteamDlcStateType.INSTALLED;
        } else if (owned) {
            if (!steamData.getInstallingDlcs().contains(nameValue)) {
                type = SteamDlcStateType.INSTALL_AVAILABLE;
            } else {
                type = SteamDlcStateType.INSTALLING;
            }
        } else {
            type = SteamDlcStateType.NOT_OWNED;
        }
        return type;
    }


    /**
     * Overwrites steam_installing.json with both URLs; SteamGetState takes viewUrl before
     * storeUrl. Write failures are only logged.
     */
    public static void setGettingDlc(String storeUrl, String viewUrl) {
        File settingsDir = ApplicationData.getSteamSettingsDir();
        File settingsFile = new File(settingsDir, "steam_installing.json");
        try (OutputStream os = new FileOutputStream(settingsFile)) {
            os.write(JsonUtil.serialize(new SteamGetState(viewUrl, storeUrl)).getBytes("UTF-8"));
        } catch (IOException ioe) {
            logger.error("Could not store steam get state", ioe);
        }
    }

    /**
     * A one-shot read: the file is deleted after a successful parse, so a second call returns
     * null. If parsing fails, the file stays and null is returned.
     */
    public static SteamGetState getGetState() {
        File settingsDir = ApplicationData.getSteamSettingsDir();
        File settingsFile = new File(settingsDir, "steam_installing.json");
        SteamGetState steamGetState = null;
        if (settingsFile.exists()) {
            try {
                steamGetState = JsonUtil.deserialize(SteamGetState.class, settingsFile);
                if (!settingsFile.delete()) {
                    logger.error("Could not delete steam get state");
                }
            } catch (Exception e) {
                logger.error("Could not parse steam_installing.json");
            }
        }
        return steamGetState;
    }
}
