/*
 * Turns a duration in seconds into an hours, minutes and optional seconds label for display. The
 * constructor flag decides whether seconds appear. Minutes are never rounded: leftover seconds are
 * either shown or dropped. formatForUiWithoutSuffixUnit reuses formatForUi, and formatNumberForUi
 * gives the raw number with two decimals.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

public class SecondsToHmsFormatter implements ResultValueFormatter {

    private static final Unit unit = Unit.SECONDS;
    private static final Unit unitForUi = Unit.UNITLESS;

    /**
     * Fixed at construction; it decides whether the seconds part is written.
     */
    private boolean showSeconds;

    public SecondsToHmsFormatter(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    @Override
    public String formatForUi(double value) {
        // The input is rounded to whole seconds, then split, so 3725 s gives 1 h, 2 min and 5 s,
        // printed as 1 h 2 min 5 s when seconds are shown.
        long wholeSeconds = Math.round(value);
        long hours = wholeSeconds / 3600;
        wholeSeconds = wholeSeconds % 3600;
        long minutes = wholeSeconds / 60;
        wholeSeconds = wholeSeconds % 60;
        long seconds = wholeSeconds;

        String hString = String.format("%s h", FormatUtil.toIntegerString(hours));
        String mString = String.format("%s min", FormatUtil.toIntegerString(minutes));
        String sString = String.format("%s s", FormatUtil.toIntegerString(seconds));

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hString);
        }
        if (minutes > 0) {
            if (hours > 0) sb.append(" ");
            sb.append(mString);
        }
        if (showSeconds) {
            // Zero seconds are skipped unless nothing else was written, so 0 s prints 0 s and 3600
            // s prints 1 h.
            if (seconds > 0 || (hours == 0 && minutes == 0)) {
                if(hours > 0 || minutes > 0) sb.append(" ");
                sb.append(sString);
            }
        } else if(hours == 0 && minutes == 0) {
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
