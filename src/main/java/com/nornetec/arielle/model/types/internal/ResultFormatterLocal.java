/*
 * Defines formatters that return CharSequence and take a localized flag. The final helpers always
 * call the abstract methods with localized set to false and convert the result to a String.
 */
package com.nornetec.arielle.model.types.internal;

import javax.annotation.Nonnull;

public abstract class ResultFormatterLocal {

    public abstract @Nonnull CharSequence format(double value, boolean localized);

    public abstract @Nonnull CharSequence formatNoUnit(double value, boolean localized);

    public abstract @Nonnull CharSequence formatOnlyUnit(boolean localized);

    public final String formatToString(double value) {
        return format(value, false).toString();
    }

    public final String formatNoUnitToString(double value) {
        return formatNoUnit(value, false).toString();
    }

    public final String formatOnlyUnitToString() {
        return formatOnlyUnit(false).toString();
    }

    public abstract boolean isValueAnimatable(double value);


}
