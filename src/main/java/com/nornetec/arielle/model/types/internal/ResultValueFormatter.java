/*
 * Declares the older formatter contract: text with unit, number only, text without suffix, stored
 * unit and display unit.
 */
package com.nornetec.arielle.model.types.internal;

@Deprecated
public interface ResultValueFormatter {

    String formatForUi(double value);

    String formatNumberForUi(double value);

    String formatForUiWithoutSuffixUnit(double value);

    Unit getUnit();

    Unit getUnitForUi();

}
