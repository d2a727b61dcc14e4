/*
 * Server response built by Jackson, holding a landing URI and per-test validation results keyed by
 * string. Unknown JSON fields are ignored.
 */
package com.nornetec.choros.model.online.resultvalidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultValidationResponse {
	private final String landingUri;
	private final Map<String, TestValidationResult> results;
	
	@JsonCreator
	public ResultValidationResponse(@JsonProperty("landingUri") String landingUri, 
			@JsonProperty("results") Map<String, TestValidationResult> results) {
		this.landingUri = landingUri;
		// The map is stored as given, so an absent "results" field leaves it null.
		this.results = results;
	}

	public String getLandingUri() {
		return landingUri;
	}

	public Map<String, TestValidationResult> getResults() {
		return results;
	}
}
