/*
 * Shapes BenchmarkResult JSON for the HTML report by attaching mixin annotations to the model
 * types instead of changing them. On a mapper that has this module registered, results serialize
 * with a fixed leading property order, with scores as a "subScores" array of name/value/unit
 * objects, and without system info. Score values are written through ScoreSerializer.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

/**
 * Custom Jackson {@link Module} to export only required values from a {@link BenchmarkResult} object to
 * JSON used in the HTML view.
 */
final class HtmlExportJacksonModule extends SimpleModule {
  private static final long serialVersionUID = -7023933588524631363L;

  /**
   * Properties listed here come first, in this order; any not listed follow after them.
   */
  @JsonPropertyOrder({ "title", "header", "score", "gpu", "cpu", "name", "description", "scores"})
  private interface BenchmarkResultMixin extends BenchmarkResult {
    // The map keys are not written as JSON keys; each entry's key contributes only its UI name.
    @JsonSerialize(using = MapToValuesArraySerializer.class)
    @JsonProperty("subScores")
    @Override
    public ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

    // Both system info views are left out of the HTML JSON.
    @JsonIgnore
    @Override
    public MobileSystemInfo getMobileSystemInfo();

    @JsonIgnore
    @Override
    public SystemInfo getSystemInfo();
  }

  @JsonSerialize(using = ScoreSerializer.class)
  private interface OverallScoreMixin extends Score {
  }

  /**
   * Writes entries in the map's iteration order, which for an ImmutableMap is insertion order; for
   * example one entry becomes [{"name": ui name, "value": value, "unit": unit}].
   */
  private static class MapToValuesArraySerializer extends JsonSerializer<ImmutableMap<PassResultTypeKey, FormattedNameValueUnit>> {
    @Override
    public void serialize(ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
      jgen.writeStartArray();
      for (Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry : value.entrySet()) {
        jgen.writeStartObject();
        jgen.writeStringField("name", entry.getKey().getUiName());
        jgen.writeStringField("value", entry.getValue().getValue());
        jgen.writeStringField("unit", entry.getValue().getUnit());
        jgen.writeEndObject();
      }
      jgen.writeEndArray();
    }
  }

  public HtmlExportJacksonModule() {
    super("HtmlExportJacksonModule", new Version(1, 0, 0, "", "", ""));
  }

  @Override
  public void setupModule(Module.SetupContext context) {
    // Only a mapper with this module registered sees these annotations; other mappers serialize
    // the same types normally.
    context.setMixInAnnotations(Score.class, OverallScoreMixin.class);
    context.setMixInAnnotations(BenchmarkResult.class, BenchmarkResultMixin.class);
  }
}
