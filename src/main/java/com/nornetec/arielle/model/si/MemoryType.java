/*
 * Maps numeric memory type codes to display labels, with UNKNOWN as the fallback for codes that
 * match no constant.
 */
package com.nornetec.arielle.model.si;

public enum MemoryType {
    SPM_RAM("SPM", 1),
    RDRAM("RDRAM", 2),
    EDO_RAM("EDO RAM", 3),
    FPM_RAM("FPM RAM", 4),
    SDRAM("SDRAM", 5),
    DDR_SDRAM("DDR", 6),
    DDR2_SDRAM("DDR2", 7),
    DDR2_SDRAM_FB("DDR2 FB", 8),
    DDR3_SDRAM("DDR3", 9),
    DDR4_SDRAM("DDR4", 10),
    DDR5_SDRAM("DDR5", 11),
    UNKNOWN("", -1);

    private final String name;
    private final int cpuzConstant;

    MemoryType(String name, int cpuzConstant) {
        this.name = name;
        this.cpuzConstant = cpuzConstant;
    }

    /**
     * Returns the display label, not Enum.name(): DDR4_SDRAM.getName() gives DDR4, while name()
     * gives DDR4_SDRAM.
     */
    public String getName() {
        return name;
    }

    public static MemoryType getByCpuZConstant(int constant) {
        // Linear scan over values(). Passing -1 matches UNKNOWN itself, and any code without a
        // constant, such as 12, also returns UNKNOWN.
        for (MemoryType memoryType : values()) {
            if (memoryType.cpuzConstant == constant) {
                return memoryType;
            }
        }
        return UNKNOWN;
    }
}
