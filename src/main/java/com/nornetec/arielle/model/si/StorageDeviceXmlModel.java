/*
 * Immutable holder for one storage device's name, model, write-cache flags and byte size, read
 * through plain getters. A shared empty instance serves as the fallback when no device is known.
 */
package com.nornetec.arielle.model.si;

import com.google.common.base.Objects;

public class StorageDeviceXmlModel {

    /**
     * Empty strings, both cache flags false and size 0; SystemInfoXmlModel.getSystemDrive returns
     * this when its device list is empty.
     */
    public final static StorageDeviceXmlModel EMPTY_INSTANCE = new StorageDeviceXmlModel("", "", false, false, 0L);
    private final long sizeInBytes;
    private final String name;
    private final String model;
    private final boolean writeCacheEnabled;
    private final boolean writeCachePowerProtected;

    public StorageDeviceXmlModel(String name, String model, boolean writeCacheEnabled, boolean writeCachePowerProtected, long capacityInBytes) {
        this.name = name;
        // The constructor argument capacityInBytes is what getSizeInBytes later reports.
        this.sizeInBytes = capacityInBytes;
        this.model = model;
        this.writeCacheEnabled = writeCacheEnabled;
        this.writeCachePowerProtected = writeCachePowerProtected;
    }

    public String getModel() {
        return model;
    }

    public boolean isWriteCacheEnabled() {
        return writeCacheEnabled;
    }

    public boolean isWriteCachePowerProtected() {
        return writeCachePowerProtected;
    }

    public String getName() {
        return name;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    @Override
    public String toString() {
        // Only name and size appear in the text, e.g. StorageDeviceXmlModel{name=C:,
        // sizeInBytes=0}; model and the cache flags are left out.
        return Objects.toStringHelper(this)
                .add("name", name)
                .add("sizeInBytes", sizeInBytes)
                .toString();
    }
}
