/*
 * Aggregates collected system information: operating system, motherboard, CPU, GPU, storage and
 * battery lists, sync modes and device-guard statuses. List fields are Guava immutable lists that
 * start empty. The setters replace a list whole, and the add methods rebuild it one element
 * longer. Once an ArmSystemInfo is set, the motherboard, OS, GPU and CPU getters ignore their
 * stored fields and build fresh objects from it on each call, while storage, batteries and all
 * other fields still come from the stored values.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.util.ODataIgnore;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.stream.Collectors;

public class SystemInfo {

    public enum SyncMode {
        NONE, GSYNC_FULLSCREEN, FREESYNC_ENABLED, GSYNC_DISABLED, FREESYNC_DISABLED, VSYNC_ENABLED, VSYNC_ADAPTIVE, VSYNC_SMOOTH, VSYNC_HALF_RATE, VSYNC_DISABLED, VSYNC_ENABLED_UNLESS_SPECIFIED, VSYNC_DISABLED_UNLESS_SPECIFIED, GSYNC_WINDOWED_AND_FULLSCREEN
    }

    public enum DeviceGuardStatus {
        UNKNOWN(-1), DISABLED(0), ENABLED_NOT_RUNNING(1), ENABLED_RUNNING(2);

        private final int numericValue;

        DeviceGuardStatus(int numericValue) {
            this.numericValue = numericValue;
        }

        /**
         * Linear search over all constants; a value with no match, such as 7, falls back to
         * UNKNOWN, as does -1 itself, while 2 gives ENABLED_RUNNING.
         */
        public static DeviceGuardStatus getByNumericValue(int numericValue) {
            DeviceGuardStatus ret = UNKNOWN;
            for (DeviceGuardStatus tmp : DeviceGuardStatus.values()) {
                if (tmp.numericValue == numericValue) {
                    ret = tmp;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Shared placeholder with an "UNKNOWN" OS at version 0.0.0 and unknown bitness, a default
     * motherboard and empty lists; isEmpty is true for it because its CPU list is empty. It is a
     * single shared instance with public setters, so a change made through it is seen by every
     * holder.
     */
    public static final SystemInfo NO_SYSTEM_INFO = new SystemInfo(new OperatingSystem("UNKNOWN", new Version("0.0.0"), Version.Bitness.UNKNOWN),
            new Motherboard(), ImmutableList.of(), ImmutableList.of(), ImmutableList.of(), new Version("0.0.0"), "", false, "");

    /**
     * Object fields stay null except the lists, which start empty, and the two device-guard
     * statuses, which start UNKNOWN.
     */
    public SystemInfo() {
    }

    /**
     * Used only for NO_SYSTEM_INFO; batteries, sync modes and device-guard statuses keep their
     * field defaults.
     */
    private SystemInfo(
            OperatingSystem os,
            Motherboard motherboard,
            ImmutableList<GraphicsProcessingUnit> gpu,
            ImmutableList<StorageDevice> storage,
            ImmutableList<CentralProcessingUnit> cpu, Version version, String guid, Boolean hpet, String battery) {
        this.os = os;
        this.motherboard = motherboard;
        this.gpu = gpu;
        this.storage = storage;
        this.cpu = cpu;
        this.version = version;
        this.guid = guid;
        this.hpet = hpet;
        this.battery = battery;
    }

    public Boolean getHpet() { return this.hpet; }

    public void setHpet(Boolean hpet) { this.hpet = hpet; }

    /**
     * For ARM systems this returns a new Motherboard whose only content is a Memory sized from
     * armSystemInfo.getMemory() parsed as whole megabytes: "8192" gives 8192, while a null or
     * non-numeric value such as "8 GB" gives 0. Each call builds a new object, so changes made to
     * the returned motherboard are lost.
     */
    public Motherboard getMotherboard() {
        if (armSystemInfo != null) {
            Motherboard mb = new Motherboard();
            Memory mem = new Memory();
            int memSize = 0;
            try {
                memSize = Integer.parseInt(armSystemInfo.getMemory());
            }
            catch (Exception ignored) { }

            mem.setTotalSizeMb(memSize);

            mb.setMemory(mem);
            return mb;
        }

        return motherboard;
    }

    public boolean isArm() {
        return armSystemInfo != null;
    }

    public void setMotherboard(Motherboard motherboard) {
        this.motherboard = motherboard;
    }

    public OperatingSystem getOs() {
        if (armSystemInfo != null) {
            // Built fresh from the ARM OS description on each call.
            return new OperatingSystem(armSystemInfo.getOs());
        }

        return os;
    }

    public void setOs(OperatingSystem os) {
        this.os = os;
    }

    public ImmutableList<GraphicsProcessingUnit> getGpu() {
        // The ARM substitute is a single GPU carrying only a name, with its other fields left at
        // their defaults.
        if (armSystemInfo != null) {
            GraphicsProcessingUnit gpu = new GraphicsProcessingUnit();
            gpu.setName(armSystemInfo.getGpuName());
            return ImmutableList.of(gpu);
        }

        return gpu;
    }

    public void setGpu(ImmutableList<GraphicsProcessingUnit> gpu) {
        this.gpu = gpu;
    }

    @ODataIgnore
    public ImmutableList<StorageDevice> getStorage() {
        return storage;
    }

    public void setStorage(ImmutableList<StorageDevice> storage) {
        this.storage = storage;
    }

    public ImmutableList<CentralProcessingUnit> getCpu() {
        if (armSystemInfo != null) {
            CentralProcessingUnit cpu = new CentralProcessingUnit();
            cpu.setName(armSystemInfo.getCpuName());
            return ImmutableList.of(cpu);
        }

        return cpu;
    }

    public void setCpu(ImmutableList<CentralProcessingUnit> cpu) {
        this.cpu = cpu;
    }

    /**
     * Rebuilds the list with the new element at the end. Guava builders reject null, so a null
     * argument, or a gpu field set to null through setGpu, throws NullPointerException.
     */
    public void addGpu(GraphicsProcessingUnit gpu) {
        ImmutableList.Builder<GraphicsProcessingUnit> builder = ImmutableList.builder();
        builder.addAll(this.gpu);
        builder.add(gpu);
        this.gpu = builder.build();
    }

    public void addCpu(CentralProcessingUnit cpu) {
        ImmutableList.Builder<CentralProcessingUnit> builder = ImmutableList.builder();
        builder.addAll(this.cpu);
        builder.add(cpu);
        this.cpu = builder.build();
    }

    /**
     * Same rebuild pattern as addGpu; batteries added here feed getBatteryJsonValue and are
     * separate from the battery string field.
     */
    public void addBattery(Battery battery) {
        ImmutableList.Builder<Battery> builder = ImmutableList.builder();
        builder.addAll(batteries);
        builder.add(battery);
        batteries = builder.build();
    }

    public void setArmSystemInfo(ArmSystemInfo armSystemInfo) {
        this.armSystemInfo = armSystemInfo;
    }

    public ImmutableList<Battery> getBatteries() {
        return batteries;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setBattery(String battery) { this.battery = battery; }

    @JsonIgnore
    public String getBattery() {
        return this.battery;
    }

    @JsonIgnore
    public String getBatteryJsonValue() {
        // A null or empty list gives "N/A"; otherwise the device names are joined with commas in
        // list order, so names "A" and "B" give "A,B".
        if (batteries == null || batteries.size() == 0) {
            return "N/A";
        }

        return Joiner.on(",").join(batteries.stream().map(b -> b.getDeviceName()).collect(Collectors.toList()));
    }

    public void setPowerScheme(String powerScheme) {
        this.powerScheme = powerScheme;
    }

    public String getPowerScheme() { return powerScheme; }

    public void setVbsStatus(DeviceGuardStatus vbsStatus) {
        this.vbsStatus = vbsStatus;
    }

    public DeviceGuardStatus getVbsStatus() {
        return vbsStatus;
    }

    public DeviceGuardStatus getHvciStatus() {
        return hvciStatus;
    }

    public void setHvciStatus(DeviceGuardStatus hvciStatus) {
        this.hvciStatus = hvciStatus;
    }

    public SyncMode getVsyncMode() {
        return vsyncMode;
    }

    public SyncMode getFreesyncMode() {
        return freesyncMode;
    }

    public SyncMode getGsyncMode() {
        return gsyncMode;
    }

    public void setFreesyncMode(SyncMode mode) { this.freesyncMode = mode; }

    public void setGsyncMode(SyncMode mode) { this.gsyncMode = mode; }

    public void setVsyncMode(SyncMode mode) { this.vsyncMode = mode; }

    public void setComputerName(String name) {
        this.computerName = name;
    }

    public void setBatteries(ImmutableList<Battery> batteries) {
        this.batteries = batteries;
    }

    public String getComputerName() {
        return this.computerName;
    }

    public boolean isEmpty() {
        // Reads the cpu field directly rather than getCpu, so an ARM instance whose cpu field is
        // empty still counts as empty even though getCpu returns one entry.
        return this.cpu.size() == 0;
    }

    public SystemDrive getSystemDrive() {
        return systemDrive;
    }

    public void setSystemDrive(SystemDrive systemDrive) {
        this.systemDrive = systemDrive;
    }

    private Motherboard motherboard;
    private OperatingSystem os;

    private ArmSystemInfo armSystemInfo;

    private ImmutableList<GraphicsProcessingUnit> gpu = ImmutableList.of();
    private ImmutableList<StorageDevice> storage = ImmutableList.of();
    private SystemDrive systemDrive;
    private ImmutableList<CentralProcessingUnit> cpu = ImmutableList.of();
    private ImmutableList<Battery> batteries = ImmutableList.of();
    private Version version;
    private String guid;
    private String computerName;
    private Boolean hpet;
    private String battery;
    private String powerScheme;

    /**
     * Sync modes have no default and stay null until set, unlike the device-guard statuses below.
     */
    private SyncMode gsyncMode;
    private SyncMode freesyncMode;
    private SyncMode vsyncMode;

    private DeviceGuardStatus vbsStatus = DeviceGuardStatus.UNKNOWN;
    private DeviceGuardStatus hvciStatus = DeviceGuardStatus.UNKNOWN;
}
