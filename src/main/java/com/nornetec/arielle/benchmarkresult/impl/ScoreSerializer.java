package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;

import java.io.IOException;

/**
 * Writes the overall score for the HTML report as name, formatted value and unit, the same fields
 * the sub scores have.
 */
public class ScoreSerializer extends JsonSerializer<Score> {

  @Override
  public void serialize(Score score, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    // The score key's formatter makes both the value text and the unit, so the two always match.
    ResultValueFormatter formatter = score.getScoreKey().getFormatter();
    jgen.writeStartObject();
    jgen.writeStringField("name", score.getName());
    // The value is written without its unit because the unit has its own field, and writing it in
    // both would show it twice.
    jgen.writeStringField("value", formatter.formatForUiWithoutSuffixUnit(score.getValue()));
    // The unit is always the English one, whatever the UI language.
    jgen.writeStringField("unit", formatter.getUnitForUi().getEnglishUnit());
    jgen.writeEndObject();
  }
}
