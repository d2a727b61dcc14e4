package com.nornetec.arielle.validation.model;

/**
 * One problem found by a validator: its severity and a message for the reader.
 */
public class ValidationProblem {
   private final ValidationProblemType type;
   private final String message;

   public ValidationProblem(ValidationProblemType type, String message) {
      this.type = type;
      this.message = message;
   }

   public ValidationProblemType getType() {
      return type;
   }

   public String getMessage() {
      return message;
   }

   @Override
   public String toString() {
      // Type X with the message "bad" prints "X: bad", using the type's toString.
      return type + ": " + message;
   }
}
