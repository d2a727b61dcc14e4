/*
 * Resolves JSON object field names to TestAndPresetType constants through TestDb, so maps keyed by
 * that type can be read back.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.nornetec.arielle.model.testdb.TestDb;

import java.io.IOException;

public class TestTypeKeyDeserializer extends KeyDeserializer {

  public static final KeyDeserializer INSTANCE = new TestTypeKeyDeserializer(false);

  public static final KeyDeserializer INSTANCE_IGNORE_ERRORS = new TestTypeKeyDeserializer(true);

  private final boolean ignoreErrors;

  public TestTypeKeyDeserializer(boolean ignoreErrors) {
    super();
    this.ignoreErrors = ignoreErrors;
  }

  /**
   * Jackson passes the raw field name, and the result becomes the map key. Lenient mode uses the
   * find lookup and strict mode uses the get lookup.
   */
  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException, JsonProcessingException {
    if (ignoreErrors) {
      return TestDb.findTestByJavaConstantName(key);
    } else {
      return TestDb.getTestByJavaConstantName(key);
    }
  }
}
