/*
 * Immutable state of one license key. It shows its type to the UI in mapped form and its expiry
 * date formatted for display. Jackson writes the licenseType property from LicenseUtil.getUiType,
 * not from the raw type.
 */
package com.nornetec.choros.model.license;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.util.DateUtil;
import com.nornetec.choros.util.LicenseUtil;

public class LicenseKeyState {

    private final LicenseClass licenseClass;
    private final LicenseType licenseType;
    private final String key;
    private final String message;
    private final String expiringDate;
    private final String problemKey;

    public LicenseKeyState(LicenseClass licenseClass, LicenseType licenseType, String key, String message,
                           String expiringDate, String problemKey) {
        this.licenseClass = licenseClass;
        this.licenseType = licenseType;
        this.key = key;
        this.message = message;
        this.expiringDate = expiringDate;
        this.problemKey = problemKey;
    }

    public LicenseKeyState(LicenseClass licenseClass, LicenseType licenseType, String key, String message,
                           String expiringDate) {
        // Defaults the problem key to an empty string.
        this(licenseClass, licenseType, key, message, expiringDate, "");
    }

    public LicenseClass getLicenseClass() {
        return licenseClass;
    }

    @JsonIgnore
    public LicenseType getLicenseType() {
        return licenseType;
    }

    @JsonProperty("licenseType")
    public LicenseType getUiLicenseType() {
        return LicenseUtil.getUiType(licenseType);
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        // Passes the stored expiry string and the pattern yyyyMMdd to DateUtil.getUiDate on every
        // call.
        return DateUtil.getUiDate(expiringDate, "yyyyMMdd");
    }

    public String getDlcName(){
        // Reads the DLC name from the license class, so a null licenseClass makes this throw
        // NullPointerException.
        return licenseClass.getDlcName();
    }

    public String getProblemKey(){
        return problemKey;
    }

    @Override
    public String toString() {
        // Leaves out the date and the problem key.
        return String.format("%s / %s / %s / %s", licenseClass, licenseType, key, message);
    }

}
