/*
 * Turns a JSON value back into a ResultType by looking up its text as a Java constant name in
 * TestDb, the reverse of what ResultTypeSerializer writes.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;

import java.io.IOException;

public class ResultTypeDeserializer extends JsonDeserializer<ResultType> {

  public static final ResultTypeDeserializer INSTANCE = new ResultTypeDeserializer(false);

  public static final ResultTypeDeserializer INSTANCE_IGNORE_ERRORS = new ResultTypeDeserializer(true);

  private final boolean ignoreErrors;

  public ResultTypeDeserializer(boolean ignoreErrors) {
    super();
    this.ignoreErrors = ignoreErrors;
  }

  /**
   * getText gives the current token's text, which is taken as the constant name. The flag then
   * picks findResultTypeByJavaConstantName in lenient mode or getResultTypeByJavaConstantName in
   * strict mode.
   */
  @Override
  public ResultType deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
    String javaConstantNameString = jsonParser.getText();
    if (ignoreErrors) {
      return TestDb.findResultTypeByJavaConstantName(javaConstantNameString);
    } else {
      return TestDb.getResultTypeByJavaConstantName(javaConstantNameString);
    }
  }
}
