/*
 * Builds a workload folder path by appending a platform segment, the workload name and a fixed
 * two-level suffix to a base path.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.Version;

public class TempFolderPathBuilderUtil {

    private static final String SteamPath = "/steam/workloads/";
    private static final String WeGamePath = "/wegame/workloads/";
    private static final String StandalonePath = "/standalone/workloads/";
    private static final String PathDepth = "/lvl1/lvl2";

    /**
     * @param absolutePath : the absolute path
     * @param platform : the platform
     * @param workloadName : the workload name
     * @return the final location path
     */
    public static String getFinalPath(String absolutePath, Version.Platform platform, String workloadName) {
        // A null base path or a null workload name makes String.concat throw NullPointerException.
        String result = absolutePath;

        // Steam and WeGame each get their own segment, and every other platform, including null,
        // gets the standalone one; /tmp with STEAM and name w gives
        // /tmp/steam/workloads/w/lvl1/lvl2.
        if(platform == Version.Platform.STEAM) {
            result = result.concat(SteamPath).concat(workloadName).concat(PathDepth);
        } else if(platform == Version.Platform.WEGAME) {
            result = result.concat(WeGamePath).concat(workloadName).concat(PathDepth);
        } else {
            result = result.concat(StandalonePath).concat(workloadName).concat(PathDepth);
        }

        return result;
    }

}
