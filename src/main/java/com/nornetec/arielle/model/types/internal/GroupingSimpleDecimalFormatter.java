/*
 * Formats a value with a fixed number of decimals and spaces as thousands separators. formatForUi
 * adds the unit's English suffix when there is a unit. The DecimalFormat is built once in the
 * constructor and reused by every call.
 */
package com.nornetec.arielle.model.types.internal;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GroupingSimpleDecimalFormatter implements ResultValueFormatter {

    private final Unit unit;
    private final DecimalFormat decimalFormat;

    public GroupingSimpleDecimalFormatter(Unit unit, int decimals) {
        this.unit = unit;
        // Example with 2 decimals: 1234567.891 gives 1 234 567.89 and 0.5 gives 0.50. The decimal
        // separator is forced to a dot whatever the locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        DecimalFormat formatter = new DecimalFormat("###,###,###,###", symbols);
        formatter.setMaximumFractionDigits(decimals);
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMinimumIntegerDigits(1);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        this.decimalFormat = formatter;
    }

    @Override
    public String formatForUi(double value) {
        // UNITLESS values get no suffix, so score formatters print only the number.
        if (unit == Unit.UNITLESS) {
            return formatNumberForUi(value);
        }
        return formatNumberForUi(value) + " " + unit.getEnglishUnit();
    }

    @Override
    public String formatNumberForUi(double value) {
        return decimalFormat.format(value);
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
