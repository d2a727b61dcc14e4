/*
 * Maps a Java constant name to its TestAndPresetType, or null if none matches.
 */
package com.nornetec.arielle.model.testdb.json;

import com.nornetec.arielle.model.types.TestAndPresetType;

public interface TestNameResolver {
  public TestAndPresetType findTestByJavaConstantNameOrNull(String javaConstantName);
}
