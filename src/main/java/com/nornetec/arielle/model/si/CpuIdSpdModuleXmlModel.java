/*
 * Immutable strings for one memory module. toString turns the numeric module type code into a
 * label and joins all fields into one readable line.
 */
package com.nornetec.arielle.model.si;

public class CpuIdSpdModuleXmlModel {
    private final String manufacturer;

    public String getManufacturer() {
        return manufacturer;
    }

    private final String moduleSpecification;
    private final String moduleSize;
    private final String moduleType;
    private final String marketingFrequency;
    private final String maxTransferRate;

    /**
     * Defaults every field to an empty string, so toString skips the type lookup and leaves the
     * label empty.
     */
    public CpuIdSpdModuleXmlModel() {
        this("", "", "", "", "", "");
    }

    public CpuIdSpdModuleXmlModel(String manufacturer, String moduleSpecification, String moduleSize, String moduleType, String marketingFrequency,
                                  String maxTransferRate) {
        this.manufacturer = manufacturer;
        this.moduleSpecification = moduleSpecification;
        this.moduleSize = moduleSize;
        this.moduleType = moduleType;
        this.marketingFrequency = marketingFrequency;
        this.maxTransferRate = maxTransferRate;
    }

    public String getModuleSpecification() {
        return moduleSpecification;
    }

    public String getModuleSize() {
        return moduleSize;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getMarketingFrequency() {
        return marketingFrequency;
    }

    public String getMaxTransferRate() {
        return maxTransferRate;
    }

    @Override
    public String toString() {
        // This local shadows the field: this.moduleType is the stored code, and the local is the
        // label that gets printed.
        String moduleType = "";
        // A null or empty code gives an empty label. Any other text must parse as an int, or
        // Integer.parseInt throws NumberFormatException out of toString.
        if (this.moduleType != null && !this.moduleType.isEmpty()) {
            // This mapping is separate from MemoryType, and its labels differ from that enum's for
            // codes 3, 4 and 8 (EDO vs EDO RAM, FPM vs FPM RAM, DDR2 vs DDR2 FB). Zero and
            // negative codes also fall to UNKNOWN.
            switch (Integer.parseInt(this.moduleType)) {
                case 1:
                    moduleType = "SPM";
                    break;
                case 2:
                    moduleType = "RDRAM";
                    break;
                case 3:
                    moduleType = "EDO";
                    break;
                case 4:
                    moduleType = "FPM";
                    break;
                case 5:
                    moduleType = "SDRAM";
                    break;
                case 6:
                    moduleType = "DDR";
                    break;
                // Codes 7 and 8 both print as DDR2, and codes above 11 print as UNKNOWN.
                case 7:
                case 8:
                    moduleType = "DDR2";
                    break;
                case 9:
                    moduleType = "DDR3";
                    break;
                case 10:
                    moduleType = "DDR4";
                    break;
                case 11:
                    moduleType = "DDR5";
                    break;
                default:
                    moduleType = "UNKNOWN";
                    break;
            }
        }
        // Example: manufacturer A, size 4096, code 9, specification B, frequency 800 and rate
        // 12800 give "A 4096MB DDR3 (B) 800MHz 12800MB/s". The unit suffixes are appended whatever
        // the field text is, and a null field prints as null.
        return String.format("%s %sMB %s (%s) %sMHz %sMB/s", manufacturer, moduleSize, moduleType, moduleSpecification, marketingFrequency,
                             maxTransferRate);
    }
}
