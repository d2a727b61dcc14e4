/*
 * Lifecycle states of a Steam DLC, from unavailable through installed to needing an upgrade.
 */
package com.nornetec.choros.model.type;

public enum SteamDlcStateType {
	NOT_AVAILABLE,
	NOT_OWNED,
	INSTALL_AVAILABLE,
	INSTALLING,
	INSTALLED,
	UNINSTALL_PENDING,
	FIXED_INSTALL,
	UPGRADE_REQUIRED
}
