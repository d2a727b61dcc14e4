package com.nornetec.arielle.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of one value in a flattened JSON tree. As a properties key the segments are joined with
 * '.', as an XML element name with '_', leaving out the "SKIP_MARKER" segments that only group
 * values.
 */
public final class FlatKey {

  private static final String SKIP_MARKER = "SKIP_MARKER";

  private final ImmutableList<String> path;

  public FlatKey(ImmutableList<String> path) {
    // Keeps the list as given; callers holding a mutable list should go through of().
    this.path = path;
  }

  /**
   * Copies the path, since callers keep changing their list.
   */
  public static FlatKey of(List<String> path) {
    return new FlatKey(ImmutableList.copyOf(path));
  }

  public String getPropsKey() {
    return Joiner.on('.').join(path);
  }

  public String getXmlKey() {
    List<String> segments = new ArrayList<>(path.size());
    for (String segment : path) {
      // Markers drop out of the XML key only. The path [a, SKIP_MARKER, b] gives "a.SKIP_MARKER.b"
      // as the properties key and "a_b" as the XML key.
      if (!SKIP_MARKER.equals(segment)) {
        segments.add(segment);
      }
    }
    return Joiner.on('_').join(segments);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Compares the full path including markers, so two keys with the same XML key can still be
    // unequal.
    return this == obj || (obj instanceof FlatKey && path.equals(((FlatKey) obj).path));
  }

  @Override
  public String toString() {
    return getPropsKey();
  }
}
