package com.nornetec.arielle.json;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.nornetec.arielle.model.testdb.TestDb;

import java.io.IOException;

/**
 * Turns a JSON object key back into a ResultType by Java constant name.
 */
public class ResultTypeKeyDeserializer extends KeyDeserializer {

  public static final KeyDeserializer INSTANCE = new ResultTypeKeyDeserializer(false);

  public static final KeyDeserializer INSTANCE_IGNORE_ERRORS = new ResultTypeKeyDeserializer(true);

  private final boolean ignoreErrors;

  public ResultTypeKeyDeserializer(boolean ignoreErrors) {
    super();
    this.ignoreErrors = ignoreErrors;
  }

  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
    // Both branches call the find lookup, so the flag does not change the result here.
    if (ignoreErrors) {
      return TestDb.findResultTypeByJavaConstantName(key);
    } else {
      return TestDb.findResultTypeByJavaConstantName(key);
    }
  }
}
