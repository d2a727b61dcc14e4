/*
 * Mutable bean for an OpenCL device: id and name are set after construction and scores are
 * appended one by one in arrival order. Equality covers id, name and the full score list in order.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenCL device of the system and the scores it got.
 */
public class OpenCLDevice {

  private String id;
  private String name;
  /**
   * Never null; the same list object lives for the whole life of the device.
   */
  private final List<OpenCLDeviceScore> scores = new ArrayList<>();

  public OpenCLDevice() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the internal list itself, so adding or removing through it changes this device and its
   * equality and hash.
   */
  public List<OpenCLDeviceScore> getScores() {
    return scores;
  }

  public void addScore(OpenCLDeviceScore score) {
    scores.add(score);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, name, scores);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    OpenCLDevice other = (OpenCLDevice) obj;
    return Objects.equal(id, other.id) && Objects.equal(name, other.name)
        && scores.equals(other.scores);
  }

  @Override
  public String toString() {
    return "OpenCLDevice [id=" + id + ", name=" + name + ", scores=" + scores + "]";
  }
}
