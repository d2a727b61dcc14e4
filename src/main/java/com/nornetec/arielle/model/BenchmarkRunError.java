/*
 * Pairs a run status with a message as an immutable value, compared by both fields.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;

/**
 * An error that ended or spoiled a benchmark run.
 */
public final class BenchmarkRunError {

  private final Status status;
  private final String message;

  public BenchmarkRunError(Status status, String message) {
    this.status = status;
    this.message = message;
  }

  public Status getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(status, message);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also rejects null, and because the class is final no subclass can make equals
    // asymmetric.
    if (!(obj instanceof BenchmarkRunError)) {
      return false;
    }
    BenchmarkRunError other = (BenchmarkRunError) obj;
    // Status is compared with ==, the message with null-safe Objects.equal, so two errors with
    // null messages are equal.
    return status == other.status && Objects.equal(message, other.message);
  }

  @Override
  public String toString() {
    return "BenchmarkRunError [status=" + status + ", message=" + message + "]";
  }
}
