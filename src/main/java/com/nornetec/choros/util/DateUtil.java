/*
 * Formats and parses dates for display and for RFC 3339 style timestamps, and tests a date against
 * a fixed table of Chinese New Year month-day pairs. The table is filled once in the static
 * initializer and built into an immutable map before any method can read it. After class loading
 * the methods share no mutable state.
 */
package com.nornetec.choros.util;

import com.nornetec.arielle.util.Pair;
import com.google.common.collect.ImmutableMap;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

  /**
   * Temporary builder used only by the static block; lookups read the map below.
   */
  private static ImmutableMap.Builder<Integer, Pair<Integer, Integer>> builder = ImmutableMap.builder();
  private static ImmutableMap<Integer, Pair<Integer, Integer>> CHINESE_NEW_YEAR_DATES;

  static {
    builder.put(2021, new Pair<>(2, 12));
    builder.put(2022, new Pair<>(2, 1));
    builder.put(2023, new Pair<>(1, 22));
    builder.put(2024, new Pair<>(2, 10));
    builder.put(2025, new Pair<>(1, 29));
    builder.put(2026, new Pair<>(2, 17));
    builder.put(2027, new Pair<>(2, 6));
    builder.put(2028, new Pair<>(1, 26));
    builder.put(2029, new Pair<>(2, 13));
    builder.put(2030, new Pair<>(2, 3));
    builder.put(2031, new Pair<>(1, 23));
    builder.put(2032, new Pair<>(2, 11));
    CHINESE_NEW_YEAR_DATES = builder.build();
  }

  /**
   * Format present date in given format to user format for UI
   *
   * @param sourceDate Source date
   * @param sourceFormat Format used by the source Date
   * @return Formatted date or empty if given argument is null
   */
  public static String getUiDate(String sourceDate, String sourceFormat) {
    String formattedDateValue = "";
    if (sourceDate != null && !sourceDate.isEmpty()) {
      // Parsing uses the caller's pattern, while output uses the default locale's short date
      // style, so the same input can print differently on other systems.
      SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat);
      try {
        Date tempDate = sdf.parse(sourceDate);
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        formattedDateValue = dateFormatter.format(tempDate);
      } catch (ParseException pe) {
        // Unparseable input is returned as given rather than dropped.
        formattedDateValue = sourceDate;
      }
    }
    return formattedDateValue;
  }

  public static DateTimeFormatter createAccurateRfc3339Formatter() {
    // The fraction accepts zero to nine digits after a leading decimal point. Because it is
    // optional, timestamps both with and without fractional seconds parse.
    DateTimeFormatter subSecond =
        new DateTimeFormatterBuilder().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter(Locale.ROOT);
    return new DateTimeFormatterBuilder()
        .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
        .appendOptional(subSecond)
        .toFormatter(Locale.ROOT);
  }

  public static DateTimeFormatter createAccurateRfc3339TimeZoneFormatter() {
    DateTimeFormatter subSecond =
        new DateTimeFormatterBuilder().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter(Locale.ROOT);
    return new DateTimeFormatterBuilder()
        .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
        .appendOptional(subSecond)
        .appendPattern("XXX")
        .toFormatter(Locale.ROOT);
  }

  /**
   * Relies on precalculated Chinese New Year dates for the years 2021-2032.
   *
   * @param currentDate date for check
   * @return is currentDate Chinese New Year or not
   */
  public static boolean isChineseNewYear(Date currentDate) {
    boolean chineseNewYear = false;
    Calendar calendar = Calendar.getInstance();
    // Calendar uses the default time zone, so the year, month and day checked depend on it.
    calendar.setTime(currentDate);
    // Years outside the table leave the result false.
    if (CHINESE_NEW_YEAR_DATES.containsKey(calendar.get(Calendar.YEAR))) {
      Pair<Integer, Integer> values = CHINESE_NEW_YEAR_DATES.get(calendar.get(Calendar.YEAR));
      chineseNewYear =
          values.first == calendar.get(Calendar.MONTH) + 1 && values.second == calendar.get(Calendar.DAY_OF_MONTH);
    }
    return chineseNewYear;
  }
}
