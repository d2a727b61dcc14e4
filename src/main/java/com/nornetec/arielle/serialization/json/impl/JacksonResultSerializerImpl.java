/*
 * Converts a BenchmarkRunState to and from a JSON string with one shared mapper from JsonUtil.
 * Jackson failures are rethrown as SerializationException with the cause attached; it must be
 * unchecked, since neither method declares it.
 */
package com.nornetec.arielle.serialization.json.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.JsonUtil;

import java.io.IOException;

public class JacksonResultSerializerImpl {
	/**
	 * Held statically, so every instance uses the same mapper and the same configuration.
	 */
	private static final ObjectMapper mapper = JsonUtil.getCommonMapper();
			
	public String serializeJson(BenchmarkRunState bmRunState) {
		try {
			return mapper.writeValueAsString(bmRunState);
		} catch (JsonProcessingException e) {
			throw new SerializationException(
					"Could not serialize BenchmarkRunState to JSON.", e);
		}
	}

	public BenchmarkRunState deserializeJson(String jsonString) {
		try {
			// readValue throws IOException, the supertype of JsonProcessingException, so both
			// malformed text and mapping errors end up in this catch.
			return mapper.readValue(jsonString, BenchmarkRunState.class);
		} catch (IOException e) {
			throw new SerializationException(
					"Could not deserialize BenchmarkRunState from JSON", e);
		}
	}

}
