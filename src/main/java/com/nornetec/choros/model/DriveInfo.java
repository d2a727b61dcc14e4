/*
 * Describes one partition that can be chosen as a benchmark target. It holds identity fields such
 * as physical drive, letter, serial and partition number, plus display strings for size and free
 * space and the raw free-space count. It also carries flags for system drive, installation drive
 * and selection. Most fields are fixed at construction; only the bus type and the three flags
 * change later. getWarnings derives a free-space warning for the storage test family, and
 * DriveData relies on the letter ordering and the selection flag when choosing a default drive.
 */
package com.nornetec.choros.model;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class DriveInfo implements Comparable<DriveInfo> {
	/**
	 * Minimum free space for the storage test, in units of 1024^3 bytes, as compared in
	 * getWarnings and shown as "30 GB" in the warning text.
	 */
	private static final ImmutableMap<BenchmarkTestFamily, Integer> TEST_SPACE_LIMITS = ImmutableMap.of(BenchmarkTestFamily.DM_STORAGE_TEST, 30);

	private String physicalDrive;
	private String driveLetter;
	private String modelName;
	private String volumeName;
	private String fileSystem;
	private String size;
	private String freeSpace;
	private int partitionNumber;
	/**
	 * Compared after dividing by 1024^3, so it is treated as a byte count; a negative value skips
	 * the space check entirely.
	 */
	private long freeSpaceRaw;
	private String serialNumber;
	private boolean externalDrive;
	private String busType;

	private boolean systemDrive;
	private boolean installationDrive;
	private boolean selectedDrive;

	public DriveInfo(String physicalDrive, String driveLetter, String modelName, String volumeName, String fileSystem, String size, long freeSpaceRaw, String freeSpace, int partitionNumber, String serialNumber,
	        boolean externalDrive, String busType) {
		this.physicalDrive = physicalDrive;
		this.driveLetter = driveLetter;
		this.modelName = modelName;
		this.volumeName = volumeName;
		this.fileSystem = fileSystem;
		this.size = size;
		this.freeSpaceRaw = freeSpaceRaw;
		this.freeSpace = freeSpace;
		this.partitionNumber = partitionNumber;
		this.serialNumber = serialNumber;
		this.externalDrive = externalDrive;
		this.busType = busType;
	}

	public String getDriveLetter() {
		return this.driveLetter;
	}

	/**
	 * Appends a single backslash, so a letter of "C:" becomes "C:\".
	 */
	public String getFormattedDriveLetter() {
		return this.driveLetter + "\\";
	}

	public String getModelName() {
		return this.modelName;
	}

	public String getVolumeName() {
		return this.volumeName;
	}

	public String getFileSystem() {
		return this.fileSystem;
	}

	public String getSize() {
		return this.size;
	}

	public String getFreeSpace() {
		return this.freeSpace;
	}

	public long getFreeSpaceRaw() {
		return this.freeSpaceRaw;
	}

	public int getPartitionNumber() {
		return this.partitionNumber;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public boolean isExternalDrive() {
		return this.externalDrive;
	}

	public void setInstallationDrive(boolean installationDrive) {
		this.installationDrive = installationDrive;
	}

	public boolean isInstallationDrive() {
		return this.installationDrive;
	}

	public void setSystemDrive(boolean systemDrive) {
		this.systemDrive = systemDrive;
	}

	public boolean isSystemDrive() {
		return this.systemDrive;
	}

	public String getPhysicalDrive() {
		return this.physicalDrive;
	}

	public String getBusType() {
		return this.busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public ImmutableMap<BenchmarkTestFamily, ImmutableList<DriveWarning>> getWarnings() {
		final ImmutableList.Builder<DriveWarning> builder = ImmutableList.builder();

		// Integer division truncates, so 32212254720 bytes (exactly 30 units) passes, while
		// 32212254719 bytes gives 29 and triggers the warning; the 1024*1024*1024 product fits in
		// an int and is widened when divided into the long.
		if (this.freeSpaceRaw >= 0 && this.freeSpaceRaw / (1024 * 1024 * 1024) < TEST_SPACE_LIMITS.get(BenchmarkTestFamily.DM_STORAGE_TEST)) {
			builder.add(new DriveWarning(DriveWarningType.NOT_ENOUGH_SPACE, String.format("%d GB", TEST_SPACE_LIMITS.get(BenchmarkTestFamily.DM_STORAGE_TEST))));
		}

		// Always returns one entry for DM_STORAGE_TEST whose list may be empty; an empty list is
		// what DriveData treats as "no warnings".
		return ImmutableMap.of(BenchmarkTestFamily.DM_STORAGE_TEST, builder.build());
	}

	public boolean isSelected() {
		return this.selectedDrive;
	}

	public void setSelected(boolean selectedDrive) {
		this.selectedDrive = selectedDrive;
	}

	/**
	 * Hashing and ordering use the drive letter, while equals uses serial number and partition
	 * number, so changing any of these fields affects collections differently.
	 */
	@Override
	public int hashCode() {
		return this.driveLetter.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof test also returns false when other is null.
		if (!(other instanceof DriveInfo)) {
			return false;
		}

		return this.serialNumber.equals(((DriveInfo) other).serialNumber) && this.partitionNumber == ((DriveInfo) other).partitionNumber;
	}

	@Override
	public int compareTo(DriveInfo other) {
		// Plain lexicographic order of the letter strings, which is what DriveData's sort and its
		// first-drive fallback follow.
		return this.driveLetter.compareTo(other.driveLetter);
	}

	@Override
	public String toString() {
		return String.format("[ driveLetter: %s, serialNumber: %s, partitionNumber: %d ]",
		        this.getDriveLetter(),
		        this.getSerialNumber(),
		        this.getPartitionNumber());
	}
}
