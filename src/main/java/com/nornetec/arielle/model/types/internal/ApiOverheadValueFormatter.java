/*
 * Formats draw-call results as whole numbers with no unit suffix. All UI methods round to the
 * nearest long and print it with %d. The unit passed in is only reported back by the unit getters.
 */
package com.nornetec.arielle.model.types.internal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ApiOverheadValueFormatter implements ResultValueFormatter {

    private final Unit unit;

    public ApiOverheadValueFormatter(final Unit unit) {
        this.unit = unit;
    }

    @Override
    public String formatForUi(double value) {
        return formatNumberForUi(value);
    }

    @Override
    public String formatNumberForUi(double value) {
        // Math.round rounds halves up, e.g. 1234.5 gives 1235, printed without grouping.
        return String.format("%d", Math.round(value));
    }

    @Override
    public String formatForUiWithoutSuffixUnit(double value) {
        return formatForUi(value);
    }

    /**
     * Unlike formatNumberForUi, this groups digits by threes with spaces and shows no fraction,
     * e.g. 1234567.0 gives 1 234 567.
     */
    public String formatNumberForUiForReal(double value) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        DecimalFormat formatter = new DecimalFormat("###,###,###,###", symbols);
        return formatter.format(value);
    }

    public String getSuffixEnglishUnit() { return ""; }

    @Override
    public Unit getUnit() {
        return unit;
    }

    @Override
    public Unit getUnitForUi() {
        return unit;
    }
}
