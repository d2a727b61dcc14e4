/*
 * Immutable snapshot of a machine's hardware and software description: version, operating system,
 * storage devices, batteries, CPU, GPU and power scheme. The full constructor rejects null parts,
 * and the no-argument constructor fills every part with its own default. getSystemDrive picks one
 * device from the storage list. isValid judges the whole snapshot by its version alone.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SystemInfoXmlModel {
    /**
     * Built once from default parts through the no-argument constructor, so its validity is
     * whatever a default Version reports.
     */
    public final static SystemInfoXmlModel EMPTY_INSTANCE = new SystemInfoXmlModel();

    private final Version version;

    private final OperatingSystemInfoXmlModel operatingSystemInfo;

    private final ImmutableList<StorageDeviceXmlModel> storageDevices;

    private final ImmutableList<BatteryXmlModel> batteries;

    private final CpuIdInfoXmlModel cpuIdInfo;

    private final GpuzInfoXmlModel gpuZInfo;

    private final PowerSchemeXmlModel powerSchemeInfo;



    public SystemInfoXmlModel(Version version, OperatingSystemInfoXmlModel operatingSystemInfo,
                              ImmutableList<StorageDeviceXmlModel> storageDevice, CpuIdInfoXmlModel cpuIdInfo, GpuzInfoXmlModel gpuZInfo,
                              PowerSchemeXmlModel powerSchemeInfo, ImmutableList<BatteryXmlModel> batteries) {

        // Guava's checkNotNull throws NullPointerException, so a null version, OS info, storage
        // list, CPU, GPU or power-scheme argument fails here, before any field is assigned.
        Preconditions.checkNotNull(version);
        Preconditions.checkNotNull(operatingSystemInfo);
        Preconditions.checkNotNull(storageDevice);
        Preconditions.checkNotNull(cpuIdInfo);
        Preconditions.checkNotNull(gpuZInfo);
        Preconditions.checkNotNull(powerSchemeInfo);

        this.version = version;
        this.operatingSystemInfo = operatingSystemInfo;
        this.storageDevices = storageDevice;
        this.cpuIdInfo = cpuIdInfo;
        this.gpuZInfo = gpuZInfo;
        this.powerSchemeInfo = powerSchemeInfo;
        this.batteries = batteries;
    }

    /**
     * Delegates to the full constructor with default-constructed parts and empty device and
     * battery lists, so its null checks always pass.
     */
    public SystemInfoXmlModel() {
        this(new Version(), new OperatingSystemInfoXmlModel(), ImmutableList.<StorageDeviceXmlModel>of(), new CpuIdInfoXmlModel(),
                new GpuzInfoXmlModel(), new PowerSchemeXmlModel(), ImmutableList.<BatteryXmlModel>of());
    }

    public OperatingSystemInfoXmlModel getOperatingSystemInfo() {
        return operatingSystemInfo;
    }

    public List<StorageDeviceXmlModel> getStorageDevices() {
        return storageDevices;
    }

    public List<BatteryXmlModel> getBatteries() {
        return batteries;
    }

    public Version getVersion() {
        return version;
    }

    public CpuIdInfoXmlModel getCpuIdInfo() {
        return cpuIdInfo;
    }

    public GpuzInfoXmlModel getGpuZInfo() {
        return gpuZInfo;
    }

    public PowerSchemeXmlModel getPowerSchemeInfo() {
        return powerSchemeInfo;
    }

    /**
     * JsonIgnore keeps this derived value out of JSON, since it repeats an element of the storage
     * list.
     */
    @JsonIgnore
    public StorageDeviceXmlModel getSystemDrive() {
        // The first storage device counts as the system drive. With no devices, the shared empty
        // device is returned, so callers never get null.
        StorageDeviceXmlModel storageDevice = StorageDeviceXmlModel.EMPTY_INSTANCE;
        if (storageDevices.size() > 0) {
            storageDevice = getStorageDevices().get(0);
        }
        return storageDevice;
    }

    public boolean isValid(){
        // Whether the other parts are filled has no effect on the result.
        return version.isValid();
    }
}
