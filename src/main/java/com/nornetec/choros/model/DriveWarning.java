/*
 * Immutable warning made of a DriveWarningType and optional detail text. toString appends the
 * detail in parentheses, for example "NOT_ENOUGH_SPACE (30 GB)", or gives only the type when info
 * is null.
 */
package com.nornetec.choros.model;

public class DriveWarning {
	private final DriveWarningType type;
	private final String info;

	public DriveWarning(final DriveWarningType type, final String info) {
		this.type = type;
		this.info = info;
	}

	public DriveWarningType getType() {
		return this.type;
	}

	public String getInfo() {
		return this.info;
	}

	@Override
	public String toString() {
		return String.format("%s%s", this.type, this.info != null ? String.format(" (%s)", this.info) : "");
	}
}
