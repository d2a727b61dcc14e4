/*
 * Writes a PassResultTypeKey as a JSON field name taken from its export name, so it fits where a
 * map key is expected.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.PassResultTypeKey;

import java.io.IOException;

final class PassResultTypeKeyXmlExportSerializer extends JsonSerializer<PassResultTypeKey> {

  public PassResultTypeKeyXmlExportSerializer() {
  }

  /**
   * No value is written here, so the caller must write the entry's value right after.
   */
  @Override
  public void serialize(PassResultTypeKey value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    // Write the export name as a field name
    jgen.writeFieldName(value.getExportName());
  }
}
