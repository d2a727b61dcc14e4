/*
 * Maps the status of a benchmark run error to a pair of message keys, a title and a description,
 * carried in a serializable holder.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Status;

import java.io.Serializable;

public class ErrorUtil {

  public static ErrorMessage getErrorMessage(BenchmarkRunError benchmarkRunError) {
    String title, message;
    // Statuses are compared by identity. Any status not listed here, null included, falls through
    // to the generic keys.
    if (benchmarkRunError.getStatus() == Status.CANCEL) {
      title = "USER_INTERFERENCE";
      message = "USER_INTERFERENCE_DESC";
    } else if (benchmarkRunError.getStatus() == Status.ERROR_POWER_SOURCE_CHANGED) {
      title = "POWER_SOURCE_CHANGED";
      message = "POWER_SOURCE_CHANGED_DESC";
    } else if (benchmarkRunError.getStatus() == Status.ERROR) {
      title = "ERROR";
      message = "ERROR_DESC";
    } else if (benchmarkRunError.getStatus() == Status.ERROR_BATTERY_CHARGING) {
      title = "BATTERY_CHARGING";
      message = "BATTERY_CHARGING_DESC";
    } else {
      title = "GENERIC_ERROR";
      message = "GENERIC_ERROR_DESC";
    }
    return new ErrorMessage(title, message);
  }

  public static class ErrorMessage implements Serializable {

    private String title;
    private String message;

    
    /**
     * Leaves both fields null.
     */
    public ErrorMessage() {
      super();
    }

    public ErrorMessage(String title, String message) {
      this.title = title;
      this.message = message;
    }

    public String getTitle() {
      return title;
    }

    public String getMessage() {
      return message;
    }

    @Override
    public String toString() {
      // For example, a CANCEL status prints as "ErrorMessage [USER_INTERFERENCE,
      // USER_INTERFERENCE_DESC]".
      return "ErrorMessage [" + title + ", " + message + "]";
    }
    

  }
}
