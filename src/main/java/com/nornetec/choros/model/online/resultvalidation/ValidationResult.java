/*
 * Jackson-bound holder for a list of validation messages, read and written through plain
 * accessors. Unknown JSON fields are ignored, and a missing array stays null.
 */
package com.nornetec.choros.model.online.resultvalidation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.choros.model.online.proxycon.ValidationMessageItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationResult {
	private ValidationMessageItem[] validationMessages;

	public ValidationMessageItem[] getValidationMessages() {
		return validationMessages;
	}

	public void setValidationMessages(ValidationMessageItem[] validationMessages) {
		this.validationMessages = validationMessages;
	}
}
