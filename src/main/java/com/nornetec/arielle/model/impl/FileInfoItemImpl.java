/*
 * Mutable value object that pairs a file name with its checksum; both fields start null and are
 * set after construction. Equality and hash code use both fields through Guava's null-tolerant
 * helpers, so two items with the same name and checksum match. Changing either field changes the
 * hash code, so an item should not be modified while it sits in a hash-based collection.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.FileInfoItem;
import com.google.common.base.Objects;

/**
 * Name and checksum of a file, filled in with the setters.
 */
public class FileInfoItemImpl implements FileInfoItem {

  private String name;
  private String checksum;

  public FileInfoItemImpl() {
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, checksum);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Comparing exact classes keeps equals symmetric when a subclass instance is compared with a
    // base one.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    FileInfoItemImpl other = (FileInfoItemImpl) obj;
    return Objects.equal(name, other.name) && Objects.equal(checksum, other.checksum);
  }

  @Override
  public String toString() {
    return "FileInfoItem [name=" + name + ", checksum=" + checksum + "]";
  }
}
