package com.nornetec.arielle.serialization;

/**
 * Reading or writing a result document failed.
 */
public class SerializationException extends RuntimeException {

  /**
   * Unchecked, so serializer callers need not declare it.
   */
  public SerializationException(String message) {
    super(message);
  }

  public SerializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
