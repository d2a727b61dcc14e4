package com.nornetec.choros.model.online;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON reply of the license validator service; the message carries the XML validation response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseValidationWrapper {

  /**
   * Only the message is kept; all other fields of the reply are skipped on read.
   */
  private String message;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
