/*
 * Extends SimpleDecimalFormatter by scaling each value with a Scaling before the number is
 * formatted, e.g. BYTES_TO_MBS turns 1048576 into 1.
 */
package com.nornetec.arielle.model.types.internal;

public class ScalingDecimalFormatter extends SimpleDecimalFormatter {

    private final Scaling scaling;

    @Override
    public String formatNumberForUi(double value) {
        return super.formatNumberForUi(scaling.scaleForUi(value));
    }

    public ScalingDecimalFormatter(Unit unit, int decimals, Scaling scaling) {
        super(unit, decimals);
        this.scaling = scaling;
    }

}
