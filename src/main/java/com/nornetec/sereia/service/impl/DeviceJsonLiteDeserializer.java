/*
 * Jackson deserializer that reads the current JSON value as DeviceJsonLite and returns it as a
 * DeviceJson, which compiles only because DeviceJsonLite is assignable to DeviceJson.
 */
package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceJsonLite;

import java.io.IOException;

public class DeviceJsonLiteDeserializer extends JsonDeserializer<DeviceJson> {
	@Override
	public DeviceJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
			return jp.readValueAs(DeviceJsonLite.class);
	}
}
