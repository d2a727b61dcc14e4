/*
 * Shared file suffixes, folder names, the path separator and the chunk hashing settings.
 */
package com.nornetec.chops.constants;

public class ChopsConstants {

    public final static String MANIFEST_FILE_SUFFIX = ".manifest";
    public final static String CHUNK_FILE_SUFFIX = ".chunk";
    public final static CharSequence FILE_SEPARATOR = "/";
    public final static String CHUNK_HASH_ALGORITHM = "SHA-256";
    /**
     * SHA-256 gives 256 bits, so 256 / 8 = 32 bytes per chunk hash.
     */
    public static final int HASH_BYTES = 256 / 8;
    public final static String DEFAULT_SIDELOADING_FOLDER_NAME = "packages";
    public final static String SIDELOADING_FILE_SUFFIX = ".dlc";
    public final static String JSON_FILE_SUFFIX = ".json";
    public final static String DLC_SUBFOLDER_UNDER_ROOT_FOLDER_NAME = "dlc";
    public final static String INNER_SIDELOADING_FILE_HASH_SUFFIX = ".fmpkg.sha";
    public final static String INNER_SIDELOADING_FILE_SUFFIX = ".fmpkg";

}
