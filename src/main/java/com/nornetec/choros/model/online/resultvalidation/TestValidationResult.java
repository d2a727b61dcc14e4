/*
 * Holds the validation outcome for one test: server messages set at construction, plus the test,
 * online result and run status set later through setters. getValidationStatus and
 * getValidationMessages both read onlineResult, so setOnlineResult must be called before either.
 * An online ERROR status overrides the severity and adds one extra message.
 */
package com.nornetec.choros.model.online.resultvalidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.model.online.OnlineResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.proxycon.ValidationMessageItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestValidationResult {
	private TestAndPresetType test;
	private OnlineResult onlineResult;
	private BenchmarkRunStatus benchmarkRunStatus;
	/**
	 * May be null when the JSON has no messages; both readers treat null as zero messages.
	 */
	private final ValidationMessageItem[] validationMessages;

	/**
	 * Read-only message paired with the severity derived for it.
	 */
	static class ValidationMessage {
		private final ValidationStatus status;
		private final String message;

		public ValidationMessage(ValidationStatus status, String message) {
			this.status = status;
			this.message = message;
		}

		public ValidationStatus getLevel() {
			return status;
		}

		public String getMessage() {
			return message;
		}
	}

	@JsonCreator
	public TestValidationResult(@JsonProperty("validationMessages") ValidationMessageItem[] validationMessages) {
		this.validationMessages = validationMessages;
	}

	public void setTest(TestAndPresetType test) {
		this.test = test;
	}

	public void setOnlineResult(OnlineResult onlineResult) {
		this.onlineResult = onlineResult;
	}

	public void setBenchmarkRunStatus(BenchmarkRunStatus benchmarkRunStatus) {
		this.benchmarkRunStatus = benchmarkRunStatus;
	}

	@JsonIgnore
	public OnlineResult getOnlineResult() {
		return onlineResult;
	}

	public BenchmarkRunStatus getBenchmarkRunStatus() {
		return benchmarkRunStatus;
	}

	/**
	 * Takes the highest severity by ordinal, so messages marked warning and not warning together
	 * give INVALID; an online error returns ERROR without looking at messages.
	 */
	public ValidationStatus getValidationStatus() {
		ValidationStatus validationStatus = ValidationStatus.VALID;

		if(onlineResult.getStatus() == OnlineStatusType.ERROR) {
			validationStatus = ValidationStatus.ERROR;
		} else if(validationMessages != null) {
			for (ValidationMessageItem messageItem : validationMessages) {
				final ValidationStatus itemStatus = this.getItemStatus(messageItem);
				if (itemStatus.ordinal() > validationStatus.ordinal()) {
					validationStatus = itemStatus;
				}
			}
		}

		return validationStatus;
	}

	public String getTestName() {
		return test.getJavaConstantName();
	}

	@JsonIgnore
	public TestAndPresetType getTest() {
		return this.test;
	}

	/**
	 * The array has one slot per server message, plus one more when the online status is ERROR;
	 * for example, two items and an online error give three entries, the error last.
	 */
	public ValidationMessage[] getValidationMessages() {
		int messageCount = validationMessages == null ? 0 : validationMessages.length;
		if(onlineResult.getStatus() == OnlineStatusType.ERROR) {
			messageCount++;
		}

		int i = 0;
		ValidationMessage[] messages = new ValidationMessage[messageCount];
		if(validationMessages != null) {
			for(ValidationMessageItem messageItem : validationMessages) {
				messages[i++] = new ValidationMessage(this.getItemStatus(messageItem), messageItem.getLocalizedMessage());
			}
		}

		if(onlineResult.getStatus() == OnlineStatusType.ERROR) {
			messages[i] =  new ValidationMessage(ValidationStatus.ERROR, onlineResult.getMessage());
		}

		return messages;
	}

	private ValidationStatus getItemStatus(ValidationMessageItem item) {
		// Items flagged as warnings map to WARNING and every other item maps to INVALID.
		return item.isWarning() ?  ValidationStatus.WARNING : ValidationStatus.INVALID;
	}
}
