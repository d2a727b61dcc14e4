/*
 * Describes one partition of a storage device with fixed size, free-space, drive and file-system
 * values, plus two mutable flags. getIdentifier builds a display label such as "C: (NTFS) 100 GB
 * (20 GB free)" from the drive and file-system part and the formatted size.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class StoragePartition {

    public StoragePartition(Integer number, Double sizeMb, String size, Double freeSpaceMb, String freeSpace, String drive, String fileSystem) {
        this.number = number;
        this.sizeMb = sizeMb;
        this.size = size;
        this.freeSpaceMb = freeSpaceMb;
        this.freeSpace = freeSpace;
        this.drive = drive;
        this.fileSystem = fileSystem;
    }

    public Integer getNumber() {
        return number;
    }

    public String getSize() {
        // Substitutes an empty string for missing parts, so it never returns null: size "100 GB"
        // with free space "20 GB" gives "100 GB (20 GB free)", and both null give "".
        return String.format("%s%s", size != null ? size : "", freeSpace != null ? String.format(" (%s free)", freeSpace) : "");
    }

    public String getFreeSpace() {
        return freeSpace;
    }

    public String getDrive() {
        return drive;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public Double getSizeMb() {
        return sizeMb;
    }

    public Double getFreeSpaceMb() {
        return freeSpaceMb;
    }

    /**
     * Excluded from Jackson serialization, unlike emptySystemInfo.
     */
    @JsonIgnore
    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isEmptySystemInfo() {
        return emptySystemInfo;
    }

    public void setEmptySystemInfo(boolean emptySystemInfo) {
        this.emptySystemInfo = emptySystemInfo;
    }

    /**
     * Null only when both drive and file system are null; otherwise it gives the drive text
     * followed by " (fileSystem)", so "C:" and "NTFS" give "C: (NTFS)".
     */
    private String getSubIdentifer() {
        String identifier = null;
        if (this.getDrive() != null || this.getFileSystem() != null) {
            identifier = String.format("%s%s", this.getDrive() != null ? this.getDrive() : "",
                    this.getFileSystem() != null ? String.format(" (%s)", this.getFileSystem()) : "");
        }
        return identifier;
    }

    public String getIdentifier() {
        String driveFs = this.getSubIdentifer();
        String size = this.getSize();

        String identifier = "";

        if (driveFs != null) {
            identifier += driveFs;
        }

        // The separating space is added only when the drive part already produced text, so a
        // partition with no drive or file system yields just the size text.
        if (size != null && !size.isEmpty()) {
            if (!identifier.isEmpty()) {
                identifier += " ";
            }
            identifier += size;
        }
        return identifier;
    }

    private final Integer number;
    private final Double sizeMb;
    private final String size;
    private final Double freeSpaceMb;
    private final String freeSpace;
    private final String drive;
    private final String fileSystem;
    private boolean used;
    private boolean emptySystemInfo;
}
