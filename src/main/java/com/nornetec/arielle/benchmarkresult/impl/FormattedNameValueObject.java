package com.nornetec.arielle.benchmarkresult.impl;

import com.google.common.collect.ImmutableList;

/**
 * A named group of display rows, such as one GPU or one storage device.
 */
public class FormattedNameValueObject {
  private final String name;
  private final ImmutableList<FormattedNameValue> values;

  public FormattedNameValueObject(String name, ImmutableList<FormattedNameValue> values) {
    this.name = name;
    this.values = values;
  }

  public String getName() {
    return name;
  }

  public ImmutableList<FormattedNameValue> getValues() {
    return values;
  }

  @Override
  public String toString() {
    // There is no separator: name "GPU 1" with one row prints "GPU 1[Name=X]".
    return name + values;
  }
}
