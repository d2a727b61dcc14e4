package com.nornetec.choros.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A request received as one JSON text frame on a web socket:
 * {"service":"/v1/run","request":"/...","messageId":7,"parameters":{...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocketRequest {
  private String service;
  private String request;
  private long messageId;
  /**
   * This map is never null: it starts empty and the setter turns null into an empty map, so the
   * getters can read it without a check. LinkedHashMap keeps the order of the JSON object.
   */
  private Map<String, Object> parameters = new LinkedHashMap<>();
  private UUID connectionId;

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public String getRequest() {
    return request;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public void setParameters(Map<String, Object> parameters) {
    this.parameters = parameters == null ? new LinkedHashMap<>() : parameters;
  }

  /**
   * @return the parameter as a boolean (given as a JSON boolean or as a string), or the default
   * when the parameter is not given
   */
  public boolean getBooleanParameter(String name, boolean defaultValue) {
    Object value = parameters.get(name);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Boolean.parseBoolean ignores case and gives false for any other text, so "yes" gives false,
    // not the default. Numbers and other JSON types give the default.
    if (value instanceof String) {
      return Boolean.parseBoolean((String) value);
    }
    return defaultValue;
  }

  /**
   * The server fills this in; it is neither read from nor written to the frame.
   */
  @JsonIgnore
  public UUID getConnectionId() {
    return connectionId;
  }

  @JsonIgnore
  public void setConnectionId(UUID connectionId) {
    this.connectionId = connectionId;
  }
}
