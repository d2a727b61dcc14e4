package com.nornetec.arielle.util;

import org.joda.time.DateTime;

/**
 * Converts the start and stop times of result items to and from their ISO-8601 text in result XML.
 */
public final class DateTimeConverter {

  private DateTimeConverter() {
  }

  public static DateTime deserialize(String text) {
    // The offset written in the text is kept in the result instead of being converted to the
    // default zone.
    return DateTime.parse(text);
  }

  public static String serialize(DateTime dateTime) {
    // Full ISO-8601 text with milliseconds and offset, which deserialize reads back.
    return dateTime.toString();
  }
}
