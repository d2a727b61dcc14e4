/*
 * Works out which storage device and partition a benchmark run used, and wraps that in a UI model.
 * getStorageDevice reads a drive id and a path from each workload's first result outputs, falls
 * back to the workload's settings, and passes them to getStorageByIdentifiers. That method looks
 * the drive up in the system info, flags the matching device and partition as used on those shared
 * system info objects, and returns a copy of the device that holds only the partitions on the
 * path's drive letter.
 */
package com.nornetec.izzy.utils;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.izzy.results.UiStorageDevice;
import com.nornetec.izzy.results.systeminfo.StorageDevice;
import com.nornetec.izzy.results.systeminfo.StoragePartition;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DataUtil {
    /**
     * Returns null when no workload yields a drive or a path. Each workload that does yield one
     * replaces the previous answer, so the last such workload in getAllWorkloads order wins, while
     * the used flags set for earlier workloads stay on the system info.
     */
    public static UiStorageDevice getStorageDevice(BenchmarkRunState runState, SystemInfo systemInfo) {
        UiStorageDevice deviceUiModel = null;

        for (Workload workload : runState.getAllWorkloads()) {
            if (workload.getResults().size() > 0) {
                String workloadDrive = "";
                String workloadPath = "";
                // Only the first result is read; if several outputs share a type, the last one's
                // value is kept.
                for (WorkloadOutput output : workload.getResults().get(0).getOutputs()) {
                    if (output.getType() == OutputItemType.STORAGE_DRIVE) {
                        workloadDrive = output.getValue();
                    }
                    else if (output.getType() == OutputItemType.STORAGE_PATH) {
                        workloadPath = output.getValue();
                    }
                }

                // Settings fill in only the identifiers the outputs left empty, so an output value
                // always takes priority over the setting.
                ConcreteSetting storagePathSetting = workload.getSettingByType(SettingType.STORAGE_PATH);
                if (workloadPath.isEmpty() && storagePathSetting != null) {
                    workloadPath = storagePathSetting.getStringValue();
                }

                ConcreteSetting physicalDriveSetting = workload.getSettingByType(SettingType.PHYSICAL_DRIVE);
                if (workloadDrive.isEmpty() && physicalDriveSetting != null) {
                    workloadDrive = physicalDriveSetting.getStringValue();
                }

                // A path without a drive still produces a UI model, built around the placeholder
                // device.
                if (!workloadDrive.isEmpty() || !workloadPath.isEmpty()) {
                    deviceUiModel = getStorageByIdentifiers(workloadDrive, workloadPath, systemInfo);
                }
            }
        }

        return deviceUiModel;
    }

    private static UiStorageDevice getStorageByIdentifiers(String workloadDrive, String workloadPath, SystemInfo systemInfo) {
        StorageDevice device = null;
        // Workload storage path is used to find the correct partition that is shown in UI.
        // The first letter from the path is the drive letter.
        final String volumePartition = (workloadPath != null && !workloadPath.isEmpty()) ? workloadPath.substring(0, 1).toLowerCase() : "";

        if (workloadDrive != null && !workloadDrive.isEmpty()) {
            for (StorageDevice storageDevice : systemInfo.getStorage()) {
                // Device ids are compared ignoring case, and the loop breaks at the first matching
                // device.
                if (workloadDrive.equalsIgnoreCase(storageDevice.getDeviceId())) {
                    storageDevice.setUsed(true);

                    // A partition is marked as used only when exactly one partition matches the drive letter.
                    List<StoragePartition> usedPartitions = storageDevice.getPartitions().stream()
                            .filter(partition -> partition.getDrive() != null && !partition.getDrive().isEmpty() &&
                                    partition.getDrive().substring(0, 1).toLowerCase().equals(volumePartition))
                            .collect(Collectors.toList());
                    if (usedPartitions.size() == 1) {
                        usedPartitions.get(0).setUsed(true);
                    }

                    // The copy carries only the partitions on the path's drive letter, which may
                    // be none or several, while the original device in systemInfo keeps its full
                    // partition list.
                    device = new StorageDevice(storageDevice.getNumber(), storageDevice.getDriveName(), storageDevice.getDriveModel(),
                        storageDevice.getCapacityMb(), storageDevice.getCapacity(), storageDevice.getWriteCache(), storageDevice.getWriteCacheBufferFlush(),
                        storageDevice.getDriveType(), storageDevice.getExternalDrive(), storageDevice.getBusType(),
                        storageDevice.getFirmwareRevision(), usedPartitions);

                    device.setDeviceId(storageDevice.getDeviceId());
                    device.setSerialNumber(storageDevice.getSerialNumber());

                    break;
                }
            }
        }

        // don't show undefined partition info
        if (device == null) {
            // Placeholder used when no drive was given or no device id matched: zero number and
            // capacity, empty strings, not external, no partitions.
            device = new StorageDevice(0, "", "", 0.0, "", "", "", "",false, "", "", ImmutableList.of());
        }

        return new UiStorageDevice(workloadPath, device, systemInfo.isEmpty());
    }
}
