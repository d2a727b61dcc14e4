/*
 * Carries the outcome of creating a license: the license class, the key string and a
 * LicenseCreationStatus. All three are filled in through setters after construction.
 */
package com.nornetec.choros.model.online;

import com.nornetec.choros.model.license.LicenseClass;

public class LicenseCreationResult {

    /**
     * Every field stays null until its setter runs, so readers must handle an unset value.
     */
    private LicenseClass licenseClass;

    private String licenseKey;

    private LicenseCreationStatus status;

    public LicenseClass getLicenseClass() {
        return licenseClass;
    }

    public void setLicenseClass(LicenseClass licenseClass) {
        this.licenseClass = licenseClass;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public LicenseCreationStatus getStatus() {
        return status;
    }

    public void setStatus(LicenseCreationStatus status) {
        this.status = status;
    }
}
