package com.nornetec.arielle.benchmarkresult.impl;

/**
 * A formatted score: display name, value formatted without its unit, and the unit.
 * XmlExportJacksonModule extends it as a mix-in, so it keeps a no-argument constructor.
 */
public class FormattedNameValueUnit {
  private final String name;
  private final String value;
  private final String unit;

  /**
   * This constructor is package-private and leaves every field null, so toString then prints
   * "null=null null".
   */
  FormattedNameValueUnit() {
    this(null, null, null);
  }

  public FormattedNameValueUnit(String name, String value, String unit) {
    this.name = name;
    this.value = value;
    this.unit = unit;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getUnit() {
    return unit;
  }

  @Override
  public String toString() {
    // Example: name "Score", value "1234", unit "points" prints "Score=1234 points".
    return name + "=" + value + " " + unit;
  }
}
