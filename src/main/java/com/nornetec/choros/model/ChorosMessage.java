/*
 * Envelope sent to clients, holding a message type, a numeric id and an arbitrary payload object.
 * Because of NON_NULL inclusion, a null payload, as produced by the one-argument constructor, is
 * omitted from the JSON instead of being written as null.
 */
package com.nornetec.choros.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.nornetec.choros.model.type.ChorosMessageType;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ChorosMessage {
	private final ChorosMessageType messageType;
	private final long messageId;
	private final Object message;

	public ChorosMessage(ChorosMessageType messageType) {
		// The shorter constructors both set messageId to 0, so only the three-argument form gives
		// a message a distinct id.
		this(messageType, 0, null);
	}

	public ChorosMessage(ChorosMessageType messageType, Object messageObject) {
		this(messageType, 0, messageObject);
	}

	public ChorosMessage(ChorosMessageType messageType, long messageId, Object messageObject) {
		this.messageType = messageType;
		this.messageId = messageId;
		this.message = messageObject;
	}

	public ChorosMessageType getMessageType() {
		return messageType;
	}

	public Object getMessage() {
		return message;
	}

	public long getMessageId() {
		return this.messageId;
	}
}
