/*
 * Builds a SystemInfo result from a system-information XML document plus optional monitoring
 * series. getSystemInfo first reduces the monitoring data to a ClockData. That holds per-GPU and
 * per-CPU maximum clocks and, when structured MonitoringData is given, averages limited to
 * workload time windows. It then walks the XML with a DocumentSearcher and hands each section to a
 * read* or detect* method that fills the same SystemInfo. A document with a Mini_System_Info
 * element yields only an ArmSystemInfo. The safe* helpers turn blank text into zero or null but
 * still throw on malformed numbers.
 */
package com.nornetec.izzy.utils;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.si.MemoryType;
import com.nornetec.arielle.model.types.internal.BatteryType;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.util.DocumentSearcher;
import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.izzy.results.systeminfo.ArmSystemInfo;
import com.nornetec.izzy.results.systeminfo.Battery;
import com.nornetec.izzy.results.systeminfo.Cache;
import com.nornetec.izzy.results.systeminfo.CacheType;
import com.nornetec.izzy.results.systeminfo.CentralProcessingUnit;
import com.nornetec.izzy.results.systeminfo.ClockData;
import com.nornetec.izzy.results.systeminfo.ClockFrequency;
import com.nornetec.izzy.results.systeminfo.CpuCore;
import com.nornetec.izzy.results.systeminfo.CpuExtendedRegistryIds;
import com.nornetec.izzy.results.systeminfo.CpuRegistryId;
import com.nornetec.izzy.results.systeminfo.CpuRegistryIds;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.DisplayPosition;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.nornetec.izzy.results.systeminfo.DisplayRotation;
import com.nornetec.izzy.results.systeminfo.DriverInfo;
import com.nornetec.izzy.results.systeminfo.GpuClockFrequency;
import com.nornetec.izzy.results.systeminfo.GpuFeatureLevel;
import com.nornetec.izzy.results.systeminfo.GpuMemory;
import com.nornetec.izzy.results.systeminfo.GpuType;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.InstructionSet;
import com.nornetec.izzy.results.systeminfo.Memory;
import com.nornetec.izzy.results.systeminfo.MemoryDevice;
import com.nornetec.izzy.results.systeminfo.Motherboard;
import com.nornetec.izzy.results.systeminfo.OperatingSystem;
import com.nornetec.izzy.results.systeminfo.PciDeviceId;
import com.nornetec.izzy.results.systeminfo.StorageDevice;
import com.nornetec.izzy.results.systeminfo.StoragePartition;
import com.nornetec.izzy.results.systeminfo.SystemDrive;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds no fields, so one instance can parse any number of documents; all state lives in the
 * SystemInfo and ClockData built during each call.
 */
public class SystemInfoParser {
    /**
     * Without structured monitoring data only the raw per-series maxima feed ClockData, so no
     * averaged clock or temperature is collected.
     */
    public SystemInfo getSystemInfo(Document siXml, ImmutableMap<String, ImmutableList<Double>> monitoringData) {
        return getSystemInfo(siXml, monitoringData, null);
    }

    /**
     * Returns the shared NO_SYSTEM_INFO constant for a null document; otherwise every call builds
     * a new SystemInfo, even when the document has none of the expected sections.
     */
    public SystemInfo getSystemInfo(Document siXml, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData, MonitoringData monitoringData) {
        if (siXml == null) {
            return SystemInfo.NO_SYSTEM_INFO;
        }
        // Computed before any XML is read because the GPU and CPU readers below take their
        // monitored maxima and averages from this object.
        ClockData clockData = getClocksFromMonitoringData(rawMonitoringData, monitoringData);

        DocumentSearcher searcher = new DocumentSearcher(siXml);

        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setVersion(new Version(searcher.xpath("/System_Info/Version/text()")));
        systemInfo.setGuid(searcher.xpath("/System_Info/Guid/text()"));
        systemInfo.setComputerName(searcher.xpath("/System_Info/Computer_Name/text()"));

        // The presence of this element alone selects the branch: when it exists none of the
        // detailed sections below are read, even if the document also contains them.
        Node miniSiNode = searcher.node("/System_Info/Mini_System_Info");

        if (miniSiNode != null) {
            // this is an ARM-based system
            ArmSystemInfo armSystemInfo = new ArmSystemInfo(
                    searcher.xpath(miniSiNode, "Operating_System/text()"),
                    searcher.xpath(miniSiNode, "CPU_Vendor/text()"),
                    searcher.xpath(miniSiNode, "CPU_Name/text()"),
                    searcher.xpath(miniSiNode, "GPU_Name/text()"),
                    searcher.xpath(miniSiNode, "Memory/text()")
            );
            systemInfo.setArmSystemInfo(armSystemInfo);
        } else {
            // this is a "normal" system, likely x86

            // handle operating system info
            Node osNode = searcher.node("/System_Info/Operating_System_Info");
            if (osNode != null) {
                // Each section node below is passed on as a deep copy made with cloneNode(true),
                // and the relative XPath expressions are evaluated against that copy.
                osNode = osNode.cloneNode(true);

                final String windowsEnvironment = searcher.xpath(osNode, "Windows_Environment/text()");
                final Version.Bitness bitness;
                // A null environment value means UNKNOWN; any text containing "64" counts as
                // 64-bit, and every other value, including empty text, counts as 32-bit.
                if (windowsEnvironment == null) {
                    bitness = Version.Bitness.UNKNOWN;
                } else if (windowsEnvironment.contains("64")) {
                    bitness = Version.Bitness.BIT64;
                } else {
                    bitness = Version.Bitness.BIT32;
                }

                OperatingSystem os = new OperatingSystem(
                        searcher.xpath(osNode, "Name/text()"),
                        new Version(searcher.xpath(osNode, "Version/text()")),
                        bitness
                );
                systemInfo.setOs(os);
            }

            // handle GPUs (from GPU-Z info)
            int gpuNum = 0;
            // gpuNum counts GPU elements in document order from 0 and is the key used to fetch
            // that GPU's monitored clocks, which are keyed by the number parsed from each
            // monitoring key, so both numberings must line up.
            for (Node gpuNode : searcher.nodes("/System_Info/GPUZ_Info/GPUs/GPU")) {
                readGpus(gpuNode.cloneNode(true), searcher, systemInfo, clockData, gpuNum++);
            }

            // handle CPUs (from CPU-Z info)
            int cpuCoreClock = getCpuCoreClock(searcher);
            // These four values are computed once and passed to every Processor element, so on a
            // document with several processors each CPU receives the same maximum clock, average
            // clock and temperature.
            int cpuMaxCoreClock = getCpuMaxCoreClock(searcher, clockData);
            int cpuAverageCoreClock = getCpuAverageCoreClock(clockData);
            int cpuAverageCoreTemperature = getCpuAverageCoreTemperature(clockData);
            for (Node cpuNode : searcher.nodes("/System_Info/CPUID_Info/Processors/Processor")) {
                readCpus(cpuNode.cloneNode(true), searcher, systemInfo, cpuCoreClock, cpuMaxCoreClock, cpuAverageCoreClock, cpuAverageCoreTemperature);
            }

            // handle the motherboard (and some memory) data (from CPU-Z)
            Node cpuIdNode = searcher.node("/System_Info/CPUID_Info");
            Node motherboardNode = searcher.node("/System_Info/CPUID_Info/Motherboard");
            // Both nodes are required; memory timings come from the CPUID_Info root and slot data
            // from the Motherboard child, so without the Motherboard element no Memory object is
            // produced either.
            if (cpuIdNode != null && motherboardNode != null) {
                systemInfo.setMotherboard(readMotherboard(
                        searcher, cpuIdNode.cloneNode(true), motherboardNode.cloneNode(true)));
            }

            // handle batteries, if any
            for (Node ba : searcher.nodes("/System_Info/WMI_Info/Batteries/Battery")) {
                // Each Battery element is read on its own and appended, so the battery list
                // follows document order.
                readBattery(ba.cloneNode(true), searcher, systemInfo);
            }

            // figure out if hpet is available to be used, and if it is, figure out if it is
            // enabled
            Node timeNode = searcher.node("/System_Info/CPUID_Info/Time");
            Node clockNode = searcher.node("/System_Info/CPUID_Info/Time/QPF_Frequency");
            if (timeNode != null && clockNode != null) {
                // Both nodes are checked, but the value is re-read by absolute path; trimming
                // tolerates surrounding whitespace, while non-numeric text throws
                // NumberFormatException out of getSystemInfo.
                Long qpfFrequency =
                        Long.parseLong(searcher.xpath("/System_Info/CPUID_Info/Time/QPF_Frequency/text()").trim());
                // HPET is assumed to be enabled when the QPF frequency is above 14.3 MHz
                boolean isHpetEnabled = qpfFrequency > 14300000L;
                systemInfo.setHpet(isHpetEnabled);
            } else {
                systemInfo.setHpet(false);
            }

            // get nvidia gsync mode
            detectNvidiaGsync(searcher, systemInfo);

            // get amd freesync mode
            detectAmdFreesync(searcher, systemInfo);

            // set default vsync mode
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_DISABLED);

            // get nvidia vsync mode
            detectNvidiaVsync(searcher, systemInfo);

            // get amd vsync mode
            detectAmdVsync(searcher, systemInfo);

            // Stays UNKNOWN when the element is missing or when parsing its text or looking up the
            // status throws; the exception is swallowed.
            SystemInfo.DeviceGuardStatus vbsStatus = SystemInfo.DeviceGuardStatus.UNKNOWN;

            {
                Node vbsStatusNode = searcher.node(
                        "/System_Info/WMI_Info/DeviceGuard/VirtualizationBasedSecurityStatus");
                if (vbsStatusNode != null) {
                    try {
                        vbsStatus = SystemInfo.DeviceGuardStatus.getByNumericValue(
                                Integer.parseInt(vbsStatusNode.getTextContent()));
                    } catch (Exception e) {
                        // nop
                    }
                }
            }
            systemInfo.setVbsStatus(vbsStatus);

            SystemInfo.DeviceGuardStatus hvciStatus = SystemInfo.DeviceGuardStatus.UNKNOWN;

            {
                Node deviceGuardServicesNode = searcher.node(
                        "/System_Info/WMI_Info/DeviceGuard/SecurityServicesRunning");
                if (deviceGuardServicesNode != null) {
                    try {
                        // Once the element exists the status starts at DISABLED and becomes
                        // ENABLED_RUNNING only if one comma-separated entry is exactly "2";
                        // entries are not trimmed, so "0,2" matches but "0, 2" does not.
                        hvciStatus = SystemInfo.DeviceGuardStatus.DISABLED;
                        for (String value : deviceGuardServicesNode.getTextContent().split(",")) {
                            if (value.equals("2")) {
                                hvciStatus = SystemInfo.DeviceGuardStatus.ENABLED_RUNNING;
                            }
                        }
                    } catch (Exception e) {
                        // nop
                    }
                }
            }
            systemInfo.setHvciStatus(hvciStatus);

            // get system drive
            try {
                // Any exception while locating or formatting the drive falls back to a SystemDrive
                // made of four empty strings.
                systemInfo.setSystemDrive(readSystemDrive(searcher));
            } catch (Exception e) {
                systemInfo.setSystemDrive(new SystemDrive("", "", "", ""));
            }

            // get storage
            Node storageNode = searcher.node("/System_Info/Storage_Devices");
            Node diskDriveNode = searcher.node("/System_Info/WMI_Info/Win32DiskDrives");

            // Storage is left unset when the Storage_Devices element is absent; when it is
            // present, any failure inside readStorage replaces the whole list with an empty one
            // rather than keeping partial results.
            if (storageNode != null) {
                try {
                    systemInfo.setStorage(readStorage(searcher, storageNode, diskDriveNode));
                } catch (Exception e) {
                    systemInfo.setStorage(ImmutableList.of());
                }
            }

            // [last()] takes the name of the final Battery element under Power_Supply_Info only;
            // this is separate from the WMI battery list read earlier.
            systemInfo.setBattery(searcher.xpath("/System_Info/Power_Supply_Info/Batteries/Battery[last()]/Name/text()"));

            // get power scheme
            systemInfo.setPowerScheme(searcher.xpath("/System_Info/Power_Scheme/Name/text()"));
        }
        return systemInfo;
    }

    /**
     * Every field stays an empty string unless the system drive letter matches a WMI logical disk;
     * the model then comes from the owning disk-drive node and the byte size from the logical
     * disk.
     */
    private SystemDrive readSystemDrive(DocumentSearcher searcher) {
        String model = "";
        String capacity = "";
        String capacityUnit = "";
        String driveLetter = "";

        Node driveLetterNode = searcher.node("/System_Info/Operating_System_Info/System_Drive_Letter");
        if (driveLetterNode != null) {
            String logicalDriveLetter = driveLetterNode.getTextContent();
            Pair<Node, Node> data = findLogicalDiskNodeByDriveLetter(searcher, logicalDriveLetter);
            if (data.first != null && data.second != null) {
                model = searcher.xpath(data.first, "Model/text()");
                driveLetter = logicalDriveLetter;
                capacity = searcher.xpath(data.second, "Size/text()");

                // The size is parsed as bytes and formatted; when the formatted text splits on
                // spaces into exactly two parts they become number and unit, otherwise the whole
                // formatted text stays in capacity with an empty unit. If parsing fails, capacity
                // keeps the raw Size text.
                try {
                    long size = Long.parseLong(capacity);
                    capacity = FormatUtil.formatStorageSize(size);

                    String[] parts = capacity.split(" ");
                    if (parts.length == 2) {
                        capacity = parts[0];
                        capacityUnit = parts[1];
                    }
                } catch (Exception e) {
                }
            }
        }

        return new SystemDrive(driveLetter, model, capacity, capacityUnit);
    }

    /**
     * Looks at every logical disk under every disk drive for a Caption equal to the given letter;
     * first is the disk drive and second the logical disk, and both are null when nothing matches.
     */
    private Pair<Node, Node> findLogicalDiskNodeByDriveLetter(DocumentSearcher searcher, String letter) {
        Node driveNode = null;
        Node logicalDriveNode = null;

        for (Node node : searcher.nodes("/System_Info/WMI_Info/Win32DiskDrives/Win32DiskDrive")) {
            for (Node diskNode : searcher.nodes(node, "Win32DiskPartition/Win32LogicalDisk")) {
                // Children are scanned directly instead of by XPath, and the comparison is exact,
                // so the letter must equal the Caption text including case.
                for (int i = 0; i < diskNode.getChildNodes().getLength(); i++) {
                    Node child = diskNode.getChildNodes().item(i);

                    if (child.getNodeName().equals("Caption")) {
                        if (child.getTextContent().equals(letter)) {
                            driveNode = node;
                            logicalDriveNode = diskNode;
                            break;
                        }
                    }
                }
            }
        }

        return new Pair<Node, Node>(driveNode, logicalDriveNode);
    }

    /**
     * Overlays values from the Storage_Devices section onto a StorageDevice already filled from
     * WMI, for each Storage_Device whose Device_ID equals the WMI DeviceID; a device named
     * "unknown" is skipped, so the WMI values remain for it.
     */
    private void updateStorageDataFromStorageDevice(DocumentSearcher searcher, Node storageNode,
            StorageDevice storage, String deviceId) {
        searcher.nodes(storageNode, "Storage_Device").forEach(device -> {
            String storageDeviceId = searcher.xpath(device, "Device_ID/text()");
            if (deviceId.equals(storageDeviceId)) {
                String driveName = searcher.xpath(device, "Name/text()");
                // skip drives reported with an unknown name
                if (!driveName.equals("unknown")) {
                    String driveType = searcher.xpath(device, "Drive_Type/text()");

                    Element capacityNode = (Element) searcher.node(device, "Capacity/DoubleValue");
                    double capacityBytes = 0.0;
                    if (capacityNode != null) {
                        // A missing DoubleValue element leaves the byte count at 0, which the code
                        // below turns into a null megabyte value.
                        capacityBytes = XmlUtil.parseLegacyDoubleValuElem(capacityNode);
                    }

                    String writeCache = searcher.xpath(device, "Write_cache_enabled/text()");
                    boolean writeCacheBuffer = "1".equals(
                            searcher.xpath(device, "Cache_is_power_protected/text()"));
                    // The buffer-flush flag is the inverse of Cache_is_power_protected: "1" yields
                    // "false", and any other value, including a missing one, yields "true".
                    String writeCacheBufferFlush = writeCacheBuffer ? "false" : "true";

                    String interfaceType = searcher.xpath(device, "Interface_Type/text()");

                    storage.setDriveName(driveName);
                    // Bytes are divided by 1024 twice, so 1073741824 bytes become 1024.0; zero
                    // bytes give null instead. The formatted capacity is set from the truncated
                    // byte count even when it is 0.
                    storage.setCapacityMb(capacityBytes == 0.0 ? null : Double.valueOf(capacityBytes / 1024.0 / 1024.0));
                    storage.setCapacity(FormatUtil.formatStorageSize((long) capacityBytes));
                    storage.setDriveType(driveType);
                    storage.setWriteCache(writeCache);
                    storage.setWriteCacheBufferFlush(writeCacheBufferFlush);
                    storage.setBusType(interfaceType);
                }
            }
        });
    }

    private ImmutableList<StorageDevice> readStorage(DocumentSearcher searcher, Node storageNode,
            Node diskDriveNode) {
        ImmutableList.Builder<StorageDevice> deviceBuilder = ImmutableList.builder();

        // Drives are processed in document order; each is filled from WMI first and then overlaid
        // by updateStorageDataFromStorageDevice, so Storage_Devices values win where both sources
        // have them.
        searcher.nodes(diskDriveNode, "Win32DiskDrive").stream().forEachOrdered(driveNode -> {
            ImmutableList.Builder<StoragePartition> partitionsBuilder = ImmutableList.builder();
            StorageDevice storageDevice = new StorageDevice();

            String driveDeviceId = searcher.xpath(driveNode, "DeviceID/text()");
            storageDevice.setDeviceId(driveDeviceId);

            storageDevice.setDriveModel(searcher.xpath(driveNode, "Model/text()"));
            // The model doubles as the initial name; the overlay replaces it with the
            // Storage_Devices name when a matching device is found.
            storageDevice.setDriveName(searcher.xpath(driveNode, "Model/text()"));
            storageDevice.setSerialNumber(searcher.xpath(driveNode, "SerialNumber/text()"));
            storageDevice.setFirmwareRevision(searcher.xpath(driveNode, "FirmwareRevision/text()"));

            String interfaceType = searcher.xpath(driveNode, "InterfaceType/text()");

            // Size is parsed from the same text twice; a missing or non-numeric value leaves both
            // capacity fields unset.
            try {
                storageDevice.setCapacityMb(
                        Long.parseLong(searcher.xpath(driveNode, "Size/text()")) / 1024.0 / 1024.0);
                storageDevice.setCapacity(FormatUtil.formatStorageSize(Long.parseLong(
                        searcher.xpath(driveNode, "Size/text()"))));
            } catch (Exception e) {
            }

            updateStorageDataFromStorageDevice(searcher, storageNode, storageDevice, driveDeviceId);
            // The WMI interface type is only a fallback, used when the overlay supplied no bus
            // type or an empty one.
            if (storageDevice.getBusType() == null || storageDevice.getBusType().isEmpty()) {
                storageDevice.setBusType(interfaceType);
            }

            searcher.nodes(driveNode, "Win32DiskPartition").stream().forEachOrdered(partitionNode -> {
                String deviceIdStr = searcher.xpath(partitionNode, "DeviceID/text()");
                String driveLetter = null;
                String fileSystem = null;
                Integer partitionIndex = null;
                // driveIndex defaults to 0 while the other partition fields default to null, so an
                // unparsable DeviceID still sets the device number to 0.
                Integer driveIndex = 0;
                Long size = null;
                Long freeSpace = null;
                Boolean externalDrive = null;

                if (deviceIdStr != null) {
                    // With DeviceID "Disk #1, Partition #2", "Partition #" is found at 9, its 11
                    // characters are skipped and the rest parses to partition index 2; the first
                    // "#" at 5 and the comma at 7 bracket "1", the drive index. A failed parse
                    // leaves the default.
                    int idx = deviceIdStr.indexOf("Partition #");
                    if (idx > 0) {
                        try {
                            partitionIndex = Integer.parseInt(deviceIdStr.substring(idx + 11));
                        } catch (Exception e) {
                        }
                    }
                    int idx2 = deviceIdStr.indexOf("#");
                    int idx3 = deviceIdStr.indexOf(",");
                    if (idx2 > 0 && idx3 > idx2) {
                        try {
                            driveIndex = Integer.parseInt(deviceIdStr.substring(idx2 + 1, idx3));
                        } catch (Exception e) {
                        }
                    }
                }

                try {
                    size = Long.parseLong(searcher.xpath(partitionNode, "Size/text()"));
                } catch (Exception e) {
                }

                // If a partition has several logical disks, the last one's file system, letter,
                // external flag and free space are kept.
                for (Node diskNode : searcher.nodes(partitionNode, "Win32LogicalDisk")) {
                    fileSystem = searcher.xpath(diskNode, "FileSystem/text()");
                    driveLetter = searcher.xpath(diskNode, "Caption/text()");

                    try {
                        int driveType = Integer.parseInt(searcher.xpath(diskNode, "DriveType/text()"));
                        // A logical disk counts as external when its DriveType is 2 or the drive's
                        // interface type is exactly "USB".
                        externalDrive = driveType == 2 || "USB".equals(interfaceType);
                    } catch (Exception e) {
                    }

                    try {
                        freeSpace = Long.parseLong(searcher.xpath(diskNode, "FreeSpace/text()"));
                    } catch (Exception e) {
                    }
                }

                // Number and external flag are written onto the device once per partition, so the
                // last partition processed decides them; the external flag is applied only when
                // that partition reported free space. A drive without partitions gets neither.
                storageDevice.setNumber(driveIndex);
                if (freeSpace != null) {
                    storageDevice.setExternalDrive(externalDrive);
                }

                // Partition size and free space are turned from bytes into megabytes by dividing
                // by 1024 twice and are also formatted as text; missing values stay null in both
                // forms.
                partitionsBuilder.add(new StoragePartition(
                        partitionIndex,
                        size == null ? null : new Double(size / 1024.0 / 1024.0),
                        size == null ? null : FormatUtil.formatStorageSize(size),
                        freeSpace == null ? null : new Double(freeSpace / 1024.0 / 1024.0),
                        freeSpace == null ? null : FormatUtil.formatStorageSize(freeSpace),
                        driveLetter,
                        fileSystem
                ));
            });

            storageDevice.setPartitions(partitionsBuilder.build());

            // hide USB drives that do not have any partition
            if (!("USB".equals(interfaceType) && storageDevice.getPartitions().size() == 0)) {
                deviceBuilder.add(storageDevice);
            }
        });

        // The built list is copied into an ArrayList because Collections.sort needs a mutable
        // list; the order comes from StorageDevice's own compareTo.
        List<StorageDevice> devices = new ArrayList<>(deviceBuilder.build());
        Collections.sort(devices);
        return ImmutableList.copyOf(devices);
    }

    /**
     * Fills a Motherboard from the Motherboard element and its Memory from both nodes: memory type
     * and timings come from the CPUID_Info root, slot counts and module sizes from the Motherboard
     * element, and module details from the SPD list.
     */
    private Motherboard readMotherboard(DocumentSearcher searcher, Node cpuIdNode, Node motherboardNode) {
        Motherboard mobo = new Motherboard();
        mobo.setBiosVendor(searcher.xpath(motherboardNode, "BIOS_Vendor/text()"));
        mobo.setBiosVersion(searcher.xpath(motherboardNode, "BIOS_Version/text()"));
        mobo.setBiosDate(searcher.xpath(motherboardNode, "BIOS_Date/text()"));
        mobo.setMainboardVendor(searcher.xpath(motherboardNode, "Mainboard_Vendor/text()"));
        mobo.setMainboardModel(searcher.xpath(motherboardNode, "Mainboard_Model/text()"));
        mobo.setName(String.format(
                "%s %s",
                mobo.getMainboardVendor(),
                mobo.getMainboardModel()));
        mobo.setSystemManufacturer(searcher.xpath(motherboardNode, "System_Manufacturer/text()"));
        mobo.setSystemProductName(searcher.xpath(motherboardNode, "System_Product_Name/text()"));
        mobo.setSystemVersion(searcher.xpath(motherboardNode, "System_Version/text()"));
        mobo.setSystemSerialNumber(searcher.xpath(motherboardNode, "System_Serial_Number/text()"));
        mobo.setSystemUuid(searcher.xpath(motherboardNode, "System_UUID/text()"));
        mobo.setChassisManufacturer(searcher.xpath(motherboardNode, "Chassis_Manufacturer/text()"));
        mobo.setChassisType(searcher.xpath(motherboardNode, "Chassis_Type/text()"));
        mobo.setChassisSerialNumber(searcher.xpath(motherboardNode, "Chassis_Serial_Number/text()"));
        mobo.setNorthBridgeModel(searcher.xpath(motherboardNode, "North_Bridge_Model/text()"));
        mobo.setNorthBridgeVendor(searcher.xpath(motherboardNode, "North_Bridge_Vendor/text()"));
        mobo.setNorthBridgeRevision(searcher.xpath(motherboardNode, "North_Bridge_Revision/text()"));
        mobo.setNorthBridgeName(String.format(
                "%s %s",
                mobo.getNorthBridgeVendor(),
                mobo.getNorthBridgeModel()));
        mobo.setSouthBridgeModel(searcher.xpath(motherboardNode, "South_Bridge_Model/text()"));
        mobo.setSouthBridgeVendor(searcher.xpath(motherboardNode, "South_Bridge_Vendor/text()"));
        mobo.setSouthBridgeRevision(searcher.xpath(motherboardNode, "South_Bridge_Revision/text()"));
        mobo.setSouthBridgeName(String.format(
                "%s %s",
                mobo.getSouthBridgeVendor(),
                mobo.getSouthBridgeModel()));

        Memory mem = new Memory();
        // Numeric fields go through safeInt, so absent or blank values become 0, while malformed
        // text throws out of readMotherboard and, since the call site has no catch, out of
        // getSystemInfo.
        mem.setType(MemoryType.getByCpuZConstant(safeInt(searcher.xpath(
                cpuIdNode,
                "Memory/Memory_Type/text()"))));
        mem.setSlotCount(safeInt(searcher.xpath(motherboardNode, "Memory_Slot_Count/text()")));
        mem.setSlotsInUse(safeInt(searcher.xpath(motherboardNode, "Used_Memory_Slot_Count/text()")));
        mem.setSlotMap(safeInt(searcher.xpath(cpuIdNode, "Memory_Slot_Map/text()")));
        mem.setModuleMaxSize(safeInt(searcher.xpath(cpuIdNode, "Max_Memory_Module_Size/text()")));
        // The clock may be fractional, so safeIntOrFloat truncates it, e.g. "1599.7" becomes 1599;
        // the CAS latency is kept as a float.
        mem.setClockFrequencyMhz(safeIntOrFloat(searcher.xpath(
                cpuIdNode,
                "Memory/Clock_Frequency/text()")));
        mem.setCasLatency(safeFloat(searcher.xpath(cpuIdNode, "Memory/CAS_Latency/text()")));
        mem.setRasToCasDelay(safeInt(searcher.xpath(
                cpuIdNode,
                "Memory/RAS_To_CAS_Delay/text()")));
        mem.setRasPercharge(safeInt(searcher.xpath(cpuIdNode, "Memory/RAS_Precharge/text()")));
        mem.setTras(safeInt(searcher.xpath(cpuIdNode, "Memory/TRAS/text()")));
        mem.setTrc(safeInt(searcher.xpath(cpuIdNode, "Memory/TRC/text()")));
        mem.setCommandRate(safeInt(searcher.xpath(cpuIdNode, "Memory/Command_Rate/text()")));

        searcher.nodes(motherboardNode, "Memory_Devices/Memory_Device").stream().forEachOrdered(
                memoryDeviceNode -> {
                    // Index is 0-based while XPath positions start at 1, hence index + 1: a device
                    // with Index 0 reads SPD_Module[1], and a missing Index also gives 0 and so
                    // the first module.
                    int index = safeInt(searcher.xpath(memoryDeviceNode, "Index/text()"));

                    Node spdModule = searcher.node(
                            cpuIdNode,
                            "SPD_Info/SPD_Modules/SPD_Module[" + (index + 1) + "]");

                    MemoryDevice memoryDevice = new MemoryDevice(
                            /* sizeMb= */ safeInt(searcher.xpath(memoryDeviceNode, "Size/text()")),
                            /* manufacturer= */ searcher.xpath(spdModule, "Manufacturer/text()"),
                            /* maxFrequencyMhz= */ (safeInt(searcher.xpath(
                                    spdModule,
                                    "Max_Frequency/text()"))),
                            /* marketingFrequency= */ (searcher.xpath(
                                    spdModule,
                                    "Marketing_Frequency/text()")),
                            /* maxSpeedMbPerSec= */ safeInt(searcher.xpath(
                                    spdModule,
                                    "Max_Transfer_Rate/text()")),
                            /* type= */ MemoryType.getByCpuZConstant(safeInt(searcher.xpath(
                                    spdModule,
                                    "Module_Type/text()"))),
                            /* moduleSpecification= */ searcher.xpath(
                                    spdModule,
                                    "Module_Specification/text()")
                    );

                    // Only devices with a positive size are kept, so slots reported with size 0
                    // neither appear in the list nor count toward the total.
                    if (memoryDevice.getSizeMb() > 0) {
                        mem.addMemoryDevice(memoryDevice);
                    }
                }
        );

        // The total is the sum of the kept modules, e.g. two 8192 MB modules give 16384; with none
        // kept it is 0.
        mem.setTotalSizeMb(
                (int) mem.getMemoryDevices()
                        .stream()
                        .collect(Collectors.summingInt(MemoryDevice::getSizeMb)));

        mobo.setMemory(mem);
        return mobo;
    }

    /**
     * Builds one CentralProcessingUnit from a Processor element and appends it to systemInfo; the
     * clock and temperature arguments are computed once by getSystemInfo and are identical for
     * every processor.
     */
    private void readCpus(
            Node cpuNode,
            DocumentSearcher searcher,
            SystemInfo systemInfo,
            int cpuCoreClock,
            int cpuCoreMaxClock,
            int cpuCoreAverageClock,
            int cpuCoreAverageTemperature
    ) {
        CentralProcessingUnit cpu = new CentralProcessingUnit();

        // These counts come from the global CPU_Info section, not from cpuNode, and are read again
        // for each processor.
        Pair<Integer, Integer> threadAndCoreCounts = getThreadAndCoreCountsFromCpuInfo(searcher);

        cpu.setName(sanitizeCpuName(searcher.xpath(cpuNode, "Processor_Specification/text()")));
        cpu.setProcessorCodeName(searcher.xpath(cpuNode, "Processor_Code_Name/text()"));
        cpu.setProcessorPackage(searcher.xpath(cpuNode, "Processor_Package/text()"));
        cpu.setStockFrequencyMhz(safeInt(searcher.xpath(cpuNode, "Stock_Clock_Frequency/text()")));
        cpu.setMaxFrequencyMhz(cpuCoreMaxClock);
        cpu.setAverageFrequencyMhz(cpuCoreAverageClock);
        cpu.setAverageTemperature(cpuCoreAverageTemperature);
        cpu.setModelIdentifier(searcher.xpath(cpuNode, "Model_Identifier/text()"));
        cpu.setVoltageId(searcher.xpath(cpuNode, "Voltage_ID/text()"));
        // The process size is multiplied by 1000 and truncated to whole nanometres, e.g. "0.014"
        // gives 14; a missing value gives 0 and a negative product is clamped to 0.
        cpu.setManufacturingProcessNm(Math.max(0, (int) (1000f * safeFloat(searcher.xpath(
                cpuNode,
                "Manufacturing_Process/text()")))));

        // The larger of the per-processor count and the global count wins, so a zero from either
        // source is covered by the other.
        int coreCount = Math.max(
                safeInt(searcher.xpath(cpuNode, "Core_Count/text()")),
                threadAndCoreCounts.first
        );
        cpu.setCoreCount(coreCount);

        int threadCount = Math.max(
                safeInt(searcher.xpath(cpuNode, "Thread_Count/text()")),
                threadAndCoreCounts.second
        );
        cpu.setThreadCount(threadCount);

        cpu.setHyperThreadingCapable(safeInt(searcher.xpath(
                cpuNode,
                "Hyper_Threading_Supported/text()")) == 1);
        cpu.setHyperThreadingEnabled(safeInt(searcher.xpath(
                cpuNode,
                "Hyper_Threading_Enabled/text()")) == 1);
        cpu.setVirtualTechnologyCapable(safeInt(searcher.xpath(
                cpuNode,
                "Virtual_Technology_Supported/text()")) == 1);
        cpu.setVirtualTechnologyEnabled(safeInt(searcher.xpath(
                cpuNode,
                "Virtual_Technology_Enabled/text()")) == 1);

        // Every child of Processor_Instruction_Sets whose text is exactly "1" is mapped by its
        // element name to an InstructionSet; any other text is ignored.
        searcher.nodes(cpuNode, "Processor_Instruction_Sets/*").stream().forEach(instructionSetNode -> {
            if ("1".equals(instructionSetNode.getTextContent())) {
                cpu.addInstructionSet(
                        InstructionSet.getBySetConstantName(instructionSetNode.getNodeName()));
            }
        });

        searcher.nodes(cpuNode, "Caches/Cache").stream().forEach(cacheNode -> {
            // Each cache attribute is read as an integer through safeInt, so a missing child
            // becomes 0, and the cache type is looked up from the numeric Type value.
            Cache cache = new Cache(
                    safeInt(searcher.xpath(cacheNode, "Level")),
                    CacheType.getBySystemInfoConstant(safeInt(searcher.xpath(
                            cacheNode,
                            "Type"))),
                    safeInt(searcher.xpath(cacheNode, "Count")),
                    safeInt(searcher.xpath(cacheNode, "Size")),
                    safeInt(searcher.xpath(cacheNode, "Associativity")),
                    safeInt(searcher.xpath(cacheNode, "Line_Size")));
            cpu.addCache(cache);
        });

        searcher.nodes(cpuNode, "Cores/Core").stream().forEach(coreNode -> {
            // Each core's current frequency comes from Core_Clock_Frequency and its stock value
            // from the stock frequency already set on cpu, with no average; the fallback further
            // down reads these current values.
            CpuCore core = new CpuCore(
                    safeInt(searcher.xpath(coreNode, "Thread_Count/text()")),
                    new ClockFrequency(
                            (safeFloat(searcher.xpath(coreNode, "Core_Clock_Frequency/text()"))),
                            (cpu.getStockFrequencyMhz()),
                            0.0
                    ),
                    (safeFloat(searcher.xpath(coreNode, "Thread_Count/text()"))));
            cpu.addCore(core);
        });

        // prefer the core clock read from the CPU info when it is available
        if (cpuCoreClock > 0) {
            // This replaces the Stock_Clock_Frequency value set earlier, but the cores built above
            // already hold the earlier value as their stock frequency.
            cpu.setStockFrequencyMhz(cpuCoreClock);
        }

        // Any exception while reading the CPUID registers, such as a missing Order element or a
        // malformed hex value, discards both sets and stores empty ones instead.
        try {
            readCpuRegistryIds(searcher, cpu);
        } catch (Exception e) {
            cpu.setExtendedRegistryIds(new CpuExtendedRegistryIds());
            cpu.setRegistryIds(new CpuRegistryIds());
        }

        // Only a stock frequency of exactly -1 triggers this fallback; it takes the highest
        // current core frequency truncated to an int, or 0 when there are no cores. A stock value
        // of 0 is kept.
        if (cpu.getStockFrequencyMhz() == -1) {
            Double maxCoreFreq = 0.0;

            for (CpuCore cpuCore : cpu.getCores()) {
                maxCoreFreq = cpuCore.getFrequency().getCurrentMhz() > maxCoreFreq ?
                        cpuCore.getFrequency().getCurrentMhz() : maxCoreFreq;
            }

            cpu.setStockFrequencyMhz(maxCoreFreq.intValue());
        }

        systemInfo.addCpu(cpu);
    }

    /**
     * Returns the pair as (core count, thread count), in that order, matching the first and second
     * reads in readCpus; each value is 0 when its node is missing or unparsable.
     */
    private Pair<Integer, Integer> getThreadAndCoreCountsFromCpuInfo(DocumentSearcher searcher) {
        int threadCount = 0;
        int coreCount = 0;

        Node threadNode = searcher.node("/System_Info/CPU_Info/Logical_Processors");
        try {
            threadCount = Integer.parseInt(threadNode.getTextContent());
        } catch (Exception e) {
        }

        Node coreNode = searcher.node("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/MultiCore/EnumValue/Hex");
        try {
            // Every "x" is removed before base-16 parsing, so "0x8" becomes "08" and yields 8.
            coreCount = Integer.parseInt(coreNode.getTextContent().replace("x", ""), 16);
        } catch (Exception e) {
        }

        return new Pair<Integer, Integer>(coreCount, threadCount);
    }

    /**
     * Reads the standard and extended CPUID register sets from CPU_Info, each keyed by the entry's
     * Order value; any failure propagates to readCpus, which then replaces both sets.
     */
    private void readCpuRegistryIds(DocumentSearcher searcher, CentralProcessingUnit cpu) {
        CpuRegistryIds registryIds = new CpuRegistryIds();
        for (Node node : searcher.nodes("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/CPUIDs/CPUID")) {
            int order = Integer.parseInt(searcher.node(node, "Order").getTextContent());
            // substring(2) drops a two-character prefix before base-16 parsing; parsing as long
            // and casting to int keeps the 32-bit pattern, so "0xFFFFFFFF" becomes -1 instead of
            // overflowing Integer.parseInt.
            int eax = (int) Long.parseLong(searcher.xpath(node, "EAX/text()").substring(2), 16);
            int ebx = (int) Long.parseLong(searcher.xpath(node, "EBX/text()").substring(2), 16);
            int ecx = (int) Long.parseLong(searcher.xpath(node, "ECX/text()").substring(2), 16);
            int edx = (int) Long.parseLong(searcher.xpath(node, "EDX/text()").substring(2), 16);
            registryIds.addRegistryIds(order, new CpuRegistryId(eax, ebx, ecx, edx));
        }

        CpuExtendedRegistryIds extendedRegistryIds = new CpuExtendedRegistryIds();
        for (Node node : searcher.nodes("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/Ext_CPUIDs/CPUID")) {
            int order = Integer.parseInt(searcher.node(node, "Order").getTextContent());
            int eax = (int) Long.parseLong(searcher.xpath(node, "EAX/text()").substring(2), 16);
            int ebx = (int) Long.parseLong(searcher.xpath(node, "EBX/text()").substring(2), 16);
            int ecx = (int) Long.parseLong(searcher.xpath(node, "ECX/text()").substring(2), 16);
            int edx = (int) Long.parseLong(searcher.xpath(node, "EDX/text()").substring(2), 16);
            extendedRegistryIds.addRegistryIds(order, new CpuRegistryId(eax, ebx, ecx, edx));
        }

        cpu.setRegistryIds(registryIds);
        cpu.setExtendedRegistryIds(extendedRegistryIds);
    }

    private String sanitizeCpuName(String cpuName) {
        // strip trademark markers and the word "CPU"
        String cleanedName = cpuName
                .replace("(TM)", "")
                .replace("(tm)", "")
                .replace("(R)", "")
                .replace("(r)", "")
                .replace("CPU", "");

        // Both patterns are reluctant with a lookahead, so they capture the text before the first
        // "@" or first comma without the delimiter, and the "@" form is tried first. "Model X(TM)
        // 9000 CPU @ 3.60GHz" loses its marker and "CPU" and becomes "Model X 9000".
        Pattern patternIntel = Pattern.compile(".+?(?=@)"); // Looks for all the string up to the @tag
        Pattern patternAmd = Pattern.compile(".+?(?=,)"); // Looks for all the string up to the first comma

        Matcher matcher = patternIntel.matcher(cleanedName);
        if (matcher.find()) {
            return matcher.group(0).trim();
        }

        matcher = patternAmd.matcher(cleanedName);
        if (matcher.find()) {
            return matcher.group(0).trim();
        }

        // Without either delimiter the cleaned name is returned trimmed.
        return cleanedName.trim();
    }

    /**
     * Reads one WMI battery element into a Battery; wear comes from a matching device sensor
     * first, then from the two capacities, and is "N/A" when neither gives a value.
     */
    private void readBattery(Node battery, DocumentSearcher searcher, SystemInfo systemInfo) {
        String caption = searcher.xpath(battery, "Win32Battery/Caption/text()");

        String chemistry = "";
        try {
            int chemistryValue = Integer.parseInt(
                    searcher.xpath(battery, "Win32Battery/Chemistry/text()"));

            // Chemistry is 1-based in the document while the lookup is 0-based, so a value of 1
            // reads entry 0; any parse or lookup failure leaves chemistry empty.
            chemistry = BatteryType.getUiNameFromIndex(chemistryValue - 1);
        } catch (Exception e) {
        }

        String fullChargedCapacity = searcher.xpath(battery,
                "BatteryFullChargedCapacity/FullChargedCapacity/text()");

        String designedCapacity = searcher.xpath(battery,
                "BatteryStaticData/DesignedCapacity/text()");

        String deviceName = searcher.xpath(battery, "BatteryStaticData/DeviceName/text()");

        String manufactureName = searcher.xpath(battery,
                "BatteryStaticData/ManufactureName/text()");

        String uniqueId = searcher.xpath(battery, "BatteryStaticData/UniqueID/text()");

        String remainingCapacity = searcher.xpath(battery,
                "BatteryStatus/RemainingCapacity/text()");

        String voltage = searcher.xpath(battery, "BatteryStatus/Voltage/text()");

        String cycleCount = searcher.xpath(battery, "BatteryCycleCount/CycleCount/text()");

        String wear = getBatteryWearFromDevices(deviceName, searcher);

        if (wear == null) {
            wear = calculateWearFromCapacities(fullChargedCapacity, designedCapacity);
        }

        if (wear == null) {
            wear = "N/A";
        }

        systemInfo.addBattery(new Battery(caption, fullChargedCapacity, chemistry,
                designedCapacity, deviceName, manufactureName, uniqueId, remainingCapacity,
                voltage,
                cycleCount, wear));
    }

    /**
     * Returns wear as a whole-percent string rounded up, or null when either capacity is missing,
     * non-numeric or not positive. Designed 3000 and full 2990 lose 10/3000, about 0.33 percent,
     * which becomes "1"; designed 40000 and full 30000 give exactly "25".
     */
    private String calculateWearFromCapacities(String fullChargedCapacity,
            String designedCapacity) {
        String wear = null;

        int fullCharged = 0;
        int designed = 0;

        try {
            fullCharged = Integer.parseInt(fullChargedCapacity);
            designed = Integer.parseInt(designedCapacity);
        } catch (Exception e) {
        }

        if (designed > 0 && fullCharged > 0) {
            if (designed < fullCharged) {
                // full charged has greater capacity than design?
                // this would mean 0% battery wear
                wear = "0";
            } else {
                // round up
                wear =
                        "" + (int) (Math.ceil(100.0 * ((double) (designed - fullCharged) / designed)
                        ));
            }
        }

        return wear;
    }

    /**
     * Scans every CPUID device of class "Battery" whose Name equals the battery's DeviceName and
     * returns the last parsable "Wear Level" sensor value rounded to the nearest whole number,
     * e.g. 12.6 gives "13"; null when none is found.
     */
    private String getBatteryWearFromDevices(String deviceName, DocumentSearcher searcher) {
        String wear = null;

        for (Node deviceNode : searcher.nodes("/System_Info/CPUID_Info/Devices/Device")) {
            String name = searcher.xpath(deviceNode, "Name");
            String clazz = searcher.xpath(deviceNode, "Class");

            if (clazz != null && clazz.equals("Battery") && name != null && name.equals(
                    deviceName)) {
                for (Node sensorNode : searcher.nodes(deviceNode, "Level/Sensor")) {
                    String sensorName = searcher.xpath(sensorNode, "Name");
                    String sensorValue = searcher.xpath(sensorNode, "Value");

                    if (sensorName != null && sensorName.equals("Wear Level") && sensorValue
                            != null) {
                        try {
                            double value = Double.parseDouble(sensorValue);
                            wear = "" + Math.round(value);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return wear;
    }

    /**
     * Builds one GraphicsProcessingUnit from a GPU element, combining its XML fields, the
     * monitored clocks for the same gpuNum, and DirectX adapter data matched once by IDs and once
     * by name, then appends it to systemInfo.
     */
    private void readGpus(
            Node gpu,
            DocumentSearcher searcher,
            SystemInfo systemInfo,
            ClockData clockData,
            int gpuNum
    ) {
        // from monitoring data
        int coreClock = getGpuCoreClock(clockData, gpuNum);
        int memoryClock = getGpuMemoryClock(clockData, gpuNum);
        int averageMemoryClock = getAverageGpuMemoryClock(clockData, gpuNum);
        int averageCoreClock = getAverageGpuCoreClock(clockData, gpuNum);
        int averageTemperature = getAverageGpuTemperature(clockData, gpuNum);

        String pciDeviceId = searcher.xpath(gpu, "DEVICE_ID/text()");
        String pciSubsystemId = searcher.xpath(gpu, "SUBSYS_ID/text()");
        String pciVendorId = searcher.xpath(gpu, "VENDOR_ID/text()");
        String pciVendorName = searcher.xpath(gpu, "VENDOR_NAME/text()");
        String pciSubvendorId = searcher.xpath(gpu, "SUBVENDOR_ID/text()");
        String pciSubvendorName = searcher.xpath(gpu, "SUBVENDOR_NAME/text()");
        String revision = searcher.xpath(gpu, "REVISION/text()");
        String integratedValue = searcher.xpath(gpu, "INTEGRATED/text()");

        // An empty INTEGRATED value means UNKNOWN, exactly "1" means integrated, and any other
        // text counts as discrete.
        GpuType gpuType = integratedValue.isEmpty()
                ? GpuType.UNKNOWN
                : integratedValue.equals("1")
                        ? GpuType.INTEGRATED
                        : GpuType.DISCRETE;

        // PCI IDs are parsed as hexadecimal, e.g. "1A2B" gives 6699; blank values become 0, and
        // text that is not valid hex throws out of readGpus.
        PciDeviceId pciId = new PciDeviceId(
                /*deviceId=*/safeInt(pciDeviceId, 16),
                /*vendorId=*/safeInt(pciVendorId, 16),
                /*subDeviceId=*/safeInt(pciSubsystemId, 16),
                /*subVendorId=*/safeInt(pciSubvendorId, 16),
                /*revision=*/safeInt(revision, 16),
                /*vendor=*/pciVendorName,
                /*subVendor=*/pciSubvendorName,
                /*deviceIdentifier=*/0L,
                /*systemId=*/0L
        );

        String gpuName = searcher.xpath(gpu, "CARD_NAME/text()");
        String gpuCodeName = searcher.xpath(gpu, "GPU_NAME/text()");
        String manufacturingProcess = searcher.xpath(gpu, "PROCESS_SIZE/text()");
        String clockSpeed = searcher.xpath(gpu, "CLOCK_GPU/text()");
        String clockSpeedDefault = searcher.xpath(gpu, "CLOCK_GPU_DEFAULT/text()");
        String clockMemorySpeed = searcher.xpath(gpu, "CLOCK_MEM/text()");
        String clockMemorySpeedDefault = searcher.xpath(gpu, "CLOCK_MEM_DEFAULT/text()");
        String clockShaderSpeed = searcher.xpath(gpu, "CLOCK_SHADER/text()");
        String clockShaderSpeedDefault = searcher.xpath(gpu, "CLOCK_SHADER_DEFAULT/text()");
        String clockBoostSpeed = searcher.xpath(gpu, "CLOCK_GPU_BOOST/text()");
        String clockBoostSpeedDefault = searcher.xpath(gpu, "CLOCK_GPU_BOOST_DEFAULT/text()");

        // Current graphics and memory frequencies are the largest of the monitored maximum, the
        // reported clock and the default clock, e.g. monitored 1905 with reported and default 1500
        // gives 1905; shader and boost frequencies have no monitoring data and no average.
        GpuClockFrequency gpuClockFrequency = new GpuClockFrequency(
                /*graphicsFrequency=*/
                new ClockFrequency(
                        Math.max(coreClock,
                                Math.max(safeLong(clockSpeed), safeLong(clockSpeedDefault))),
                        safeLong(clockSpeedDefault),
                        averageCoreClock
                ),
                /*memoryFrequency=*/
                new ClockFrequency(
                        Math.max(memoryClock,
                                Math.max(safeLong(clockMemorySpeed), safeLong(clockMemorySpeedDefault))),
                        safeLong(clockMemorySpeedDefault),
                        averageMemoryClock
                ),
                /*shaderFrequency=*/
                new ClockFrequency(
                        safeLong(clockShaderSpeed),
                        safeLong(clockShaderSpeedDefault),
                        0.0
                ),
                /*boostFrequency=*/
                new ClockFrequency(
                        Math.max(safeLong(clockBoostSpeed), safeLong(clockBoostSpeedDefault)),
                        safeLong(clockBoostSpeedDefault),
                        0.0
                )
        );

        String busInterface = searcher.xpath(gpu, "BUS_INTERFACE_NAME_AND_SPEED/text()");
        if (busInterface == null || busInterface.trim().isEmpty()) {
            busInterface = "N/A";
        } else {
            // Only the text before the last "@" is kept, untrimmed, so "PCIe x16 4.0 @ x16 4.0"
            // becomes "PCIe x16 4.0 "; an "@" at position 0, or none at all, leaves the text
            // whole.
            int index = busInterface.lastIndexOf("@");
            if (index > 0) {
                busInterface = busInterface.substring(0, index);
            }
        }

        final String dedicatedVideoMemory = searcher.xpath(gpu, "MEM_SIZE/text()");
        final String videoMemoryType = searcher.xpath(gpu, "MEM_TYPE/text()");
        final String availableVideoMemory = searcher.xpath("System_Info/Available_Video_Memory/text()");

        // Dedicated and available memory go through safeInt, so blank values become 0.
        final GpuMemory memory = new GpuMemory(safeInt(dedicatedVideoMemory), videoMemoryType, safeInt(availableVideoMemory));

        String driverName = searcher.xpath(gpu, "DRIVER_NAME/text()");
        String driverVersion = searcher.xpath(gpu, "DRIVER_VER/text()");
        // safeDate gives null for a blank date, but LocalDate.parse accepts only ISO yyyy-MM-dd
        // text and throws DateTimeParseException otherwise.
        LocalDate driverDate = safeDate(searcher.xpath(gpu, "DRIVER_DATE/text()"));
        // Only the exact text "1" marks the driver as accepted; a missing value gives false.
        boolean driverAccepted = "1".equals(searcher.xpath(gpu, "DRIVER_WHQL/text()"));
        DriverInfo driverInfo = new DriverInfo(driverName, driverVersion, driverDate, driverAccepted);

        // quote the name with double quotes when it contains an apostrophe
        final String quote = gpuName.contains("'") ? "\"" : "'";
        // XPath 1.0 string literals have no escapes, so the delimiter is the quote kind that the
        // name lacks; a name Card's X gives [Description/text()="Card's X"]. The match is exact,
        // so surrounding whitespace on either side prevents it.
        final String dxCriteria = String.format("[Description/text()=%s%s%s]", quote, gpuName, quote);
        ImmutableList.Builder<DisplayDevice> displays = ImmutableList.builder();
        // Starts as unknown and is overwritten by each adapter matching the name below, so the
        // last one wins; the object is mutated inside the lambda because the local variable itself
        // must stay effectively final.
        GpuFeatureLevel featureLevel = new GpuFeatureLevel(D3dFeatureLevel.D3D_FEATURE_LEVEL_UNKNOWN);

        // LUIDs come from DXGI adapters matched on device and vendor ID, not on name: the DXGI IDs
        // are parsed as decimal and the GPU's PCI IDs as hex before they are compared.
        List<Long> luids = new ArrayList<>();
        searcher.nodes("/System_Info/DirectX_Info/DXGI/Adapter").forEach(dxgi -> {
            final int deviceId = safeInt(searcher.xpath(dxgi, "DeviceId/text()"));
            final int vendorId = safeInt(searcher.xpath(dxgi, "VendorId/text()"));
            final int deviceId2 = safeInt(pciDeviceId, 16);
            final int vendorId2 = safeInt(pciVendorId, 16);
            if (deviceId == deviceId2 && vendorId == vendorId2) {
                final long luidLow = safeLong(searcher.xpath(dxgi, "AdapterLuidLow/text()"));
                final long luidHigh = safeLong(searcher.xpath(dxgi, "AdapterLuidHigh/text()"));
                // The 64-bit LUID puts the high part in the upper 32 bits, e.g. high 1 and low 5
                // give 4294967301; each matching adapter adds one entry.
                luids.add(luidHigh << 32 | luidLow);
            }
        });

        String resizableBar = searcher.xpath(gpu, "RESIZABLE_BAR/text()");
        String multiGpu = searcher.xpath(gpu, "MULTI_GPU_STATUS/text()");
        // SLI is reported when the status text contains "enabled" in any letter case; a missing
        // status gives false.
        boolean sli = multiGpu != null && multiGpu.toLowerCase().contains("enabled");

        searcher.nodes("/System_Info/DirectX_Info/DXGI/Adapter" + dxCriteria).forEach(dxgi -> {
            final int dxConstant = safeInt(searcher.xpath(dxgi, "Feature_Level/text()"));
            featureLevel.setDxFeatureLevel(D3dFeatureLevel.getByDxConstant(dxConstant));

            searcher.nodes(dxgi, "Output").forEach(output -> {
                String width = searcher.xpath(output, "PhysicalWidth/text()");
                String height = searcher.xpath(output, "PhysicalHeight/text()");
                String scaling = searcher.xpath(output, "ScalePercentage/text()");
                DisplayPosition position;
                // Physical size plus scaling is used only when all three values are non-empty;
                // otherwise the position is derived from the desktop-coordinates rectangle.
                if (!width.isEmpty() && !height.isEmpty() && !scaling.isEmpty()) {
                    position = DisplayPosition.fromSizeAndScaling(width, height, scaling);
                } else {
                    position = DisplayPosition.fromRectangleString(searcher.xpath(output, "DesktopCoordinates/text()"));
                }

                boolean attachedToDesktop = "1".equals(searcher.xpath(output, "AttachedToDesktop/text()"));
                String deviceName = searcher.xpath(output, "DeviceName/text()");
                String deviceId = searcher.xpath(output, "DeviceId/text()");
                String deviceString = searcher.xpath(output, "DeviceString/text()");
                DisplayRotation rotation = DisplayRotation.getByDxgiConstant(safeInt(searcher.xpath(output, "Rotation/text()")));

                ImmutableSet.Builder<DisplayResolution> displayModes = ImmutableSet.builder();
                // Each mode is "width,height", e.g. "1920,1080"; the set drops repeated modes
                // while keeping first-seen order, and a malformed entry throws
                // NumberFormatException or ArrayIndexOutOfBoundsException.
                searcher.nodes(output, "Mode").stream().forEachOrdered(m -> {
                    final String[] parts = m.getTextContent().split(",");
                    displayModes.add(new DisplayResolution(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                });

                displays.add(new DisplayDevice(deviceName, deviceString, deviceId, position, rotation, attachedToDesktop, ImmutableList.copyOf(displayModes.build())));
            });
        });

        // The name is trimmed only here, after the DirectX lookup has used the untrimmed name; an
        // empty RESIZABLE_BAR value becomes null.
        GraphicsProcessingUnit newGpu = new GraphicsProcessingUnit(
                /*name=*/gpuName.trim(),
                /*processorCodeName=*/gpuCodeName,
                /*manufacturingProcess=*/manufacturingProcess,
                /*busInterface=*/busInterface,
                /*pciId=*/pciId,
                /*frequency=*/gpuClockFrequency,
                /*memory=*/memory,
                /*driverInfo=*/driverInfo,
                /*featureLevel=*/featureLevel,
                /*adapterLuids=*/luids.toArray(new Long[0]),
                /*displayDevices=*/displays.build(),
                averageTemperature,
                /*gpuType=*/gpuType,
                /*resizableBar=*/resizableBar.isEmpty() ? null : resizableBar,
                0,
                sli
        );
        systemInfo.addGpu(newGpu);
    }

    /**
     * Only one exact value of the FreeSyncControl entry sets the enabled mode; any other value,
     * including a missing one, sets the disabled mode, so this method always writes a mode.
     */
    private void detectAmdFreesync(DocumentSearcher searcher, SystemInfo systemInfo) {
        String freesyncControl = searcher.xpath(
                "/System_Info/SetupApi_Info/Devices/Device//Value/Name[text()=\"FreeSyncControl\"]/../Value/text()");

        if ("0100000007000000".equals(freesyncControl)) {
            systemInfo.setFreesyncMode(SystemInfo.SyncMode.FREESYNC_ENABLED);
        } else {
            systemInfo.setFreesyncMode(SystemInfo.SyncMode.FREESYNC_DISABLED);
        }
    }

    /**
     * Runs after the caller's VSYNC_DISABLED default and after detectNvidiaVsync, so a matching
     * value here overrides the earlier result; any other value leaves it untouched.
     */
    private void detectAmdVsync(DocumentSearcher searcher, SystemInfo systemInfo) {
        String vsyncControl = searcher.xpath(
                "/System_Info/SetupApi_Info/Devices/Device//Value/Name[text()=\"VSyncControl\"]/../Value/text()");
        if ("3300".equals(vsyncControl)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_ENABLED);
        } else if ("3200".equals(vsyncControl)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_ENABLED_UNLESS_SPECIFIED);
        } else if ("3000".equals(vsyncControl)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_DISABLED);
        } else if ("3100".equals(vsyncControl)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_DISABLED_UNLESS_SPECIFIED);
        }
    }

    /**
     * Always writes a mode, starting from GSYNC_DISABLED; only when the first setting reads
     * exactly "0" does the second choose between the two enabled modes, and every other
     * combination stays disabled.
     */
    public void detectNvidiaGsync(DocumentSearcher searcher, SystemInfo systemInfo) {
        String gsyncEnabled = searcher.xpath(
                "/System_Info/NVAPI_Info/Settings/Setting/ID[text()=\"0x10a879cf\"]/../Value/text()");
        String gsyncMode = searcher.xpath(
                "/System_Info/NVAPI_Info/Settings/Setting/ID[text()=\"0x1194f158\"]/../Value/text()");

        // setting defaults for unknown states
        systemInfo.setGsyncMode(SystemInfo.SyncMode.GSYNC_DISABLED);

        if ("0".equals(gsyncEnabled)) {
            if ("0x2".equals(gsyncMode)) {
                systemInfo.setGsyncMode(SystemInfo.SyncMode.GSYNC_WINDOWED_AND_FULLSCREEN);
            } else if ("0x1".equals(gsyncMode)) {
                systemInfo.setGsyncMode(SystemInfo.SyncMode.GSYNC_FULLSCREEN);
            }
        }
    }

    /**
     * Unlike detectNvidiaGsync this writes nothing for unrecognised values and so relies on the
     * caller's default. Under the enabling value, adaptive or smooth applies only when exactly one
     * of the two flags holds; both or neither keep VSYNC_ENABLED.
     */
    public void detectNvidiaVsync(DocumentSearcher searcher, SystemInfo systemInfo) {
        String vsyncEnabled = searcher.xpath(
                "/System_Info/NVAPI_Info/Settings/Setting/ID[text()=\"0xa879cf\"]/../Value/text()");
        String vsyncMode = searcher.xpath(
                "/System_Info/NVAPI_Info/Settings/Setting/ID[text()=\"0x5a375c\"]/../Value/text()");
        String vsyncSmooth = searcher.xpath(
                "/System_Info/NVAPI_Info/Settings/Setting/ID[text()=\"0x101ae763\"]/../Value/text()");

        boolean smooth = "0x1".equals(vsyncSmooth);
        boolean adaptive = "0x99941284".equals(vsyncMode);

        if ("0x47814940".equals(vsyncEnabled)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_ENABLED);

            if (adaptive && !smooth) {
                systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_ADAPTIVE);
            } else if (smooth && !adaptive) {
                systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_SMOOTH);
            }

        } else if ("0x32610244".equals(vsyncEnabled)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_HALF_RATE);
        } else if ("0x8416747".equals(vsyncEnabled)) {
            systemInfo.setVsyncMode(SystemInfo.SyncMode.VSYNC_DISABLED);
        }
    }

    public LocalDate safeDate(String date) {
        if (StringUtils.isEmptyOrNull(date)) {
            return null;
        }

        return LocalDate.parse(date);
    }

    public int safeInt(String number) {
        return safeInt(number, 10);
    }

    /**
     * Null, empty or whitespace-only text gives 0; any other text is trimmed and parsed in the
     * given radix, and non-numeric text throws NumberFormatException to the caller.
     */
    public int safeInt(String number, int radix) {
        if (StringUtils.isEmptyOrNull(number)) {
            return 0;
        }
        number = number.trim();
        if (number.length() == 0) {
            return 0;
        }
        return Integer.parseInt(number, radix);
    }

    public int safeIntOrFloat(String number) {
        return safeIntOrFloat(number, 10);
    }

    /**
     * Text with a decimal point is parsed as a float and truncated toward zero, ignoring radix,
     * e.g. "2133.3" gives 2133 and "-0.5" gives 0; other text is parsed as an integer in the given
     * radix.
     */
    public int safeIntOrFloat(String number, int radix) {
        if (StringUtils.isEmptyOrNull(number)) {
            return 0;
        }
        number = number.trim();
        if (number.length() == 0) {
            return 0;
        }
        if (number.contains(".")) {
            return (int) safeFloat(number);
        }
        return Integer.parseInt(number, radix);
    }

    public long safeLong(String number) {
        return safeLong(number, 10);
    }

    /**
     * Same rules as safeInt but with long range, so values beyond the int range still parse.
     */
    public long safeLong(String number, int radix) {
        if (StringUtils.isEmptyOrNull(number)) {
            return 0;
        }
        number = number.trim();
        if (number.length() == 0) {
            return 0;
        }
        return Long.parseLong(number, radix);
    }

    /**
     * Blank input gives 0.0f; Float.parseFloat accepts forms such as "1e3" and throws
     * NumberFormatException on other non-numeric text.
     */
    public float safeFloat(String number) {
        if (StringUtils.isEmptyOrNull(number)) {
            return 0.0f;
        }
        number = number.trim();
        if (number.length() == 0) {
            return 0.0f;
        }

        return Float.parseFloat(number);
    }

    /**
     * Reduces the raw map to one rounded maximum per GPU core-clock series, per GPU memory-clock
     * series and per CPU core-clock series, after collectAverageClocks has stored the
     * workload-window averages from the structured data.
     */
    private ClockData getClocksFromMonitoringData(
            ImmutableMap<String, ImmutableList<Double>> rawMonitoringData,
            MonitoringData monitoringData
    ) {
        // A series whose maximum equals this value exactly is stored as a clock of 0.
        final double NO_GPUZ_DATA_CORE_VALUE = 12750.0;

        ClockData clockData = new ClockData();

        Map<Integer, ImmutableList<Double>> gpuCoreClockSeries = new LinkedHashMap<>();
        Map<Integer, ImmutableList<Double>> gpuMemoryClockSeries = new LinkedHashMap<>();
        List<ImmutableList<Double>> cpuClockSeries = new ArrayList<>();
        if (rawMonitoringData != null) {
            for (Map.Entry<String, ImmutableList<Double>> entry : rawMonitoringData.entrySet()) {
                // Keys are matched by substring and the first matching branch wins; two keys that
                // resolve to the same GPU number overwrite each other, the later entry winning.
                if (entry.getKey().contains("GpuCoreClock")) {
                    gpuCoreClockSeries.put(
                            getGpuNumFromKey(entry.getKey()),
                            entry.getValue()
                    );
                } else if (entry.getKey().contains("GpuMemoryClock")) {
                    gpuMemoryClockSeries.put(
                            getGpuNumFromKey(entry.getKey()),
                            entry.getValue()
                    );
                } else if (entry.getKey().contains("ProcessorCoreClockFrequency")) {
                    cpuClockSeries.add(entry.getValue());
                }
            }
        }

        collectAverageClocks(monitoringData, clockData);

        for (Map.Entry<Integer, ImmutableList<Double>> entry : gpuCoreClockSeries.entrySet()) {
            // The maximum starts at 0.0, so an empty or all-negative series yields 0; e.g.
            // [1500.4, 1750.6, 0.0] is stored as 1751.
            double maxValue = 0.0;
            for (int i = 0; i < entry.getValue().size(); i++) {
                maxValue = entry.getValue().get(i) > maxValue ? entry.getValue().get(i) : maxValue;
            }
            clockData.addGpuCoreClock(entry.getKey(),
                    maxValue == NO_GPUZ_DATA_CORE_VALUE ? 0 : (int) Math.round(maxValue));
        }

        for (Map.Entry<Integer, ImmutableList<Double>> entry : gpuMemoryClockSeries.entrySet()) {
            double maxValue = 0.0;
            for (int i = 0; i < entry.getValue().size(); i++) {
                maxValue = entry.getValue().get(i) > maxValue ? entry.getValue().get(i) : maxValue;
            }
            clockData.addGpuMemoryClock(entry.getKey(),
                    maxValue == NO_GPUZ_DATA_CORE_VALUE ? 0 : (int) Math.round(maxValue));
        }

        for (ImmutableList<Double> values : cpuClockSeries) {
            double maxValue = 0.0;
            for (int i = 0; i < values.size(); i++) {
                maxValue = values.get(i) > maxValue ? values.get(i) : maxValue;
            }
            // CPU clocks keep one entry per series, in map iteration order, with no per-core key.
            clockData.addCpuClock((int) Math.round(maxValue));
        }
        return clockData;
    }

    /**
     * Finds each workload's time window from the event series, classifies it as CPU and/or GPU
     * work, and stores every clock and temperature series averaged over the matching windows.
     * Nothing is stored for null monitoringData; without time, event and FPS series the window
     * lists stay empty and every stored average is 0.
     */
    private void collectAverageClocks(MonitoringData monitoringData, ClockData clockData) {
        List<Pair<Double, Double>> gpuWorkloadTimes = new ArrayList<>();
        List<Pair<Double, Double>> cpuWorkloadTimes = new ArrayList<>();

        if (monitoringData != null) {
            Series eventSeries = null;
            Series timeSeries = null;
            Series fpsSeries = null;

            Map<Integer, Series> gpuCoreClockSeries = new LinkedHashMap<>();
            Map<Integer, Series> gpuMemoryClockSeries = new LinkedHashMap<>();
            Map<Integer, Series> gpuTemperatureSeries = new LinkedHashMap<>();
            List<Series> cpuClockSeries = new ArrayList<>();
            List<Series> cpuTemperatureSeries = new ArrayList<>();

            // Series are classified by substring of the key name in this order; the time, event
            // and FPS series are kept singly, so a later matching key replaces an earlier one.
            for (Map.Entry<SeriesKey, Series> entry : monitoringData.getSeriesMap().entrySet()) {
                if (entry.getKey().getName().indexOf("RunTimeSeconds") > -1) {
                    timeSeries = entry.getValue();
                } else if (entry.getKey().getName().indexOf("Events") > -1) {
                    eventSeries = entry.getValue();
                } else if (entry.getKey().getName().indexOf("FramesPerSecond") > -1) {
                    fpsSeries = entry.getValue();
                } else if (entry.getKey().getName().indexOf("GpuCoreClock") > -1) {
                    gpuCoreClockSeries.put(
                            getGpuNumFromKey(entry.getKey().getName()),
                            entry.getValue());
                } else if (entry.getKey().getName().indexOf("GpuMemoryClock") > -1) {
                    gpuMemoryClockSeries.put(
                            getGpuNumFromKey(entry.getKey().getName()),
                            entry.getValue());
                } else if (entry.getKey().getName().indexOf("ProcessorCoreClockFrequency") > -1) {
                    cpuClockSeries.add(entry.getValue());
                } else if (entry.getKey().getName().indexOf("GpuTemperature") > -1) {
                    gpuTemperatureSeries.put(
                            getGpuNumFromKey(entry.getKey().getName()),
                            entry.getValue());
                } else if (entry.getKey().getName().indexOf("ProcessorCoreTemperature") > -1) {
                    cpuTemperatureSeries.add(entry.getValue());
                }
            }

            if (timeSeries != null && eventSeries != null && fpsSeries != null) {
                double startTime = -1.0;
                double endTime = -1.0;
                String workloadName = null;
                double newStartTime;
                String newWorkloadName;

                // index tracks the position in the event series so the time at the same position,
                // and one before it, can be read from the time series.
                int index = -1;
                for (String sample : eventSeries.getSamples()) {
                    index++;

                    if (sample == null) {
                        continue;
                    }

                    // Only events with exactly five colon-separated fields are considered; the
                    // first field gives the event kind and the second the workload name.
                    String[] parts = sample.split(":");
                    if (parts.length != 5) {
                        continue;
                    }

                    newStartTime = -1.0;
                    newWorkloadName = null;

                    // An end event closes the open workload at its own time. A begin event closes
                    // any open workload at the previous sample's time and records its own time as
                    // the next start, e.g. a Gt1 begin at 10.0 followed by an end at 60.0 yields
                    // the window 10.0 to 60.0 before FPS trimming.
                    if (parts[0].startsWith("EndWorkload") && startTime > 0.0) {
                        try {
                            endTime = Double.parseDouble(timeSeries.samples.get(index));
                        } catch (Exception e) {
                        }
                    } else if (parts[0].startsWith("BeginWorkload")) {
                        newWorkloadName = parts[1];
                        if (startTime > 0.0 && index > 0) {
                            try {
                                endTime = Double.parseDouble(timeSeries.samples.get(index - 1));
                            } catch (Exception e) {
                            }
                        }
                        try {
                            newStartTime = Double.parseDouble(timeSeries.samples.get(index));
                        } catch (Exception e) {
                        }
                    }

                    // A window is handled only when a start exists and the end lies after it;
                    // otherwise the start stays open for a later event.
                    if (startTime > -1.0 && endTime > startTime) {
                        Pair<Double, Double> fixedTimes = null;
                        // The listed CPU-only workload names keep their event times unchanged;
                        // every other workload is narrowed by getFpsTimes to the span with
                        // positive FPS samples.
                        if (isCpuWorkload(workloadName) && (
                                workloadName.contains("NightRaid")
                                        || workloadName.equals("TimeSpyCpuX")
                                        || workloadName.equals("TimeSpyCpuXC")
                        )
                        ) {
                            fixedTimes = new Pair<Double, Double>(startTime, endTime);
                        } else {
                            fixedTimes = getFpsTimes(startTime, endTime, timeSeries, fpsSeries);
                        }

                        // The two checks are independent ifs, so a name matching both predicates,
                        // such as one containing "Combined", adds its window to both the CPU and
                        // the GPU lists.
                        if (fixedTimes.first > -1.0 && fixedTimes.second > fixedTimes.first) {
                            if (isCpuWorkload(workloadName)) {
                                cpuWorkloadTimes.add(new Pair<Double, Double>(
                                        fixedTimes.first,
                                        fixedTimes.second));
                            } if (isGpuWorkload(workloadName)) {
                                gpuWorkloadTimes.add(new Pair<Double, Double>(
                                        fixedTimes.first,
                                        fixedTimes.second));
                            }
                        }

                        // Resetting before the new-start check lets a single begin event close the
                        // previous window and open the next one in the same iteration.
                        startTime = endTime = -1.0;
                    }
                    if (newStartTime > -1.0) {
                        workloadName = newWorkloadName;
                        startTime = newStartTime;
                        endTime = -1.0;
                    }
                }
            }

            // CPU clock and temperature series are averaged over CPU windows and GPU series over
            // GPU windows; each series yields one stored value.
            for (Series series : cpuClockSeries) {
                clockData.addAverageCpuClock(getAverageClock(series, timeSeries, cpuWorkloadTimes));
            }
            for (Map.Entry<Integer, Series> entry : gpuCoreClockSeries.entrySet()) {
                clockData.addAverageGpuCoreClock(
                        entry.getKey(),
                        getAverageClock(entry.getValue(), timeSeries, gpuWorkloadTimes));
            }
            for (Map.Entry<Integer, Series> entry : gpuMemoryClockSeries.entrySet()) {
                clockData.addAverageGpuMemoryClock(
                        entry.getKey(),
                        getAverageClock(entry.getValue(), timeSeries, gpuWorkloadTimes));
            }
            for (Series series : cpuTemperatureSeries) {
                clockData.addAverageCpuTemperature(getAverageClock(
                        series,
                        timeSeries,
                        cpuWorkloadTimes));
            }
            for (Map.Entry<Integer, Series> entry : gpuTemperatureSeries.entrySet()) {
                clockData.addAverageGpuTemperature(
                        entry.getKey(),
                        getAverageClock(entry.getValue(), timeSeries, gpuWorkloadTimes));
            }
        }
    }

    /**
     * Averages the series samples whose time, read from the time series at the same index, falls
     * inside any window; values at or below -1000.0 are skipped and the mean is rounded, e.g.
     * 1800, 1900 and 2001 give 1900. Returns 0 when no sample qualifies or timeSeries is null.
     */
    private int getAverageClock(
            Series series,
            Series timeSeries,
            List<Pair<Double, Double>> workloadTimes) {

        double avgClockSum = 0.0;
        int avgClockCount = 0;
        if (timeSeries == null) {
            return 0;
        }

        int index = -1;

        for (String sample : timeSeries.getSamples()) {
            index++;
            double time = -1.0;
            try {
                time = Double.parseDouble(sample);
            } catch (Exception e) {
            }

            if (isValidTime(time, workloadTimes)) {
                double clockValue = -1.0;
                try {
                    clockValue = Double.parseDouble(series.samples.get(index));
                } catch (Exception e) {
                }
                if (clockValue > -1000.0) {
                    avgClockCount++;
                    avgClockSum += clockValue;
                }
            }
        }

        return (int) Math.round(avgClockCount > 0 ? avgClockSum / avgClockCount : 0.0);
    }

    /**
     * Bounds are inclusive, so a sample exactly at a window's start or end counts.
     */
    private boolean isValidTime(double time, List<Pair<Double, Double>> workloadTimes) {
        boolean validTime = false;

        for (Pair<Double, Double> times : workloadTimes) {
            if (time >= times.first && time <= times.second) {
                validTime = true;
                break;
            }
        }

        return validTime;
    }

    /**
     * Narrows a window to where FPS is positive: the start is the first sample at or after
     * startTime with FPS above 0, the end the last later such sample before endTime. Start 10 and
     * end 60 with FPS 0 until 12 and positive through 58 give 12 to 58; with no end found it uses
     * endTime, and with no start both stay -1.0.
     */
    private Pair<Double, Double> getFpsTimes(double startTime, double endTime, Series timeSeries,
            Series fpsSeries) {

        int index = -1;
        double time;
        double fps;

        double realStartTime = -1.0;
        double realEndTime = -1.0;

        for (String sample : timeSeries.getSamples()) {
            index++;
            if (sample == null) {
                continue;
            }

            time = -1.0;

            try {
                time = Double.parseDouble(sample);
            } catch (Exception e) {
            }

            // Because of the else-if, the sample that sets the start is never taken as an end;
            // samples at or after startTime with FPS at or below 0 keep the start search going.
            if (time >= startTime && realStartTime < 0.0) {
                fps = -1.0;

                try {
                    fps = Double.parseDouble(fpsSeries.getValue(index));
                } catch (Exception e) {
                }

                if (fps > 0.0) {
                    realStartTime = time;
                }
            } else if (realStartTime > -1.0 && time < endTime) {
                fps = -1.0;

                try {
                    fps = Double.parseDouble(fpsSeries.getValue(index));
                } catch (Exception e) {
                }

                if (fps > 0.0) {
                    realEndTime = time;
                }
            }
        }

        if (realStartTime > -1.0 && realEndTime < 0.0) {
            realEndTime = endTime;
        }

        return new Pair<Double, Double>(realStartTime, realEndTime);
    }

    /**
     * Classification is by substring, so any workload whose name contains one of these fragments
     * counts as GPU work.
     */
    private boolean isGpuWorkload(String name) {
        return name.contains("Gt1")
                || name.contains("Gt2")
                || name.contains("Combined")
                || name.contains("Farandole")
                || name.contains("PciExpress")
                || name.contains("Vrs")
                || name.contains("DLSS");
    }

    /**
     * A name containing "Cpu" anywhere qualifies, so the fixed-window names TimeSpyCpuX and
     * TimeSpyCpuXC pass this check too.
     */
    private boolean isCpuWorkload(String name) {
        return name.contains("Physics") || name.contains("Combined") || name.contains("Cpu");
    }

    /**
     * Takes the third "/"-separated segment as the GPU number, e.g. "a/b/2/GpuCoreClock" gives 2;
     * fewer segments or a non-numeric segment give 0.
     */
    private int getGpuNumFromKey(String key) {
        int gpuNum = 0;
        try {
            gpuNum = Integer.parseInt(key.split("/")[2]);
        } catch (Exception e) {
        }
        return gpuNum;
    }

    /**
     * Picks the highest of the per-series averages, or 0 when none were collected.
     */
    private int getCpuAverageCoreClock(ClockData clockData) {
        return clockData.getAverageCpuClocks().stream().max(Comparator.comparing(Integer::valueOf)).orElse(0);
    }

    private int getCpuAverageCoreTemperature(ClockData clockData) {
        return clockData.getAverageCpuTemperatures().stream().max(Comparator.comparing(Integer::valueOf)).orElse(0);
    }

    /**
     * Combines the highest monitored CPU clock with the highest integer Freq value from the load
     * samples; Freq text that is not a plain integer, such as a decimal, is skipped.
     */
    private int getCpuMaxCoreClock(DocumentSearcher searcher, ClockData clockData) {
        int maxClockFromMonitoringData = clockData.getCpuClocks().stream().max(Comparator.comparing(Integer::valueOf)).orElse(0);

        int maxClockFromSystemInfo = 0;

        for (Node node : searcher.nodes(
                "/System_Info/CPUID_Info/Loads/Load/Processors/Processor/Cores/Core")) {

            String freqStr = searcher.xpath(node, "Freq/text()");
            try {
                int freq = Integer.parseInt(freqStr);
                if (freq > maxClockFromSystemInfo) {
                    maxClockFromSystemInfo = freq;
                }
            } catch (NumberFormatException e) {
            }
        }

        return Math.max(maxClockFromMonitoringData, maxClockFromSystemInfo);
    }

    /**
     * Tries three sources in turn until one gives a non-zero clock: the CPU_Info maximum internal
     * clock, the highest CPUID core DoubleValue, then the highest rounded Core_Clock_Frequency
     * text. The result is rounded to the nearest 100, so 3493 becomes 3500 and 3449 becomes 3400.
     */
    private int getCpuCoreClock(DocumentSearcher searcher) {
        int cpuCoreClock = 0;
        int maxCoreSpeed = 0;

        Node cpuCoreClockNode = searcher.node("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/Internal_Clock_Maximum/DoubleValue");
        cpuCoreClock =
                cpuCoreClockNode != null
                        ? XmlUtil.parseLegacyDoubleValuElemToInt((Element) cpuCoreClockNode, 6)
                        : 0;

        if (cpuCoreClock == 0) {
            for (Node node : searcher.nodes(
                    "/System_Info/CPUID_Info/CPUID_Processors/CPUID_Processor/CPUID_Cores/CPUID_Core/Core_Clock_Frequency/DoubleValue")) {
                // toInt with precision 0 truncates the converted value toward zero.
                int speed = toInt(node, 0);
                if (speed > maxCoreSpeed) {
                    maxCoreSpeed = speed;
                }
            }

            if (maxCoreSpeed == 0) {
                for (Node node : searcher.nodes(
                        "/System_Info/CPUID_Info/Processors/Processor/Cores/Core")
                ) {
                    int speed = 0;

                    try {
                        String freqStr = searcher.xpath(node, "Core_Clock_Frequency/text()");
                        speed = (int) Math.round(Double.parseDouble(freqStr));
                    } catch (Exception e) {
                        speed = 0;
                    }

                    if (speed > maxCoreSpeed) {
                        maxCoreSpeed = speed;
                    }
                }
            }

            cpuCoreClock = maxCoreSpeed;
        }

        return (int) (Math.round(cpuCoreClock / Math.pow(10, 2)) * Math.pow(10, 2));
    }

    /**
     * These pass-throughs return whatever ClockData holds for gpuNum, including its result for a
     * GPU number with no monitoring data.
     */
    private int getGpuCoreClock(ClockData clockData, int gpuNum) {
        return clockData.getGpuCoreClock(gpuNum);
    }

    private int getGpuMemoryClock(ClockData clockData, int gpuNum) {
        return clockData.getGpuMemoryClock(gpuNum);
    }

    private int getAverageGpuMemoryClock(ClockData clockData, int gpuNum) {
        return clockData.getAverageGpuMemoryClock(gpuNum);
    }

    private int getAverageGpuCoreClock(ClockData clockData, int gpuNum) {
        return clockData.getAverageGpuCoreClock(gpuNum);
    }

    private int getAverageGpuTemperature(ClockData clockData, int gpuNum) {
        return clockData.getAverageGpuTemperature(gpuNum);
    }

    private int toInt(Node doubleValueNode, int precision) {
        return (int) toDouble(doubleValueNode, precision);
    }

    /**
     * Returns 0 for a null node or unparsable text. Missing or unparsable base and exp attributes
     * each become 0, and a base-16 exponent is rewritten as base 2 with four times the exponent,
     * since 16^e equals 2^(4e), e.g. base 16 exp 2 becomes base 2 exp 8, before changePrecision
     * applies the precision.
     */
    private double toDouble(Node doubleValueNode, int precision) {
        try {
            if (doubleValueNode == null) {
                return 0;
            }

            double num = Double.parseDouble(doubleValueNode.getTextContent().trim());
            int base;
            int exp;

            Node baseNode = doubleValueNode.getAttributes().getNamedItem("base");
            Node expNode = doubleValueNode.getAttributes().getNamedItem("exp");

            try {
                base = Integer.parseInt(baseNode.getTextContent());
            } catch (Exception e) {
                base = 0;
            }

            try {
                exp = Integer.parseInt(expNode.getTextContent());
            } catch (Exception e) {
                exp = 0;
            }

            if (base == 16) {
                exp *= 4;
                base = 2;
            }

            return XmlUtil.changePrecision(precision, num, base, exp);

        } catch (NumberFormatException e) {
        }

        return 0;
    }
}
