/*
 * Writes a ResultType as a plain JSON string holding its Java constant name, the text that
 * ResultTypeDeserializer and ResultTypeKeyDeserializer look up in TestDb.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.types.ResultType;

import java.io.IOException;

public class ResultTypeSerializer extends JsonSerializer<ResultType> {

  public static final ResultTypeSerializer INSTANCE = new ResultTypeSerializer();

  @Override
  public void serialize(ResultType value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    jgen.writeString(value.getJavaConstantName());
  }
}
