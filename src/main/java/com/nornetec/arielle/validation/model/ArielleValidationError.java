/*
 * Unchecked exception that carries a ValidationResult; its message joins the given text, a space
 * and the result's toString, so the problems show in the message.
 */
package com.nornetec.arielle.validation.model;

/**
 * Used when validation error occurs.
 * 
 *
 */
public class ArielleValidationError extends RuntimeException {

   private static final long serialVersionUID = 3583683616345759869L;
   private final ValidationResult result;

   public ArielleValidationError(ValidationResult result, String message) {
      super(message + " " + result.toString());
      this.result = result;
   }

   public ValidationResult getResult() {
      return result;
   }
}
