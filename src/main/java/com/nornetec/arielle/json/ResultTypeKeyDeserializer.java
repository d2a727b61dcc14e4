/*
 * Resolves JSON object field names to ResultType constants through TestDb, so maps keyed by
 * ResultType can be read back.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.nornetec.arielle.model.testdb.TestDb;

import java.io.IOException;

public class ResultTypeKeyDeserializer extends KeyDeserializer {

  public static final KeyDeserializer INSTANCE = new ResultTypeKeyDeserializer(false);

  public static final KeyDeserializer INSTANCE_IGNORE_ERRORS = new ResultTypeKeyDeserializer(true);

  private final boolean ignoreErrors;

  public ResultTypeKeyDeserializer(boolean ignoreErrors) {
    super();
    this.ignoreErrors = ignoreErrors;
  }

  /**
   * Jackson passes the raw field name as key, with no parser involved, and the returned object
   * becomes the map key.
   */
  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
    // Lenient mode uses the find lookup; strict mode uses the get lookup, as in
    // TestTypeKeyDeserializer.
    if (ignoreErrors) {
      return TestDb.findResultTypeByJavaConstantName(key);
    } else {
      return TestDb.getResultTypeByJavaConstantName(key);
    }
  }
}
