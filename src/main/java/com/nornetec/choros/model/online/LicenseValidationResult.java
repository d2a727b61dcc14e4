/*
 * Collects the result of validating a license: the OnlineResult of the call, a
 * LicenseValidationStatus, a message, the raw expiration date, a URL, an online validation type
 * and the LicenseKey. Callers fill it through setters. When Jackson serializes it, the @JsonIgnore
 * getters drop most fields, so the output holds only status, message and date, the last derived
 * from the raw expiration date.
 */
package com.nornetec.choros.model.online;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.license.model.LicenseKey;
import com.nornetec.choros.util.DateUtil;

public class LicenseValidationResult {

    private OnlineResult onlineResult;

    private LicenseValidationStatus licenseValidationStatus;

    private String message;

    private String expirationDate;

    private String url;

    private String onlineValidationType;

    private LicenseKey licenseKey;

    public void setValidationStatus(LicenseValidationStatus licenseValidationStatus) {
        this.licenseValidationStatus = licenseValidationStatus;
    }

    /**
     * True for OK and WARNING, and also while no status has been set, because only ERROR counts as
     * invalid; for example, a fresh instance reports valid.
     */
    @JsonIgnore
    public boolean isValid() {
        return !(licenseValidationStatus == LicenseValidationStatus.ERROR);
    }

    public LicenseValidationStatus getStatus() {
        return licenseValidationStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public OnlineResult getOnlineResult() {
        return onlineResult;
    }

    public void setOnlineResult(OnlineResult onlineResult) {
        this.onlineResult = onlineResult;
    }

    public void setLicenseKey(LicenseKey licenseKey) {
        this.licenseKey = licenseKey;
    }

    @JsonIgnore
    public LicenseKey getLicenseKey() {
        return licenseKey;
    }

    public void setOnlineValidationType(String onlineValidationType) {
        this.onlineValidationType = onlineValidationType;
    }

    @JsonIgnore
    public String getOnlineValidationType() {
        return onlineValidationType;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @JsonIgnore
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Passes the raw expiration date and the pattern "yyyyMMdd" to DateUtil.getUiDate and returns
     * its result; this is the only form of the date that JSON output carries.
     */
    public String getDate() {
        return DateUtil.getUiDate(expirationDate, "yyyyMMdd");
    }

}
