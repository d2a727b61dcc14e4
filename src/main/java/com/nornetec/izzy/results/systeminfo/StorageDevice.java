/*
 * Models one physical storage device from collected system information: its identity (serial
 * number, device ID, name, model), its capacity as both a number and display text, its cache, type
 * and bus details, and its partitions. Devices sort by their number field through compareTo.
 * getIdentifier builds a display key from the trimmed serial number and the capacity text. The
 * copy constructor and the full constructor fill different sets of fields, so which fields are set
 * depends on how an instance was made.
 */
package com.nornetec.izzy.results.systeminfo;

import java.util.List;

public class StorageDevice implements Comparable<StorageDevice> {

    public StorageDevice() { }

    /**
     * Copies every scalar field through the getters, so the serial number arrives already trimmed;
     * partitions are not copied and stay null in the new instance.
     */
    public StorageDevice(StorageDevice storageDevice) {
        this.setSerialNumber(storageDevice.getSerialNumber());
        this.setDeviceId(storageDevice.getDeviceId());
        this.setDriveName(storageDevice.getDriveName());
        this.setDriveModel(storageDevice.getDriveModel());
        this.setWriteCacheBufferFlush(storageDevice.getWriteCacheBufferFlush());
        this.setWriteCache(storageDevice.getWriteCache());
        this.setDriveType(storageDevice.getDriveType());
        this.setCapacityMb(storageDevice.getCapacityMb());
        this.setCapacity(storageDevice.getCapacity());
        this.setUsed(storageDevice.isUsed());
        this.setNumber(storageDevice.getNumber());
        this.setExternalDrive(storageDevice.getExternalDrive());
        this.setBusType(storageDevice.getBusType());
        this.setFirmwareRevision(storageDevice.getFirmwareRevision());
    }

    /**
     * Stores the partitions list by reference without copying it; serialNumber and deviceId stay
     * null and used stays false until their setters are called.
     */
    public StorageDevice(
            Integer number,
            String driveName,
            String model,
            Double capacityMb,
            String capacity,
            String writeCache,
            String writeCacheBufferFlush,
            String driveType,
            Boolean externalDrive,
            String busType,
            String firmwareRevision,
            List<StoragePartition> partitions) {

        this.number = number;
        this.driveName = driveName;
        this.driveModel = model;
        this.capacity = capacity;
        this.capacityMb = capacityMb;
        this.writeCache = writeCache;
        this.writeCacheBufferFlush = writeCacheBufferFlush;
        this.driveType = driveType;
        this.externalDrive = externalDrive;
        this.busType = busType;
        this.partitions = partitions;
        this.firmwareRevision = firmwareRevision;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setCapacityMb(Double capacityMb) {
        this.capacityMb = capacityMb;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setDriveModel(String value) {
        this.driveModel = value;
    }

    public void setDriveName(String value) { this.driveName = value;    }

    public void setWriteCache(String value) {
        this.writeCache = value;
    }

    public String getWriteCache() {
        return writeCache;
    }

    public void setWriteCacheBufferFlush(String value) {
        this.writeCacheBufferFlush = value;
    }

    public String getWriteCacheBufferFlush() {
        return writeCacheBufferFlush;
    }

    public String getDriveName() { return driveName;    }

    public String getDriveModel() {
        return driveModel;
    }

    public Double getCapacityMb() {
        return capacityMb;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getDriveType() { return driveType; }

    public void setDriveType(String val) {
        this.driveType = val;
    }

    public List<StoragePartition> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<StoragePartition> partitions) {
        this.partitions = partitions;
    }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String val) {
        this.deviceId = val;
    }

    public Boolean getExternalDrive() {
        return externalDrive;
    }

    public void setExternalDrive(Boolean value) {
        this.externalDrive = value;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String value) {
        this.busType = value;
    }

    /**
     * Trimming happens only on read, so the stored value keeps any surrounding whitespace; null
     * passes through as null.
     */
    public String getSerialNumber() {
        if (serialNumber != null) {
            return serialNumber.trim();
        }
        else {
            return serialNumber;
        }
    }

    public void setSerialNumber(String val) {
        this.serialNumber = val;
    }

    /**
     * Joins the trimmed serial number and the capacity text with one space, using whichever is
     * present: serial "X1" with capacity "500 GB" gives "X1 500 GB", capacity alone gives "500
     * GB", and neither gives null.
     */
    public String getIdentifier() {
        String identifier = null;
        if (this.getSerialNumber() != null) { identifier = this.getSerialNumber(); }

        if (this.getCapacity() != null) {
            if (identifier != null) {
                identifier += " " + this.getCapacity();
            } else {
                identifier = this.getCapacity();
            }
        }
        return identifier;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getFirmwareRevision() { return this.firmwareRevision; }

    public void setFirmwareRevision(String val) { this.firmwareRevision = val; }

    /**
     * Orders devices by number ascending, treating a null number or a null other device as 0; for
     * numbers 2 and 5 the result is 2 - 5 = -3, so device 2 sorts first.
     */
    @Override
    public int compareTo(StorageDevice otherStorageDevice) {
        return (number != null ? number : 0) - (otherStorageDevice != null ? (otherStorageDevice.getNumber() != null ? otherStorageDevice.getNumber() : 0) : 0);
    }

    /**
     * Returns the alphabetically smallest first character among the partitions' drive strings and
     * skips null drives; it returns an empty string when there are no partitions or none has a
     * drive, while drives "D:" and "C:" give "C".
     */
    private String getDriveLetter() {
        String driveLetter = "";
        if (partitions != null) {
            for (StoragePartition partition : partitions) {
                if (partition.getDrive() != null) {
                    String newLetter = partition.getDrive().substring(0, 1);
                    if (driveLetter.isEmpty() || newLetter.compareTo(driveLetter) < 0) {
                        driveLetter = newLetter;
                    }
                }
            }
        }
        return driveLetter;
    }

    private String serialNumber;
    private String deviceId;
    private String driveName;
    private String driveModel;
    private String writeCache;
    private String writeCacheBufferFlush;
    /**
     * Numeric capacity in megabytes, kept alongside the capacity display string; the two are set
     * independently and nothing here keeps them in step.
     */
    private Double capacityMb;
    private String capacity;
    private String driveType;
    private Boolean externalDrive;
    private String busType;
    private List<StoragePartition> partitions;
    private Integer number;
    /**
     * Primitive flag, so it defaults to false rather than null.
     */
    private boolean used;
    private String firmwareRevision;
}
