/*
 * Shows a value given in seconds as minutes, using a number format with zero or two fraction
 * digits chosen at construction. formatForUi and formatForUiWithoutSuffixUnit both divide by 60
 * and pass the result to formatNumberForUi, so neither appends a min suffix. formatNumberForUi
 * formats its argument unconverted.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

import java.text.DecimalFormat;

public class SecondsToMinutesFormatter implements ResultValueFormatter {

    /**
     * Used for both the stored unit and the UI unit.
     */
    private final Unit unit = Unit.MINUTES;
    private final DecimalFormat decimalFormat;

    /**
     * True selects whole minutes and false selects two fraction digits; 90 s becomes 1.5 min
     * before formatting.
     */
    public SecondsToMinutesFormatter(boolean rounded) {
        if(rounded) {
            this.decimalFormat = FormatUtil.decimalFormat(0);
        } else {
            this.decimalFormat = FormatUtil.decimalFormat(2);
        }
    }

    @Override
    public String formatForUi(double value) {
        double convert = value / 60.0;
        return formatNumberForUi(convert);
    }

    @Override
    public String formatNumberForUi(final double value) {
        return this.decimalFormat.format(value);
    }

    @Override
    public String formatForUiWithoutSuffixUnit(double value) {
        // Like formatForUi, the value in seconds is converted to minutes.
        return formatNumberForUi(value / 60.0);
    }

    @Override
    public Unit getUnit() {
        return unit;
    }

    @Override
    public Unit getUnitForUi() {
        return unit;
    }

}
