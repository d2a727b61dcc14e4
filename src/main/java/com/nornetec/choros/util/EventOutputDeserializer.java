/*
 * Deserializes a JSON object into one of three EventOutput subtypes by reading the whole object as
 * a tree and switching on its eventType text. Missing fields do not fail: path returns a missing
 * node, which reads as an empty string or 0.0.
 */
package com.nornetec.choros.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.choros.runner.EventIndicatorsOutput;
import com.nornetec.choros.runner.EventMarkerOutput;
import com.nornetec.choros.runner.EventOutput;
import com.nornetec.choros.runner.EventRangeOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventOutputDeserializer extends JsonDeserializer<EventOutput> {

  @Override
  public EventOutput deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
      throws IOException {

    // Reading the tree consumes the entire object from the parser, so the order of fields in the
    // JSON does not matter.
    ObjectCodec oc = jsonParser.getCodec();
    JsonNode node = oc.readTree(jsonParser);
    String eventType = node.path("eventType").asText();

    switch (eventType) {
      case "RANGE":
        String outputName = node.path("outputName").asText();
        JsonNode startTimeNode = node.path("msStartTime");
        JsonNode endTimeNode = node.path("msEndTime");
        // Range events may carry msStartTime/msEndTime or the msSinceStart/msSinceEnd names; each
        // preferred name wins when present.
        if (startTimeNode.isMissingNode()) {
          startTimeNode = node.path("msSinceStart");
        }
        if (endTimeNode.isMissingNode()) {
          endTimeNode = node.path("msSinceEnd");
        }

        double msStartTime = startTimeNode.asDouble();
        double msEndTime = endTimeNode.asDouble();
        return new EventRangeOutput(outputName, msStartTime, msEndTime);
      case "MARKER":
        outputName = node.path("outputName").asText();
        double msSinceStart = node.path("msSinceStart").asDouble();
        return new EventMarkerOutput(outputName, msSinceStart);
      case "INDICATORS":
        outputName = node.path("outputName").asText();
        JsonNode timesNode = node.path("msSinceStart");
        List<Double> times = new ArrayList<>();
        // Iterating a missing or non-array node yields nothing, so msTimes can be an empty array.
        for (JsonNode timeNode : timesNode) {
          times.add(timeNode.asDouble());
        }
        Double[] msTimes = times.toArray(new Double[0]);
        EventIndicatorsOutput output = new EventIndicatorsOutput(outputName);
        output.setMsSinceStart(msTimes);
        return output;
      default:
        // An absent eventType reads as an empty string and also lands here.
        throw new IllegalArgumentException("Unknown event type");
    }
  }
}
