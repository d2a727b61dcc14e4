/*
 * Mirrors the four DXGI scanline-ordering values as enum constants, each holding its numeric
 * constant, and converts a raw number back through getByDxgiConstant.
 */
package com.nornetec.izzy.results.systeminfo;

/**
 * The DXGI equivalent of the enumeration of scanline ordering.
 */
public enum ScanlineOrdering {
    /**
     * <code>DXGI_MODE_SCANLINE_ORDER_UNSPECIFIED</code>
     */
    SCANLINE_ORDER_UNSPECIFIED(0),

    /**
     * <code>DXGI_MODE_SCANLINE_ORDER_PROGRESSIVE</code>
     */
    SCANLINE_ORDER_PROGRESSIVE(1),

    /**
     * <code>DXGI_MODE_SCANLINE_ORDER_UPPER_FIELD_FIRST</code>
     */
    SCANLINE_ORDER_UPPER_FIELD_FIRST(2),

    /**
     * <code>DXGI_MODE_SCANLINE_ORDER_LOWER_FIELD_FIRST</code>
     */
    SCANLINE_ORDER_LOWER_FIELD_FIRST(3);

    /**
     * The DXGI constant this represents
     */
    private final long dxgiConstant;

    ScanlineOrdering(long dxgiConstant) {
        this.dxgiConstant = dxgiConstant;
    }

    /**
     * Scans values() in order. Any number without a match, such as 7 or a negative value, returns
     * SCANLINE_ORDER_UNSPECIFIED rather than throwing, so callers cannot tell unknown input from a
     * real 0.
     */
    public static ScanlineOrdering getByDxgiConstant(long dxgiConstant) {
        for (ScanlineOrdering ordering : values()) {
            if (ordering.dxgiConstant == dxgiConstant) {
                return ordering;
            }
        }
        return SCANLINE_ORDER_UNSPECIFIED;
    }
}
