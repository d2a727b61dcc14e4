/*
 * Shows microsecond inputs as milliseconds by dividing by 1000 and formatting with a shared
 * FormatUtil format. formatForUi always appends the millisecond suffix.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

import java.text.DecimalFormat;

public class MicroSecondsToMilliSecondsFormatter implements ResultValueFormatter {

    /**
     * The getters report milliseconds, the display unit, not the microsecond input.
     */
    private static final Unit unit = Unit.MILLISECONDS;
    private static final DecimalFormat decimalFormat = FormatUtil.decimalFormat(5);

    @Override
    public String formatForUi(final double value) {
        return formatNumberForUi(value) + " " + unit.getEnglishUnit();
    }

    @Override
    public String formatNumberForUi(final double value) {
        // Example: 2500 is divided down to 2.5 before formatting.
        return decimalFormat.format(value / 1000);
    }

    @Override
    public String formatForUiWithoutSuffixUnit(final double value) {
        return formatNumberForUi(value);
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
