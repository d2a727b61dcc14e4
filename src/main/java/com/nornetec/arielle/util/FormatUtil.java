/*
 * Holds date and time pattern strings and two Joda formatters for RFC 3339 style timestamps. It
 * also builds locale-independent DecimalFormat instances and formats numbers and storage sizes
 * with them. The pattern constants are put together from shared pieces, so changing a piece
 * changes every pattern built from it. The number helpers share static DecimalFormat instances
 * that are built once from the decimalFormat factory.
 */
package com.nornetec.arielle.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class FormatUtil {

  public static final String DATE_FORMAT_RFC_3339 = "yyyy-MM-dd"; //rfc_3339
  public static final String TIME_FORMAT_RFC_3339 = "HH:mm:ss";
  /**
   * The dot is quoted as a literal and is followed by five fraction-of-second digits.
   */
  public static final String SUB_SECOND_FORMAT_RFC_3339 = "'.'SSSSS";
  /**
   * Unlike the other sub-second pieces, the dot and digits sit inside square brackets rather than
   * after a quoted dot.
   */
  public static final String SINGLE_DIGIT_SUB_SECOND_FORMAT_RFC_3339 = "[.SSSSS]";
  public static final String MS_SUB_SECOND_FORMAT_RFC_3339 = "'.'SSS";
  /**
   * XXX is an ISO 8601 offset such as +02:00, or Z for zero.
   */
  public static final String TZ = "XXX";
  /**
   * Gives "HH:mm:ss'.'SSSSS".
   */
  public static final String ACCURATE_TIME_FORMAT_RFC_3339 = TIME_FORMAT_RFC_3339
      + SUB_SECOND_FORMAT_RFC_3339;
  public static final String DATE_TIME_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339 + "'T'"
      + TIME_FORMAT_RFC_3339;
  public static final String ACCURATE_DATE_TIME_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339 + "'T'"
      + TIME_FORMAT_RFC_3339 + SUB_SECOND_FORMAT_RFC_3339;
  public static final String TENTH_SECOND_ACCURATE_DATE_TIME_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339
      + "'T'" + TIME_FORMAT_RFC_3339 + SINGLE_DIGIT_SUB_SECOND_FORMAT_RFC_3339;
  public static final String TENTH_SECOND_ACCURATE_DATE_TIME_TZ_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339
      + "'T'"
      + TIME_FORMAT_RFC_3339
      + SINGLE_DIGIT_SUB_SECOND_FORMAT_RFC_3339 + TZ;
  public static final String MILLISECOND_ACCURATE_DATE_TIME_WITH_TZ_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339
      + "'T'"
      + TIME_FORMAT_RFC_3339
      + MS_SUB_SECOND_FORMAT_RFC_3339 + TZ;
  public static final String DATE_TIME_TZ_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339 + "'T'"
      + TIME_FORMAT_RFC_3339 + TZ;
  public static final String ACCURATE_DATE_TIME_TZ_FORMAT_RFC_3339 = DATE_FORMAT_RFC_3339 + "'T'"
      + TIME_FORMAT_RFC_3339 + SUB_SECOND_FORMAT_RFC_3339 + TZ;

  /**
   * Prints a form like 2021-03-04T12:30:45+02:00. A null zero-offset text means a zero offset is
   * printed as +00:00 rather than as replacement text. The 2,2 field range limits the offset to
   * hours and minutes, with the separator shown.
   */
  public static final DateTimeFormatter DATE_TIME_TZ_FORMATTER_RFC_3339 =
      new DateTimeFormatterBuilder()
          .appendYear(4, 4).appendLiteral('-')
          .appendMonthOfYear(2).appendLiteral('-')
          .appendDayOfMonth(2)
          .appendLiteral('T')
          .appendHourOfDay(2).appendLiteral(':')
          .appendMinuteOfHour(2).appendLiteral(':')
          .appendSecondOfMinute(2)
          .appendTimeZoneOffset(null, true, 2, 2)
          .toFormatter();

  /**
   * Writes exactly one fraction digit (tenths) and no offset, as in 12:30:45.6.
   */
  public static final DateTimeFormatter ACCURATE_DATE_TIME_FORMATTER_RFC_3339 =
      new DateTimeFormatterBuilder()
          .appendYear(4, 4).appendLiteral('-')
          .appendMonthOfYear(2).appendLiteral('-')
          .appendDayOfMonth(2)
          .appendLiteral('T')
          .appendHourOfDay(2).appendLiteral(':')
          .appendMinuteOfHour(2).appendLiteral(':')
          .appendSecondOfMinute(2)
          .appendLiteral('.').appendFractionOfSecond(1, 1)
          .toFormatter();

  public static DecimalFormat decimalFormat(int decimals) {
    return decimalFormat(decimals, decimals);
  }

  public static DecimalFormat decimalFormat(int minDecimals, int maxDecimals) {
    return decimalFormat(1, minDecimals, maxDecimals);
  }

  public static DecimalFormat decimalFormat(int minIntegerDecimals, int minDecimals,
                                            int maxDecimals) {
    // Locale.ROOT keeps the dot as the decimal separator whatever the default locale is.
    DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);
    format.setGroupingUsed(false);
    format.setMaximumFractionDigits(maxDecimals);
    // HALF_UP rounds ties away from zero, so 0.25 with one decimal gives "0.3".
    format.setRoundingMode(RoundingMode.HALF_UP);
    format.setMinimumFractionDigits(minDecimals);
    // With a minimum of 2, the number 7 prints as "07".
    format.setMinimumIntegerDigits(minIntegerDecimals);
    return format;
  }

  /**
   * Prints between 1 and 6 decimals: 3 gives "3.0" and 1.23456789 gives "1.234568".
   */
  private static final DecimalFormat plainDoubleFormat = decimalFormat(1, 6);
  /**
   * Prints no decimals, and with HALF_UP 2.5 gives "3".
   */
  private static final DecimalFormat plainIntegerFormat = decimalFormat(0, 0);
  private static final DecimalFormat oneDecimalFormat = decimalFormat(1, 1);
  private static final DecimalFormat twoDecimalFormat = decimalFormat(2, 2);
  /**
   * Pads to at least two integer digits with no decimals: 5 gives "05" and 123 gives "123".
   */
  private static final DecimalFormat min2DigitsFormat = decimalFormat(2, 0, 0);

  public static String toIntegerString(double number) {
    return plainIntegerFormat.format(number);
  }

  public static String toPlainString(double number) {
    return plainDoubleFormat.format(number);
  }

  public static String to1DecimalString(double number) {
    return oneDecimalFormat.format(number);
  }

  public static String to2DecimalString(double number) {
    return twoDecimalFormat.format(number);
  }

  public static String to2DigitString(double number) {
    return min2DigitsFormat.format(number);
  }

  public static String formatStorageSize(long sizeInBytes) {
    // The int product 1073741824 (1 GiB) fits in an int. Sizes from that value up are shown in GB,
    // smaller ones in MB.
    boolean showAsGigabytes = sizeInBytes >= (1024 * 1024 * 1024);
    double size = sizeInBytes / (showAsGigabytes ? (1024d * 1024 * 1024) : (1024d * 1024));

    String sizeLabel;
    if (size < 100) {
      // Truncates rather than rounds to one decimal, so 99.99 becomes 99.9. %.1f uses the default
      // locale, unlike the Locale.ROOT formats above.
      size = Math.floor(size * 10) / 10d;
      sizeLabel = String.format("%.1f %s", size, showAsGigabytes ? "GB" : "MB");
    } else {
      // For positive sizes, rounding size minus 0.5 drops the fraction, so 150.7 MB prints as "150
      // MB".
      sizeLabel = String.format("%d %s", Math.round(size - 0.5), showAsGigabytes ? "GB" : "MB");
    }

    return sizeLabel;

  }

}
