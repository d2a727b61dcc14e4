/*
 * Immutable pair of an info type and a string value that compares equal only when both parts
 * match. The type is compared with ==, so two items match only when they hold the same type
 * instance.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.types.InfoItemType;
import com.google.common.base.Objects;

/**
 * An immutable typed information value.
 */
public final class InfoItemImpl implements InfoItem {

  private final InfoItemType type;
  private final String value;

  public InfoItemImpl(InfoItemType type, String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public InfoItemType getType() {
    return type;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also rejects null, and since the class is final no subclass can make equals
    // asymmetric.
    if (!(obj instanceof InfoItemImpl)) {
      return false;
    }
    InfoItemImpl other = (InfoItemImpl) obj;
    return type == other.type && Objects.equal(value, other.value);
  }

  @Override
  public String toString() {
    return type + "=" + value;
  }
}
