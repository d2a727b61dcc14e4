package com.nornetec.arielle.benchmarkresult.impl;

import com.google.common.collect.ImmutableList;

/**
 * One display row of an exported result: a name, its formatted value and optional child rows
 * (such as the memory slots under the total memory).
 */
public class FormattedNameValue {
  private final String name;
  private final String value;
  private final ImmutableList<FormattedNameValue> children;

  public FormattedNameValue(String name, String value) {
    // This constructor gives an empty child list, so children is not null and toString can call
    // isEmpty.
    this(name, value, ImmutableList.<FormattedNameValue>of());
  }

  public FormattedNameValue(String name, String value, ImmutableList<FormattedNameValue> children) {
    this.name = name;
    this.value = value;
    this.children = children;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public ImmutableList<FormattedNameValue> getChildren() {
    return children;
  }

  @Override
  public String toString() {
    // Example: "Memory=16 GB" with two children prints "Memory=16 GB [Slot 1=8 GB, Slot 2=8 GB]".
    return name + "=" + value + (children.isEmpty() ? "" : " " + children);
  }
}
