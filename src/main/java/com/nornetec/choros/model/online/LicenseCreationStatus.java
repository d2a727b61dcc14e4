/*
 * Outcomes a license creation can report: OK or one of three failures.
 */
package com.nornetec.choros.model.online;

public enum LicenseCreationStatus {
    STEAM_ERROR,
    USER_NOT_FOUND,
    ERROR,
    OK
}
