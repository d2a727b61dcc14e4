/*
 * Turns a JSON value back into a TestAndPresetType by looking up its text as a Java constant name
 * in TestDb, the reverse of TestTypeSerializer.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.TestAndPresetType;

import java.io.IOException;

public class TestTypeDeserializer extends JsonDeserializer<TestAndPresetType> {

  public static final TestTypeDeserializer INSTANCE = new TestTypeDeserializer(false);

  public static final TestTypeDeserializer INSTANCE_IGNORE_ERRORS = new TestTypeDeserializer(true);

  private final boolean ignoreErrors;

  public TestTypeDeserializer(boolean ignoreErrors) {
    super();
    this.ignoreErrors = ignoreErrors;
  }

  /**
   * getText gives the current token's text, which is taken as the constant name. The flag then
   * picks findTestByJavaConstantName in lenient mode or getTestByJavaConstantName in strict mode.
   */
  @Override
  public TestAndPresetType deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
    String javaConstantNameString = jsonParser.getText();

    if (ignoreErrors) {
      return TestDb.findTestByJavaConstantName(javaConstantNameString);
    } else {
      return TestDb.getTestByJavaConstantName(javaConstantNameString);
    }
  }
}
