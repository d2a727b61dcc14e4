/*
 * Remote folder names for manifests, DLC manifests and chunks, plus the protocol used to fetch
 * manifests and chunks.
 */
package com.nornetec.chops.constants;

public class S3Constants {

    public final static String DLC_MANIFESTS_FOLDER = "dlcmanifests";
    public final static String MANIFESTS_FOLDER = "manifests";
    public final static String CHUNKS_FOLDER = "chunks";

    public final static String MANIFESTS_PROTOCOL = "https";
    public final static String CHUNKS_PROTOCOL = "https";

}
