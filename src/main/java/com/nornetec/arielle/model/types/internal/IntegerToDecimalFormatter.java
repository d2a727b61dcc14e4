/*
 * Formats integer-scaled stored values by dividing them by a fixed divider before formatting. The
 * result is labelled with a separate display unit, so values stored in one unit can be shown in
 * another, e.g. basis points with divider 100 shown as percent.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

import java.text.DecimalFormat;

public class IntegerToDecimalFormatter implements ResultValueFormatter {

    private final Unit unit;
    private final Unit unitForUi;
    private final DecimalFormat decimalFormat;
    private final int divider;

    public IntegerToDecimalFormatter(Unit unit, int decimals, int divider) {
        // Uses the same unit for storage and display.
        this(unit, unit, decimals, divider);
    }

    public IntegerToDecimalFormatter(Unit unit, Unit unitForUi, int decimals, int divider) {
        this.unit = unit;
        this.unitForUi = unitForUi;
        this.divider = divider;
        this.decimalFormat = FormatUtil.decimalFormat(decimals);
    }

    @Override
    public String formatForUi(double value) {
        // The UNITLESS check reads the stored unit, not unitForUi, so the suffix depends on the
        // stored unit.
        if (unit == Unit.UNITLESS) {
            return formatNumberForUi(value / divider);
        }
        return formatNumberForUi(value / divider) + " " + unitForUi.getEnglishUnit();
    }

    @Override
    public String formatNumberForUi(double value) {
        return decimalFormat.format(value);
    }

    @Override
    public String formatForUiWithoutSuffixUnit(double value) {
        return formatNumberForUi(value / divider);
    }

    @Override
    public Unit getUnit() {
        return unit;
    }

    @Override
    public Unit getUnitForUi() {
        return unitForUi;
    }
}
