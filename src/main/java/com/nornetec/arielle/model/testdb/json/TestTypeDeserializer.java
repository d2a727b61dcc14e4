/*
 * Reads a TestAndPresetType from the current token's text by asking the resolver for the test with
 * that Java constant name. An unknown name yields null rather than an exception.
 * TestDbResultTypeGroupKey then filters that null out.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nornetec.arielle.model.types.TestAndPresetType;

import java.io.IOException;

public class TestTypeDeserializer extends JsonDeserializer<TestAndPresetType> {
  private final TestNameResolver testNameResolver;

  public TestTypeDeserializer(TestNameResolver testNameResolver) {
    this.testNameResolver = testNameResolver;
  }

  @Override
  public TestAndPresetType deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
      throws IOException {

    // Takes the current token's text, so each test is expected as a plain JSON string.
    String javaConstantNameString = jsonParser.getText();

    TestAndPresetType testAndPresetType = testNameResolver.findTestByJavaConstantNameOrNull(javaConstantNameString);

    return testAndPresetType;
  }
}
