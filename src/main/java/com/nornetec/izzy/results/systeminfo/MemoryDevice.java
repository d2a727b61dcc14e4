/*
 * Describes one memory module: size, manufacturer, frequencies, transfer rate, module type and a
 * free-text specification. Fields start at zero, null or MemoryType.UNKNOWN. The class-level
 * NON_DEFAULT rule leaves out of the JSON any property still equal to those defaults. As in
 * Memory, the raw enum is hidden from JSON, and its name is written under "moduleType".
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.si.MemoryType;

import java.util.Locale;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class MemoryDevice {
    private String moduleSpecification;
    private int maxTransferRateMbs = 0;
    private String marketingFrequencyMhz = null;
    private int maxFrequencyMhz = 0;
    private String manufacturer = null;
    private int sizeMb = 0;
    /**
     * Defaults to UNKNOWN rather than null, so getModuleTypeUi can call getName without a check,
     * provided no caller stores null.
     */
    private MemoryType moduleType = MemoryType.UNKNOWN;

    public MemoryDevice() {}

    /**
     * The arguments come in a different order from the field declarations. maxTransferRate is
     * stored as maxTransferRateMbs. A null moduleType passed here makes getModuleTypeUi throw
     * NullPointerException later.
     */
    public MemoryDevice(int sizeMb, String manufacturer, int maxFrequencyMhz, String marketingFrequencyMhz,
            int maxTransferRate, MemoryType moduleType, String moduleSpecification) {
        this.sizeMb = sizeMb;
        this.manufacturer = manufacturer;
        this.maxFrequencyMhz = maxFrequencyMhz;
        this.marketingFrequencyMhz = marketingFrequencyMhz;
        this.maxTransferRateMbs = maxTransferRate;
        this.moduleType = moduleType;
        this.moduleSpecification = moduleSpecification;
    }

    public String getModuleSpecification() {
        return moduleSpecification;
    }

    public void setModuleSpecification(String moduleSpecification) {
        this.moduleSpecification = moduleSpecification;
    }

    public int getMaxTransferRateMbs() {
        return maxTransferRateMbs;
    }

    public void setMaxTransferRateMbs(int maxTransferRateMbs) {
        this.maxTransferRateMbs = maxTransferRateMbs;
    }

    public String getMarketingFrequencyMhz() {
        return marketingFrequencyMhz;
    }

    public void setMarketingFrequencyMhz(String marketingFrequencyMhz) {
        this.marketingFrequencyMhz = marketingFrequencyMhz;
    }

    public int getMaxFrequencyMhz() {
        return maxFrequencyMhz;
    }

    public void setMaxFrequencyMhz(int maxFrequencyMhz) {
        this.maxFrequencyMhz = maxFrequencyMhz;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getSizeMb() {
        return sizeMb;
    }

    public void setSizeMb(int sizeMb) {
        this.sizeMb = sizeMb;
    }

    @JsonIgnore
    public MemoryType getModuleType() {
        return moduleType;
    }

    /**
     * Unlike Memory.getUiType, this has no empty-string fallback, so it relies on moduleType being
     * non-null.
     */
    @JsonProperty("moduleType")
    public String getModuleTypeUi() {
        return moduleType.getName();
    }

    public void setModuleType(MemoryType moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * Prints the marketing frequency string after "@" and the integer max frequency as the stock
     * value. A null manufacturer, specification or marketing frequency appears as "null".
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%dMB %s %s @ %s Mhz %s (stock freq: %s Mhz)", getSizeMb(),
                getManufacturer(), getModuleSpecification(), getMarketingFrequencyMhz(), getModuleType(),
                getMaxFrequencyMhz());
    }
}
