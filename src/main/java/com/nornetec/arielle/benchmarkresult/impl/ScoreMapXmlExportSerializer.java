/*
 * Writes a score map as one flat JSON object that maps each key's export name to the value's
 * formatted string, for a map that holds a single pass. Pass indices are gathered first, and a map
 * that mixes passes is logged and rejected before anything is written, so no half-open object is
 * left in the generator. An empty map gives an empty object.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.google.common.collect.ImmutableSortedSet;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreMapXmlExportSerializer extends JsonSerializer<Map<PassResultTypeKey, FormattedNameValueUnit>> {

  private static final Logger logger = LoggerFactory.getLogger(ScoreMapXmlExportSerializer.class);

  @Override
  public void serialize(
      Map<PassResultTypeKey, FormattedNameValueUnit> value,
      JsonGenerator jgen,
      SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
    // we assume only one pass and if not we don't support multiple passes
    Set<Integer> passes = new LinkedHashSet<Integer>();
    for(Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry : value.entrySet()) {
      passes.add(entry.getKey().getPassIndex());
    }
    if(passes.size() > 1) {
      logger.error("{}", passes);
      throw new IllegalArgumentException("not allowed to serialize multiple passes");
    }
    jgen.writeStartObject();
    // With at most one pass in the set this outer loop runs once, and the inner loop keeps that
    // pass's entries in the map's own iteration order.
    for(Integer pass : ImmutableSortedSet.copyOf(passes)) {
      for(Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry : value.entrySet()) {
        PassResultTypeKey key = entry.getKey();
        if(pass != key.getPassIndex()) {
          continue;
        }
        final String xmlExportName = key.getExportName();
        jgen.writeStringField(xmlExportName, entry.getValue().getValue());
      }
    }
    jgen.writeEndObject();
  }

}
