/*
 * Severity levels whose ordinals TestValidationResult compares, ranking VALID lowest and ERROR
 * highest.
 */
package com.nornetec.choros.model.online.resultvalidation;

public enum ValidationStatus {
	VALID,
	WARNING,
	INVALID,
	ERROR
}
