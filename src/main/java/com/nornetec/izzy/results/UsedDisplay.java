/*
 * Immutable record of a display used in a run: GPU and display names, the display's text and id,
 * whether it is attached to the GPU, and shading-rate settings.
 */
package com.nornetec.izzy.results;

public class UsedDisplay {

    private final String gpuName;
    private final String displayName;
    private final String displayString;
    private final String displayId;
    /**
     * Boxed, so unlike additionalShadingRatesEnabled it can hold null.
     */
    private final Boolean attachedToGpu;
    private final boolean additionalShadingRatesEnabled;
    /**
     * Boxed Integer; a null tile size passes through the constructor and getter unchanged.
     */
    private final Integer shadingRateImageTileSize;

    public UsedDisplay(String gpuName,
                       String displayName,
                       String displayString,
                       String displayId,
                       Boolean attachedToGpu,
                       boolean additionalShadingRatesEnabled,
                       Integer shadingRateImageTileSize) {
        this.gpuName = gpuName;
        this.displayName = displayName;
        this.displayString = displayString;
        this.displayId = displayId;
        this.attachedToGpu = attachedToGpu;
        this.additionalShadingRatesEnabled = additionalShadingRatesEnabled;
        this.shadingRateImageTileSize = shadingRateImageTileSize;
    }

    public String getGpuName() {
        return gpuName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getDisplayId() {
        return displayId;
    }

    /**
     * Returns the boxed value as is, so a caller that unboxes it into a boolean gets a
     * NullPointerException when it is null.
     */
    public Boolean isAttachedToGpu() {
        return attachedToGpu;
    }

    public boolean isAdditionalShadingRatesEnabled() {
        return additionalShadingRatesEnabled;
    }

    public Integer getShadingRateImageTileSize() {
        return shadingRateImageTileSize;
    }
}
