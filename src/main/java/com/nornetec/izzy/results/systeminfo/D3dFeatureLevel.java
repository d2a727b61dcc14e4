/*
 * Maps feature-level codes to version strings and back. Each constant pairs an int code with
 * dotted version text, and both static lookups scan the constants in declaration order, falling
 * back to D3D_FEATURE_LEVEL_UNKNOWN when nothing matches.
 */
package com.nornetec.izzy.results.systeminfo;

public enum D3dFeatureLevel {
    /**
     * Shares the text "10.0" with D3D_FEATURE_LEVEL_10_0 and is declared first, which is why
     * getByString skips it; otherwise "10.0" would resolve to this constant.
     */
    D3D_FEATURE_LEVEL_UNKNOWN(0, "10.0"),
    D3D_FEATURE_LEVEL_9_1(0x9100, "9.1"),
    D3D_FEATURE_LEVEL_9_2(0x9200, "9.2"),
    D3D_FEATURE_LEVEL_9_3(0x9300, "9.3"),
    /**
     * The codes carry the version in hex digits: 0xa000 pairs with 10.0 and 0xb100 with 11.1.
     */
    D3D_FEATURE_LEVEL_10_0(0xa000, "10.0"),
    D3D_FEATURE_LEVEL_10_1(0xa100, "10.1"),
    D3D_FEATURE_LEVEL_11_0(0xb000, "11.0"),
    D3D_FEATURE_LEVEL_11_1(0xb100, "11.1"),
    D3D_FEATURE_LEVEL_12_0(0xc000, "12.0"),
    D3D_FEATURE_LEVEL_12_1(0xc100, "12.1");

    private final int dxConstant;
    private final String dxFeatureLevel;

    D3dFeatureLevel(int dxConstant, String dxFeatureLevel) {
        this.dxConstant = dxConstant;
        this.dxFeatureLevel = dxFeatureLevel;
    }

    public String getDxFeatureLevel() {
        return dxFeatureLevel;
    }

    public int getDxConstant() {
        return dxConstant;
    }

    /**
     * Requires an exact int match, so a code not listed here, such as 0xc200, gives UNKNOWN.
     */
    public static D3dFeatureLevel getByDxConstant(int dxConstant) {
        for (D3dFeatureLevel d3dFeatureLevel : D3dFeatureLevel.values()) {
            if (d3dFeatureLevel.dxConstant == dxConstant) {
                return d3dFeatureLevel;
            }
        }
        return D3D_FEATURE_LEVEL_UNKNOWN;
    }

    /**
     * Requires an exact, case-sensitive text match, so "11" finds nothing while "11.0" does. A
     * null argument also falls through to UNKNOWN, because equals(null) is false.
     */
    public static D3dFeatureLevel getByString(String dxFeatureLevel) {
        for (D3dFeatureLevel d3dFeatureLevel : D3dFeatureLevel.values()) {
            if (d3dFeatureLevel != D3D_FEATURE_LEVEL_UNKNOWN) {
                if (d3dFeatureLevel.dxFeatureLevel.equals(dxFeatureLevel)) {
                    return d3dFeatureLevel;
                }
            }
        }
        return D3D_FEATURE_LEVEL_UNKNOWN;
    }
}
