/*
 * Lists the units a result value can have, each with the English label that SimpleDecimalFormatter
 * appends after a formatted number.
 */
package com.nornetec.arielle.model.types.internal;

public enum Unit {
    UNITLESS(""),
    POINTS("points"),
    FPS("fps"),
    FP100S("fp100s"),
    FP10S("fp10s"),
    MB_S("MB/s"),
    GB_S("GB_s"),
    DCPS("DRAW_CALLS_PER_SECOND"),
    DCPF("Draw Calls/frame"),
    PERCENTAGE("%"),
    BASIS_POINT("‱"),
    PERMILLE("‰"),
    SECONDS("s"),
    BYTES_PER_S("Bytes/s"),
    BYTES("Bytes"),
    TPS("Transactions/s"),
    MILLISECONDS("ms"),
    MICROSECONDS("µs"),
    DECIBEL("dB"),
    KBPS("kbps"),
    MINUTES("min")
    ;

    /**
     * Public and final, so reading it directly or through getEnglishUnit gives the same result.
     */
    public final String englishUnit;

    Unit(String englishUnit) {
        this.englishUnit = englishUnit;
    }

    public String getEnglishUnit() {
        return this.englishUnit;
    }
}
