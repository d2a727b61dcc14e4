/*
 * Holds the list of drives offered for a benchmark, an info message, and the current drive choice.
 * That choice is either the selection flag on one DriveInfo or a raw path string. getDriveInfos
 * sorts the drives by letter and, if none is flagged, flags the first drive with no warnings, or
 * failing that the first drive. The setSelectedDrive overloads move the flag to a matching drive
 * and clear the raw string; the string overload instead stores its argument as the raw path when
 * it names no listed drive letter. getSelectedDrive returns the raw path first, otherwise the
 * flagged drive's letter with a backslash appended.
 */
package com.nornetec.choros.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveData {
	private String message = "";
	/**
	 * Raw path chosen without a matching listed drive; while it is non-null it takes precedence
	 * over the selection flags in getSelectedDrive.
	 */
	private String selectedDrive = null;
	private final List<DriveInfo> driveInfos = new ArrayList<>();

	public void addDriveInfo(final DriveInfo driveInfo) {
		this.driveInfos.add(driveInfo);
	}

	public List<DriveInfo> getDriveInfos() {
		// Sorts the stored list in place by drive letter, so the list handed back, and every later
		// lookup, sees the sorted order.
		driveInfos.sort((DriveInfo di1, DriveInfo di2) -> di1.compareTo(di2));
		if (driveInfos.size() > 0) {
			Optional<DriveInfo> selectedDrive = driveInfos.stream().filter(driveInfo -> driveInfo.isSelected()).findFirst();
			if (!selectedDrive.isPresent()) {
				// Prefer the first drive without any warnings
				selectedDrive = driveInfos.stream().filter(driveInfo -> driveInfo.getWarnings().values().stream().allMatch(warnings -> warnings.isEmpty())).findFirst();
				// A drive counts as warning-free when every list in its getWarnings map is empty,
				// for example when it has enough free space for the storage test.
				if (selectedDrive.isPresent()) {
					selectedDrive.get().setSelected(true);
				} else {
					// Every drive has a warning, so the alphabetically first drive is flagged as
					// the fallback default.
					driveInfos.get(0).setSelected(true);
				}
			}
		}
		return driveInfos;
	}

	public Optional<DriveInfo> setSelectedDrive(String serialNumber, int partitionNumber) {
		// Matches on serial number and partition number together; when nothing matches, both the
		// current flag and the raw path stay as they were.
		Optional<DriveInfo> drive = driveInfos.stream().filter(driveInfo -> (driveInfo.getSerialNumber().equals(serialNumber)
		        && driveInfo.getPartitionNumber() == partitionNumber))
				.findFirst();
		if (drive.isPresent()) {
			selectedDrive = null;
			driveInfos.stream().forEach(driveInfo -> driveInfo.setSelected(false));
			drive.get().setSelected(true);
		}
		return drive;
	}

	public Optional<DriveInfo> setSelectedDrive(String driveIdentification) {

		boolean driveLetter = isDriveLetter(driveIdentification);
		if (driveLetter) {
			// Compares only the first character, case-insensitively, so "d", "D:" and "d:\" all
			// select the drive whose letter starts with "D".
			Optional<DriveInfo> drive = driveInfos.stream().filter(driveInfo -> (driveInfo.getDriveLetter().substring(0, 1).equalsIgnoreCase(driveIdentification.substring(0, 1)))).findFirst();
			if (drive.isPresent()) {
				selectedDrive = null;
				driveInfos.stream().forEach(driveInfo -> driveInfo.setSelected(false));
				drive.get().setSelected(true);
				return drive;
			} else {
				// A drive-letter argument with no listed drive is kept as the raw path, and the
				// existing flags stay set but are hidden by it in getSelectedDrive.
				selectedDrive = driveIdentification;
				return Optional.empty();
			}
		} else {
			selectedDrive = driveIdentification;
			return Optional.empty();
		}
	}

	public void setDriveInfoMessage(String message) {
		this.message = message;
	}

	public String getDriveInfoMessage() {
		return this.message;
	}

	public String getSelectedDrive() {
		String drivePath = null;
		if (selectedDrive != null) {
			drivePath = selectedDrive;
		} else {
			Optional<DriveInfo> drive = driveInfos.stream().filter(driveInfo -> driveInfo.isSelected()).findFirst();
			if (drive.isPresent()) {
				drivePath = drive.get().getFormattedDriveLetter();
			}
		}
		return drivePath;
	}

	/**
	 * Uses only the selection flag and ignores the raw path, so it returns null whenever no listed
	 * drive is flagged.
	 */
	public String getPhysicalDrive() {
		String physicalDrive = null;
		Optional<DriveInfo> drive = driveInfos.stream().filter(driveInfo -> driveInfo.isSelected()).findFirst();
		if (drive.isPresent()) {
			physicalDrive = drive.get().getPhysicalDrive();
		}
		return physicalDrive;
	}

	public boolean isDriveLetter(String selectedDrive) {
		// Accepts one letter, optionally followed by a colon and then optionally by a backslash or
		// a forward slash; for example "d", "D:", "d:\" and " d:/ " pass after trimming and
		// lowercasing, while "dd" and "d:\x" do not.
		final String regex = "([a-z])|([a-z]:)|([a-z]:\\\\)|([a-z]:/)";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(selectedDrive.trim().toLowerCase());
		return matcher.matches();
	}
}
