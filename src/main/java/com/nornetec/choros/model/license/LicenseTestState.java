/*
 * Links a benchmark test family to a DLC name and license type. Jackson writes licenseType in the
 * UI form mapped by LicenseUtil.getUiType.
 */
package com.nornetec.choros.model.license;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.util.LicenseUtil;

public class LicenseTestState {

    private LicenseType licenseType;
    private BenchmarkTestFamily benchmarkTestFamily;
    private String dlcName;

    /**
     * The parameter order (family, DLC name, type) differs from the field order.
     */
    public LicenseTestState(BenchmarkTestFamily benchmarkTestFamily, String dlcName, LicenseType licenseType) {
        this.benchmarkTestFamily = benchmarkTestFamily;
        this.licenseType = licenseType;
        this.dlcName = dlcName;
    }

    public BenchmarkTestFamily getBenchmarkTestFamily() {
        return benchmarkTestFamily;
    }

    @JsonIgnore
    public LicenseType getLicenseType() {
        return licenseType;
    }

    @JsonProperty("licenseType")
    public LicenseType getUiLicenseType() {
        return LicenseUtil.getUiType(licenseType);
    }

    public String getDlcName() {
        return dlcName;
    }
}
