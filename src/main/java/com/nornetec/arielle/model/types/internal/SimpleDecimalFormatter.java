/*
 * Formats a number with a fixed count of fraction digits and, in formatForUi only, appends the
 * label of its unit after a space. The unit given at construction is reported as both the stored
 * unit and the UI unit.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

import java.text.DecimalFormat;

public class SimpleDecimalFormatter implements ResultValueFormatter {

    private final Unit unit;
    private final DecimalFormat decimalFormat;

    public SimpleDecimalFormatter(Unit unit, int fractionDigits) {
        this.unit = unit;
        this.decimalFormat = FormatUtil.decimalFormat(fractionDigits);
    }

    @Override
    public String formatForUi(double value) {
        // UNITLESS is checked by identity, so no space or label follows the number; any other
        // unit, such as MILLISECONDS, yields the number, a space, then ms.
        if(this.unit == Unit.UNITLESS) {
            return formatNumberForUi(value);
        }else {
            return formatNumberForUi(value) +" "+ this.unit.getEnglishUnit();
        }
    }

    @Override
    public String formatNumberForUi(final double value) {
        return this.decimalFormat.format(value);
    }

    @Override
    public String formatForUiWithoutSuffixUnit(double value) {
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
