package com.nornetec.arielle.util;

import com.google.common.base.Objects;

/**
 * Two values held together; either may be null. Equal pairs hold equal values, so a pair can be a
 * map key.
 */
public class Pair<A, B> {

  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> makePair(A first, B second) {
    return new Pair<>(first, second);
  }

  public B getSecond() {
    return second;
  }

  @Override
  public int hashCode() {
    // Hashes both values to match equals; a value that changes while the pair is a map key breaks
    // lookups.
    return Objects.hashCode(first, second);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Only the values are compared, so pairs of different subclasses or type arguments can be
    // equal.
    if (!(obj instanceof Pair)) {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>) obj;
    return Objects.equal(first, other.first) && Objects.equal(second, other.second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
