/*
 * Holds an outer zip file, the name of an inner package entry inside it, and the DLC and product
 * manifests for that package, all fixed at construction. The getters return the stored references
 * as they are. toString shows the manifests only by their keys, not their full contents.
 */
package com.nornetec.chops.enginemodel;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.google.common.base.Objects;

import java.io.File;

/**
 * A verified inner package of a side-load file, with the manifests read from it.
 */
public class SideLoadablePackage {
    /**
     * The file on disk; innerZipEntryName names the entry inside it that holds this package.
     */
    private final File outerZipFileLocation;
    private final String innerZipEntryName;
    /**
     * The DLC manifest is typed with DisembodiedChunk, the chunk type held for this package.
     */
    private final ChopsDlcManifest<DisembodiedChunk> dlcManifest;
    private final ChopsProductManifest productManifest;

    public SideLoadablePackage(File outerZipFileLocation, String innerZipEntryName,
                               ChopsDlcManifest<DisembodiedChunk> dlcManifest,
                               ChopsProductManifest productManifest) {
        this.outerZipFileLocation = outerZipFileLocation;
        this.innerZipEntryName = innerZipEntryName;
        this.dlcManifest = dlcManifest;
        this.productManifest = productManifest;
    }

    public File getOuterZipFileLocation() {
        return outerZipFileLocation;
    }

    public String getInnerZipEntryName() {
        return innerZipEntryName;
    }

    public ChopsDlcManifest<DisembodiedChunk> getDlcManifest() {
        return dlcManifest;
    }

    public ChopsProductManifest getProductManifest() {
        return productManifest;
    }

    @Override
    public String toString() {
        // Both manifests are dereferenced for their keys, so toString expects them non-null.
        return Objects.toStringHelper(this)
                .add("outerZipFileLocation", outerZipFileLocation)
                .add("innerZipEntryName", innerZipEntryName)
                .add("dlc", dlcManifest.getKey())
                .add("product", productManifest.getKey())
                .toString();
    }
}
