/*
 * Unchecked exception for failures while fetching chops data; its constructors pass message and
 * cause straight to RuntimeException.
 */
package com.nornetec.chops.service;

public class ChopsDataFetchingError extends RuntimeException {

  private static final long serialVersionUID = 4930504950447551422L;

  public ChopsDataFetchingError(String message, Throwable t) {
    super(message, t);
  }

  public ChopsDataFetchingError(String message) {
    super(message);
  }

  public ChopsDataFetchingError(Throwable t) {
    super(t);
  }

}
