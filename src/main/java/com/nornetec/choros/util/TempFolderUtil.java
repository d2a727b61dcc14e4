/*
 * Tests whether the application data directory can be written by creating and then deleting a
 * probe file named tmp.txt in it, creating the directory first if it is missing. Any failed step
 * or exception makes isTempFolderAccessDenied return true.
 */
package com.nornetec.choros.util;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempFolderUtil {

    private static final String tmpFileName = "tmp.txt";
    private static final Logger log = LoggerFactory.getLogger(TempFolderUtil.class);

    /**
     * A missing file counts as success; false comes only from a delete that fails or throws.
     */
    private static boolean delTmpFile(String appDataDir) {
        try {
            File f = new File(appDataDir + "/" + tmpFileName);

            if(f.exists()){
                if(f.delete()) {
                    log.trace("Temp file {} deleted", f.getAbsolutePath());
                    return true;
                }
                else
                    return false;
            }
            else {
                log.trace("Temp file {} could not be deleted, it does not exist", f.getAbsolutePath());
                return true;
            }
        }
        catch (Exception e) {
            log.warn("TempFolderUtil.delTmpFile Exception thrown!");
            return false;
        }
    }

    public static boolean isTempFolderAccessDenied(String appDataDir) {

        try {
            // delete temp file if for some reason it's not been deleted when CH starts
            if(!delTmpFile(appDataDir)) return true;

            // new directory object
            File dir = new File(appDataDir);
            File f = new File(appDataDir + "/" + tmpFileName);

            if(!dir.exists()) {
                // Short-circuit order matters: the directory must be created before the file, and
                // a false from any step means denied.
                if (f != null && dir.mkdirs() && f.createNewFile() && delTmpFile(appDataDir))
                    return false;
                else
                    return true;
            }
            else {
                // createNewFile also returns false when the file already exists, which counts as
                // denied here.
                if(f == null || !f.createNewFile() || !delTmpFile(appDataDir)) {
                    return true;
                }else
                    return false;
            }
        }
        catch (Exception e) {
            log.warn("TempFolderUtil.isTempFolderAccessDenied Exception thrown!");
            return true;
        }
    }

}
