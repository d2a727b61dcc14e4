/*
 * Lists battery chemistries with display names. getUiNameFromIndex treats an index as a position
 * in declaration order, so reordering constants changes which name a stored index maps to.
 */
package com.nornetec.arielle.model.types.internal;

public enum BatteryType {

    OTHER("Other"),
    UNKNOWN("Unknown"),
    LEAD_ACID("Lead Acid"),
    NICKEL_CADMIUM("Nickel Cadmium"),
    NICKEL_METAL_HYDRID("Nickel Metal Hydride"),
    LITHIUM_ION("Lithium-ion"),
    ZINC_AIR("Zinc air"),
    LITHIUM_POLYMER("Lithium Polymer");

    private final String uiName;

    BatteryType(String uiName) {
        this.uiName = uiName;
    }

    public String getUiName() {
        return uiName;
    }

    public static String getUiNameFromIndex(final int index) {
        String uiName = "";

        try {
            // Example: 0 gives Other and 5 gives Lithium-ion; a negative or too-large index throws
            // and leaves the empty name.
            final BatteryType batteryType = BatteryType.values()[index];
            uiName = batteryType.getUiName();
        } catch (Exception e) {
            // we get an exception if index points outside values, but that's ok
        }
        
        return uiName;
    }

}
