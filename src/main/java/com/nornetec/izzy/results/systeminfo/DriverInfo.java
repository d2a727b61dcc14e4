/*
 * Carries a driver's name, version, release date and an accepted flag as a bean for Jackson. Code
 * works with the date as a LocalDate, while the annotated ISO accessors map the JSON driverDate
 * property to a yyyy-MM-dd string in both directions, with null passed through as null.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

public class DriverInfo {

  private String driverName;
  private String driverVersion;
  private LocalDate driverDate;
  private boolean driverAccepted;

  /**
   * Jackson needs this no-argument constructor to create the object before it calls the setters.
   */
  public DriverInfo() {
  }

  public DriverInfo(
      String driverName,
      String driverVersion,
      LocalDate driverDate,
      boolean driverAccepted
  ) {
    this.driverName = driverName;
    this.driverVersion = driverVersion;
    this.driverDate = driverDate;
    this.driverAccepted = driverAccepted;
  }

  /**
   * Returns the date as an ISO-8601 date string or null, if the date is null. Used when
   * serializing LocalDates as strings.
   */
  @JsonProperty("driverDate")
  public String getDriverDateISO8601() {
    // A missing date serialises as null rather than as text.
    if (driverDate == null) {
      return null;
    }
    return driverDate.toString();
  }

  /**
   * Parse a date string using LocalDate.parse(). Hard coded ISO-8601.
   */
  @JsonProperty("driverDate")
  public void setDriverDateISO8601(String iso8601Date) {
    if (iso8601Date == null) {
      driverDate = null;
      return;
    }
    // LocalDate.parse accepts only the ISO yyyy-MM-dd form and throws DateTimeParseException for
    // anything else.
    driverDate = LocalDate.parse(iso8601Date);
  }

  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  public String getDriverVersion() {
    return driverVersion;
  }

  public void setDriverVersion(String driverVersion) {
    this.driverVersion = driverVersion;
  }

  public LocalDate getDriverDate() {
    return driverDate;
  }

  public void setDriverDate(LocalDate driverDate) {
    this.driverDate = driverDate;
  }

  public boolean isDriverAccepted() {
    return driverAccepted;
  }

  public void setDriverAccepted(boolean driverAccepted) {
    this.driverAccepted = driverAccepted;
  }

}
