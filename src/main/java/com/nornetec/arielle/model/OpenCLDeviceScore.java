/*
 * Mutable bean pairing a score name with an integer score; equality needs the same name, null
 * allowed, and the same number.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;

/**
 * A named score of an OpenCL device.
 */
public class OpenCLDeviceScore {

  private String name;
  /**
   * Zero until setScore is called, so an unset score cannot be told apart from a real zero.
   */
  private int score;

  public OpenCLDeviceScore() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, score);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    OpenCLDeviceScore other = (OpenCLDeviceScore) obj;
    return Objects.equal(name, other.name) && score == other.score;
  }

  @Override
  public String toString() {
    return "OpenCLDeviceScore [name=" + name + ", score=" + score + "]";
  }
}
