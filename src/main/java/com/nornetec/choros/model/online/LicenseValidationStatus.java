/*
 * Three levels a license validation can end in; LicenseValidationResult treats only ERROR as
 * invalid.
 */
package com.nornetec.choros.model.online;

public enum LicenseValidationStatus {
    OK,
    ERROR,
    WARNING
}
