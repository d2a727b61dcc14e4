/*
 * Validation failures that ParsedArguments can record through setError.
 */
package com.nornetec.choroscli;

public enum CommandLineError {
  INPUT_OR_OUTPUT_MUST_BE_DEFINED,
  INPUT_OR_DEFINITION_MUST_BE_DEFINED
}
