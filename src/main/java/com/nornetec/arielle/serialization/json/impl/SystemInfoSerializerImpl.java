/*
 * Converts mobile system info between JSON text and MobileSystemInfoImpl objects, using a private
 * Jackson ObjectMapper with default settings. The byte-array entry points return null for null
 * input; otherwise they decode the bytes as UTF-8 and hand them to the String versions. Failures
 * never propagate: reading logs at trace level, writing logs at error level, and both then return
 * null. Callers therefore have to null-check what comes back.
 */
package com.nornetec.arielle.serialization.json.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.device.MobileSystemInfoImpl;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.google.common.base.Charsets;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoSerializerImpl implements SystemInfoSerializer {

	private final ObjectMapper objectMapper;
	private static final Logger log = LoggerFactory.getLogger(SystemInfoSerializerImpl.class);
	
	public SystemInfoSerializerImpl() {
		this.objectMapper = new ObjectMapper();
	}
		
	@Override
	public MobileSystemInfo deserialize(String jsonString) {
		// Stays null if reading fails, and that null is what gets returned.
		MobileSystemInfo systemInfo = null;
		try {
			systemInfo = objectMapper
					.readValue(jsonString, MobileSystemInfoImpl.class);
		} catch (JsonParseException jpe) {
			log.trace("Systeminfo deserializing failed: " + jpe.getMessage());
		} catch (IOException ioe) {
			log.trace("Systeminfo deserializing failed: " + ioe.getMessage());
		}
		return systemInfo;
	}
	
	@Override
	public MobileSystemInfo deserialize(byte[] jsonBytes) {
		// Checked before decoding, because new String throws on a null array.
		if (jsonBytes == null) {
			return null;
		}
		return deserialize(new String(jsonBytes, Charsets.UTF_8));
	}

	// Servermark system info is not deserialized; always returns null
	@Override
	public SystemInfoServermark deserializeServermarkSysteminfo(String jsonString) {
		return null;
	}

	@Override
	public SystemInfoServermark deserializeServermarkSysteminfo(byte[] jsonBytes) {
		if (jsonBytes == null) {
			return null;
		}
		// Delegates to the String version above, so the result is null whether or not the bytes
		// are null.
		return deserializeServermarkSysteminfo(new String(jsonBytes, Charsets.UTF_8));
	}
	
	@Override
	public String serialize(MobileSystemInfo systemInfo) {
		String jsonString = null;
		try {
			jsonString = objectMapper.writeValueAsString(systemInfo);
		} catch (JsonProcessingException jpe) {
			log.error("Systeminfo serializing failed: " + jpe.getMessage());
		}
		return jsonString;
	}

}
