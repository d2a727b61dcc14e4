/*
 * Turns a duration in seconds into an hours-and-minutes label for display, with leftover seconds
 * rounded into the minute count. formatForUi does the splitting, formatForUiWithoutSuffixUnit
 * reuses it, and formatNumberForUi prints the raw number with two decimals.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

public class SecondsToHmFormatter implements ResultValueFormatter {

    private static final Unit unit = Unit.SECONDS;
    /**
     * Reported as unitless for the UI because the formatted text already carries its own h and min
     * labels.
     */
    private static final Unit unitForUi = Unit.UNITLESS;

    @Override
    public String formatForUi(double value) {
        // The input is rounded to whole seconds, then split by integer division and remainder, so
        // 3690 s gives 1 h, 1 min and 30 s.
        long wholeSeconds = Math.round(value);
        long hours = wholeSeconds / 3600;
        wholeSeconds = wholeSeconds % 3600;
        long minutes = wholeSeconds / 60;
        wholeSeconds = wholeSeconds % 60;
        long seconds = wholeSeconds;

        String hString = String.format("%s h", FormatUtil.toIntegerString(hours));
        // Half a minute or more rounds up, so 3690 s ends as 1 h 2 min; the hours label is already
        // built, so only the minute part changes.
        if (seconds >= 30) {
            minutes++;
        }
        String mString = String.format("%s min", FormatUtil.toIntegerString(minutes));

        StringBuilder sb = new StringBuilder();

        // Zero parts are left out, so 3600 s gives just 1 h and an input that rounds to under 30 s
        // gives an empty string.
        if(hours > 0) {
            sb.append(hString);
        }
        if(minutes > 0) {
            if(hours > 0) sb.append(" ");
            sb.append(mString);
        }

        return sb.toString();
    }

    @Override
    public String formatNumberForUi(double value) {
        return FormatUtil.to2DecimalString(value);
    }

    @Override
    public String formatForUiWithoutSuffixUnit(double value) {
        return formatForUi(value);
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
