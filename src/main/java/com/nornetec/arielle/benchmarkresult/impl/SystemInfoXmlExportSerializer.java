/*
 * Writes a list of name/value pairs as one JSON object whose keys are the names with spaces
 * removed, handing the value map to the generator's object writing.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfoXmlExportSerializer extends JsonSerializer<List<FormattedNameValue>> {

  @Override
  public void serialize(List<FormattedNameValue> formattedNameValues, JsonGenerator jsonGenerator, SerializerProvider
      serializerProvider) throws IOException, JsonProcessingException {
    // A HashMap does not keep list order, and two names equal after sanitizing keep only the later
    // value.
    Map<String, Object> valueMap = new HashMap<>();
    for(FormattedNameValue formattedNameValue : formattedNameValues) {
      valueMap.put(sanitize(formattedNameValue.getName()), formattedNameValue.getValue());
    }
    jsonGenerator.writeObject(valueMap);
  }

  private String sanitize(final String s) {
    return s
        .replace(" ", "");
  }
}
