/*
 * Callback that receives the API context and the outcome whenever a result has been validated.
 */
package com.nornetec.choros.service;

import com.nornetec.choros.model.ApiContext;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;

public interface ResultValidationListener {
  void resultValidated(ApiContext apiContext, ResultValidationResult result);
}
