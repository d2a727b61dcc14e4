/*
 * Collects per-test validation results for one uploaded result and derives a run status for each
 * test from the local benchmark run. Results arrive either one at a time through addResult or are
 * built by checkBenchmarkRunStatus when none exist yet. checkBenchmarkRunStatus first maps failed
 * and cancelled workload results to tests, then sets a status on every stored result.
 * isValidationOk reads those statuses and messages, so it should run after the results are filled
 * in.
 */
package com.nornetec.choros.model.online.resultvalidation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.model.online.OnlineResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.proxycon.ValidationMessageItem;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultValidationResult {
	private final String resultUuid;
	private final String landingUrl;
	/**
	 * Stays null until addResult or checkBenchmarkRunStatus creates the list.
	 */
	private List<TestValidationResult> results;
	private ResultValidationResponse resultValidationResponse;
	private final OnlineResult onlineResult;

	public ResultValidationResult(OnlineResult onlineResult, String resultUuid, String landingUrl, ResultValidationResponse resultValidationResponse) {
		this.onlineResult = onlineResult;
		this.resultUuid = resultUuid;
		this.landingUrl = landingUrl;
		this.resultValidationResponse = resultValidationResponse;
	}

	@JsonIgnore
	public OnlineResult getOnlineResult() {
		return onlineResult;
	}

	@JsonIgnore
	public ResultValidationResponse getResultValidationResponse() {
		return resultValidationResponse;
	}

	@JsonIgnore
	public boolean isValidationOk() {
		// An empty list yields false; a null list throws, so results must be filled in first.
		boolean validationOk = false;

		if(getResults().size() > 0) {
			validationOk = true;
			for(TestValidationResult testValidationResult : getResults()) {
				// getValidationMessages also counts an online ERROR message, so an online error
				// fails validation even when the status is OK.
				if(testValidationResult.getBenchmarkRunStatus() != BenchmarkRunStatus.OK || testValidationResult.getValidationMessages().length > 0) {
					validationOk = false;
				}
			}
		}

		return validationOk;
	}

	public void setResultValidationResponse(ResultValidationResponse resultValidationResponse) {
		this.resultValidationResponse = resultValidationResponse;
	}

	public void addResult(TestValidationResult testValidationResult) {
		if(results == null) {
			results = new ArrayList<TestValidationResult>();
		}

		results.add(testValidationResult);
	}

	public List<TestValidationResult> getResults() {
		return results;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getResultUuid() {
		return resultUuid;
	}

	/**
	 * Marks each test result as ERROR, CANCELLED, FEATURE_TEST, CUSTOM or OK, using the workloads
	 * in the run state. If the server supplied no results, it first creates one result per
	 * selected test. defaultOnlineStatus falls back to OK when null.
	 */
	public void checkBenchmarkRunStatus(BenchmarkRunState benchmarkRunState, OnlineStatusType defaultOnlineStatus) {
		String warning = null;
		String detailedError = null;
		Map<TestAndPresetType, WorkloadResult> errorResults = new HashMap<TestAndPresetType, WorkloadResult>();
		Map<TestAndPresetType, WorkloadResult> cancelResults = new HashMap<TestAndPresetType, WorkloadResult>();
		for (Workload workload : benchmarkRunState.getAllWorkloads()) {
			for (WorkloadResult result : workload.getResults()) {
				TestAndPresetType tpt = null;

				// OK results are skipped. Cancelled results may be matched through the primary
				// item or the first secondary item that maps to a test, while other statuses use
				// only the primary item.
				switch (result.getStatus()) {
					case OK:
						break;
					case CANCEL:
						if (result.getPrimaryResultItem() != null) {
							tpt = getTestAndPresetTypeByResultType(result.getPrimaryResultItem().getResultType());
						} else if (result.getSecondaryResultItems() != null) {
							for (WorkloadResultItem secondaryResultItem : result.getSecondaryResultItems()) {
								tpt = getTestAndPresetTypeByResultType(secondaryResultItem.getResultType());
								if (tpt != null) {
									break;
								}
							}
						}
						// When no result type maps to a test, the cancellation is charged to the
						// storage test's DEFAULT preset, or else to CPU_PROFILE's PERFORMANCE
						// preset. If neither family is in the run, the result is dropped.
						if (tpt == null) {
							if (benchmarkRunState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.DM_STORAGE_TEST)) {
								tpt = TestDb.findTest(BenchmarkTestFamily.DM_STORAGE_TEST, Preset.DEFAULT);
							} else if (benchmarkRunState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.CPU_PROFILE)) {
								tpt = TestDb.findTest(BenchmarkTestFamily.CPU_PROFILE, Preset.PERFORMANCE);
							}
						}
						if (tpt != null) {
							// A later result for the same test replaces the earlier one in the
							// map.
							cancelResults.put(tpt, result);
						}
						break;
					default:
						if (result.getPrimaryResultItem() != null) {
							tpt = getTestAndPresetTypeByResultType(result.getPrimaryResultItem().getResultType());
						}
						if (tpt == null) {
							if (benchmarkRunState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.DM_STORAGE_TEST)) {
								tpt = TestDb.findTest(BenchmarkTestFamily.DM_STORAGE_TEST, Preset.DEFAULT);
							} else if (benchmarkRunState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.CPU_PROFILE)) {
								tpt = TestDb.findTest(BenchmarkTestFamily.CPU_PROFILE, Preset.PERFORMANCE);
							}
						}
						if (tpt != null) {
							errorResults.put(tpt, result);
						}

						// Only for this product is the error text kept, and the last failing
						// result's message wins.
						if (ApplicationData.getProduct() == Product.VRMARK) {
							detailedError = result.getErrorMessage();
						}
						break;
				}

				// The last non-empty warning seen across all workloads is the one kept; the
				// warning message must not be null.
				if (!result.getWarningMessage().isEmpty()) {
					warning = result.getWarningMessage();
				}
			}
		}

		// Results are synthesized only when none were added, so server-supplied results are never
		// replaced.
		if (results == null || results.size() == 0) {
			results = new ArrayList<TestValidationResult>();

			for(TestAndPresetType tpt : benchmarkRunState.getSelectedTestAndPresetTypes()) {
				TestValidationResult testValidationResult = null;

				// A detailed error takes precedence over a warning, and the chosen text becomes
				// the single message of every synthesized result.
				if(detailedError != null) {
					final ValidationMessageItem messageItem = new ValidationMessageItem(
							false,
							detailedError,
							Locale.ENGLISH,
							detailedError);
					testValidationResult = new TestValidationResult(new ValidationMessageItem[] { messageItem });
				} else if(warning != null) {
					final ValidationMessageItem messageItem = new ValidationMessageItem(
							false,
							warning,
							Locale.ENGLISH,
							warning);
					testValidationResult = new TestValidationResult(new ValidationMessageItem[] { messageItem });
				} else {
					testValidationResult = new TestValidationResult(null);
				}

				if (defaultOnlineStatus != null) {
					testValidationResult.setOnlineResult(new OnlineResult(defaultOnlineStatus, ""));
				} else {
					testValidationResult.setOnlineResult(new OnlineResult(OnlineStatusType.OK, ""));
				}

				testValidationResult.setTest(tpt);
				results.add(testValidationResult);
			}
		}

		// The checks run in priority order: a test in both errorResults and cancelResults becomes
		// ERROR, and a cancelled custom test becomes CANCELLED, not CUSTOM.
		for(TestValidationResult testValidationResult : results) {
			TestAndPresetType tpt = testValidationResult.getTest();

			if(errorResults.containsKey(tpt)) {
				testValidationResult.setBenchmarkRunStatus(BenchmarkRunStatus.ERROR);
			} else if(cancelResults.containsKey(tpt)) {
				testValidationResult.setBenchmarkRunStatus(BenchmarkRunStatus.CANCELLED);
			} else if(BenchmarkTestFamily.FEATURE_TESTS.contains(tpt.getBenchmarkTestFamily())) {
				testValidationResult.setBenchmarkRunStatus(BenchmarkRunStatus.FEATURE_TEST);
			} else if(tpt.isCustom()) {
				testValidationResult.setBenchmarkRunStatus(BenchmarkRunStatus.CUSTOM);
			} else {
				testValidationResult.setBenchmarkRunStatus(BenchmarkRunStatus.OK);
			}
		}
	}

	/**
	 * Returns the first test registered for the result type, or null when the lookup throws, which
	 * includes an empty collection failing at get(0).
	 */
	private TestAndPresetType getTestAndPresetTypeByResultType(ResultType resultType) {
		TestAndPresetType tpt = null;

		try {
			ImmutableCollection<TestAndPresetType> tpts = TestDb.getTestsByResultType(resultType);
			tpt = tpts.asList().get(0);
		} catch(Exception e) {
			// no known test for this result type
		}

		return tpt;
	}
}
