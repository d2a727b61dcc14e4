/*
 * Turns a colon-separated WeGame response into per-DLC ownership and install records, confirming
 * installs against .manifest files in the dlc folder of the chops directory. The Time Spy entries
 * get special handling: either a free test entry marked for upgrade or the full DLC entry is
 * reported. A separate pair of methods stores a pending get request in wegame_installing.json,
 * which getGetState reads once and then deletes.
 */
package com.nornetec.choros.wegame;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigDev;
import com.nornetec.choros.model.type.WegameDlcStateType;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.wegame.model.DlcData;
import com.nornetec.choros.wegame.model.WegameConstants;
import com.nornetec.choros.wegame.model.WegameData;
import com.nornetec.choros.wegame.model.WegameGetState;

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

public class WegameUtil {
    private static final Logger logger = LoggerFactory.getLogger(WegameUtil.class);

    /**
     * Never returns null: when there is no dlc folder, no matching manifest, or the parse fails,
     * VERSION_ZERO is returned.
     */
    public static Version getDlcVersion(String chopsDlcName) {
        Version dlcVersion = null;

        File chopsDir = ApplicationData.getChopsPath();
        File dlcDir = new File(chopsDir, "dlc");
        if (dlcDir.exists()) {
            File[] wegameFiles = dlcDir.listFiles();
            String anotherName = null;
            // For "time-spy-test", a "time-spy.manifest" file is also accepted.
            if (chopsDlcName.equals("time-spy-test")) {
                anotherName = "time-spy";
            }

            if (wegameFiles != null) {
                for (File wegameFile : wegameFiles) {
                    if (wegameFile.getName().endsWith(".manifest")) {
                        String dlcName = wegameFile.getName().replace(".manifest", "");
                        // Each match reassigns dlcVersion, so the last matching file in listFiles
                        // order wins, even when its parse yields null.
                        if (dlcName.equals(chopsDlcName)) {
                            dlcVersion = parseDlcVersion(wegameFile);
                        } else if (anotherName != null && dlcName.equals(anotherName)) { // handle TimeSpy
                            dlcVersion = parseDlcVersion(wegameFile);
                        }
                    }
                }
            }
        } else {
            logger.debug("did not find dlc directory {}", dlcDir.getAbsolutePath());
        }

        if (dlcVersion == null) {
            return WegameConstants.VERSION_ZERO;
        } else {
            return dlcVersion;
        }
    }

    /**
     * Returns null on any read or parse failure, so callers must handle null.
     */
    public static Version parseDlcVersion(File manifestFile) {
        ChopsDlcManifest manifest = null;
        Version dlcVersion = null;

        try {
            byte[] bytes = Files.readAllBytes(Paths.get(manifestFile.getAbsolutePath()));
            manifest = new JsonService(new ChopsServiceConfigDev()).deserializeChopsDlcManifest(bytes);

            dlcVersion = new Version(manifest.getKey().getVersion().getVersionString(2));
        } catch (Exception e) {
            logger.error("could not read dlc manifest {}", manifestFile.getAbsolutePath());
        }

        return dlcVersion;
    }

    /**
     * The format is one leading result field, then alternating name and "owned,installed" fields;
     * "0:A:true,false:B:true,true" gives A owned and not installed, and B owned and installed if
     * its manifest version is above zero. A trailing name with no flags is ignored.
     */
    public static Collection<DlcData> collectDlcData(String message) {
        Map<String, DlcData> dlcDatas = new HashMap<>();

        String nameValue = null;
        String[] parts = message.split(":");
        // first entry is return value of wegame command
        for (int i = 1; i < parts.length; i++) {
            if(nameValue == null)
                nameValue = parts[i];
            else
            {
                boolean owned = false;
                boolean installed = false;
                String[] booleanParts = parts[i].split(",");
                // A null result marks a name that is not a DLC; such entries are dropped below.
                String chopsDlcName = WegameConstants.getChopsDlcNameFromWegameDlcName(nameValue);

                // Any field without exactly two comma parts leaves both flags false; parseBoolean
                // reads only "true", ignoring case, as true.
                if(booleanParts.length == 2) {
                    try {
                        owned = Boolean.parseBoolean(booleanParts[0]);

                        // check the DLC version if named dlc found on disk too
                        Version dlcVersion = getDlcVersion(chopsDlcName);
                        // Installed needs both the WeGame flag and a version above zero on disk.
                        installed = Boolean.parseBoolean(booleanParts[1]) && dlcVersion.isGreaterThan(WegameConstants.VERSION_ZERO);
                    } catch (Exception e) { }
                }

                // Tests are not dlcs...
                if(chopsDlcName == null) {
                    if (!nameValue.equals("3DMark Advanced")) {
                    }
                } else {
                    // Entries are keyed by WeGame name, so a repeated name keeps its last flags.
                    dlcDatas.put(nameValue, new DlcData(nameValue, chopsDlcName, owned, installed, false));
                }

                nameValue = null;
            }
        }

        // Make sure we don't report deprecated Time Spy test, but instead corresponding Time Spy DLC
        // If you don't have test - show upgrade option
        DlcData freeTimeSpyData = dlcDatas.remove("3DMark Time Spy benchmark");
        // If neither Time Spy entry is present, a placeholder benchmark entry that needs an
        // upgrade is added. A free entry with no owned full upgrade is rebuilt, marked for upgrade
        // only if it is not owned. An owned upgrade replaces the free entry completely.
        DlcData fullTimeSpyData = dlcDatas.remove("3DMark Time Spy upgrade");
        boolean fullOwned = fullTimeSpyData != null && fullTimeSpyData.isOwned();
        if (freeTimeSpyData == null && !fullOwned) {
            dlcDatas.put("3DMark Time Spy benchmark", new DlcData("3DMark Time Spy benchmark", "time-spy-test", false, false, true, WegameDlcStateType.UPGRADE_REQUIRED));
        } else if (!fullOwned) {
            // show Time Spy as upgrade if not yet owned
            dlcDatas.put("3DMark Time Spy benchmark", new DlcData("3DMark Time Spy benchmark", freeTimeSpyData.getChopsName(), freeTimeSpyData.isOwned(), freeTimeSpyData.isInstalled(), true, freeTimeSpyData.isOwned() ? null : WegameDlcStateType.UPGRADE_REQUIRED));
        }
        else {
            // show the full Time Spy DLC instead of deprecated Time Spy test
            dlcDatas.put("3DMark Time Spy upgrade", new DlcData("3DMark Time Spy upgrade", fullTimeSpyData.getChopsName(), fullTimeSpyData.isOwned(), fullTimeSpyData.isInstalled(), false));
        }

        // This is a view of the HashMap, so the order is unspecified.
        return dlcDatas.values();
    }

    /**
     * Not owned always gives NOT_OWNED, whatever the installed flag says. An owned DLC is
     * INSTALLING only while its name appears in the installing list.
     */
    public static WegameDlcStateType getDlcStateFromResponse(WegameData wegameData, String nameValue, boolean owned, boolean installed) {
        WegameDlcStateType type;
        if(owned && installed)
            type = WegameDlcStateType.INSTALLED;
        else if(owned) {
            if(!wegameData.getInstallingDlcs().contains(nameValue))
                type = WegameDlcStateType.INSTALL_AVAILABLE;
            else
                type = WegameDlcStateType.INSTALLING;
        }
        else
            type = WegameDlcStateType.NOT_OWNED;

        return type;
    }

    public static void setGettingDlc(String storeUrl, String viewUrl) {
        File settingsDir = ApplicationData.getWegameSettingsDir();
        File settingsFile = new File(settingsDir, "wegame_installing.json");
        // This overwrites any earlier state, and write failures are only logged.
        try(OutputStream os = new FileOutputStream(settingsFile)) {
            os.write(JsonUtil.serialize(new WegameGetState(viewUrl, storeUrl)).getBytes("UTF-8"));
        } catch (IOException ioe) {
            logger.error("Could not store wegame get state", ioe);
        }
    }

    /**
     * The state is consumed once: a successful parse deletes the file. A parse failure keeps the
     * file and returns null, as does a missing file.
     */
    public static WegameGetState getGetState() {
        File settingsDir = ApplicationData.getWegameSettingsDir();
        File settingsFile = new File(settingsDir, "wegame_installing.json");

        WegameGetState wegameGetState = null;
        if(settingsFile.exists()) {
            try {
                wegameGetState = JsonUtil.deserialize(WegameGetState.class, settingsFile);
                if(!settingsFile.delete()) {
                    logger.error("Could not delete wegame get state");
                }
            } catch (Exception e) {
                logger.error("Could not parse wegame_installing.json");
            }
        }

        return wegameGetState;
    }
}
