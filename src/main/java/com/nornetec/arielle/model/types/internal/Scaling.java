/*
 * Converts stored byte values to display units by multiplying, then dividing.
 */
package com.nornetec.arielle.model.types.internal;

public enum Scaling {
    BYTES_TO_MBS(1024*1024, 1),
    BYTES_TO_KBS(1024, 1);

    private final long divideToPresentation;
    private final long multiplyToPresentation;

    Scaling(long divideToPresentation, long multiplyToPresentation) {
        this.divideToPresentation = divideToPresentation;
        this.multiplyToPresentation = multiplyToPresentation;
    }

    public double scaleForUi(double fromDbValue) {
        // The long factors are promoted to double, so results keep fractions, e.g. BYTES_TO_KBS
        // turns 1536 into 1.5.
        return fromDbValue * multiplyToPresentation / divideToPresentation;
    }

}
