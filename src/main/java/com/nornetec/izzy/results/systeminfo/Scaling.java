package com.nornetec.izzy.results.systeminfo;

/**
 * The DXGI equivalent of the enumeration of scaling.
 */
public enum Scaling {
    /**
     * <code>DXGI_MODE_SCALING_UNSPECIFIED</code>
     */
    SCALING_UNSPECIFIED(0),

    /**
     * <code>DXGI_MODE_SCALING_CENTERED</code>
     */
    SCALING_CENTERED(1),

    /**
     * <code>DXGI_MODE_SCALING_STRETCHED</code>
     */
    SCALING_STRETCHED(2);

    /**
     * The DXGI constant this represents
     */
    private final long dxgiConstant;

    Scaling(long dxgiConstant) {
        this.dxgiConstant = dxgiConstant;
    }

    /**
     * Linear search over the three values; any constant without a match falls back to
     * SCALING_UNSPECIFIED instead of failing.
     */
    public static Scaling getByDxgiConstant(long dxgiConstant) {
        for (Scaling scaling : values()) {
            if (scaling.dxgiConstant == dxgiConstant) {
                return scaling;
            }
        }
        return SCALING_UNSPECIFIED;
    }
}
