package com.nornetec.arielle.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

/**
 * Date formatting for exported results.
 */
public final class DateUtils {

  private DateUtils() {
  }

  /**
   * Date and time in the medium style of the locale, in the time zone the date carries.
   */
  public static String nornetecDateFormat(DateTime dateTime, Locale locale) {
    // The text follows the locale's medium pattern, so one instant prints differently from locale
    // to locale.
    return DateTimeFormat.mediumDateTime().withLocale(locale).print(dateTime);
  }
}
