package com.nornetec.choros.model.online;

/**
 * One query parameter of an online service request.
 */
public class UrlParameter {

  /**
   * Both fields are final, set once by the constructor.
   */
  private final UrlParameterType type;
  private final String value;

  public UrlParameter(UrlParameterType type, String value) {
    this.type = type;
    this.value = value;
  }

  public UrlParameterType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }
}
