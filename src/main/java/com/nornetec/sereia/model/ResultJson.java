/*
 * Builds and carries a benchmark result summary for JSON: an overall integer score, a list of
 * sub-scores, the test and preset it belongs to, a capped flag and an OS version string. The
 * static of factories read a BenchmarkRunState, choose sub-scores by test family, turn them into
 * SubScoreJson entries through SubScoreJson.listOf, and look up the overall score through TestDb.
 * The no-argument constructor and setters let Jackson fill an instance, and equals and hashCode
 * compare all five fields.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.AllResultTypes;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.ScoreUtility;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown properties in incoming JSON are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultJson {
	private int							overallScore;
	/**
	 * Starts as an empty mutable list, so instances made by the no-argument or four-argument
	 * constructor never hold a null sub-score list.
	 */
	private List<SubScoreJson>			subScores				= new ArrayList<SubScoreJson>();
	private TestAndPresetType			testAndPresetType;
	private boolean						capped;
	private String						osVersion;

	public ResultJson() {
	}

	public ResultJson(int overallScore, List<SubScoreJson> subScores, TestAndPresetType testAndPresetType,
			boolean isCapped, String osVersion) {
		this.overallScore = overallScore;
		this.subScores = subScores;
		this.testAndPresetType = testAndPresetType;
		this.capped = isCapped;
		this.osVersion = osVersion;
	}

	/**
	 * Leaves subScores at its empty initial list.
	 */
	public ResultJson(int overallScore, TestAndPresetType testAndPresetType, boolean isResultCapped, String osVersion) {
		this.overallScore = overallScore;
		this.testAndPresetType = testAndPresetType;
		this.capped = isResultCapped;
		this.osVersion = osVersion;
	}

	public int getOverallScore() {
		return overallScore;
	}

	public void setOverallScore(int overallScore) {
		this.overallScore = overallScore;
	}

	/**
	 * Lists set by the of factories are Guava ImmutableLists, so adding to the returned list then
	 * throws UnsupportedOperationException.
	 */
	public List<SubScoreJson> getSubScores() {
		return subScores;
	}

	public void setSubScores(List<SubScoreJson> subScores) {
		this.subScores = subScores;
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public boolean isCapped() {
		return capped;
	}

	public void setCapped(boolean capped) {
		this.capped = capped;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	@Override
	public String toString() {
		return "ResultJson{" +
				"overallScore=" + overallScore +
				", subScores=" + subScores +
				", testAndPresetType=" + testAndPresetType +
				", capped=" + capped +
				", osVersion='" + osVersion + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResultJson that = (ResultJson) o;

		if (overallScore != that.overallScore) return false;
		if (capped != that.capped) return false;
		if (subScores != null ? !subScores.equals(that.subScores) : that.subScores != null) return false;
		if (testAndPresetType != null ? !testAndPresetType.equals(that.testAndPresetType) : that.testAndPresetType != null)
			return false;
		return osVersion != null ? osVersion.equals(that.osVersion) : that.osVersion == null;

	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier fold over the same fields equals checks; for example, score 5
		// with every other field null or false gives 5, 155, 4805, 148955 and finally 4617605.
		int result = overallScore;
		result = 31 * result + (subScores != null ? subScores.hashCode() : 0);
		result = 31 * result + (testAndPresetType != null ? testAndPresetType.hashCode() : 0);
		result = 31 * result + (capped ? 1 : 0);
		result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
		return result;
	}

	/*
	 * Factory method
	 */
	public static ResultJson of(final TestAndPresetType test, BenchmarkRunState bmRunState, String osVersion) {
		int overallValue;
		Score testSingleOverallScore = null;
		ResultType singleOverallScoreResultType = null;
		ImmutableList<SubScoreJson> subScores;
		ImmutableMap<ResultType, Score> subScoreMap;
		// The sub-score map and the overall score below are both taken from this one score map.
		ImmutableMap<ResultType, Score> scores = bmRunState.getScoresForPassIndex(-1);

// select subscores by checking if it is work benchmark
		if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK ||
				test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK_BATTERY ||
				test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK_V2 ||
				test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK_V2_BATTERY) {
			// Work families use only the component-test-level scores as sub-scores.
			subScoreMap = ScoreUtility.filterByLevel(scores, ResultLevelType.COMPONENT_TEST);

			if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK_BATTERY ||
					test.getBenchmarkTestFamily() == BenchmarkTestFamily.PCMA_WORK_V2_BATTERY) {
				// Battery variants also add the PCMARK base-type score under PCMA_WORK_SCORE;
				// Guava's build throws IllegalArgumentException if that key is already in the
				// filtered map, and put throws NullPointerException on a null score.
				subScoreMap = ImmutableMap.<ResultType, Score>builder().putAll(subScoreMap).put(AllResultTypes.PCMA_WORK_SCORE,
						ScoreUtility.findSingleScoreByType(scores, ResultBaseType.PCMARK)).build();
			}
		} else {
/* builder collecting test part scores from the workload results */
			final ImmutableMap.Builder<ResultType, Score> testPartScoreBuilder = new ImmutableMap.Builder();
			/* add components and test parts */
			for (Workload workload : bmRunState.getAllWorkloads()) {
				for (WorkloadResult result : workload.getResults()) {
					/* add primary test parts/components */
					if (result.getPrimaryResultItem() != null) {
						// Each workload result adds its primary item; if the same result type is
						// added twice across workloads, the later build throws
						// IllegalArgumentException.
						testPartScoreBuilder.put(result.getPrimaryResultItem().getResultType(),
								result.getPrimaryResultItem().getAsScore());
					}
					/* add secondary items that are test parts or secondary test results */
					if (result.getSecondaryResultItems() != null) {
						for (WorkloadResultItem item : result.getSecondaryResultItems()) {
							// Secondary items at any other level are left out.
							if ((item.getResultType().getResultLevelType()) == ResultLevelType.TEST_PART ||
									item.getResultType().getResultLevelType() == ResultLevelType.TEST_SECONDARY) {
								testPartScoreBuilder.put(item.getResultType(), item.getAsScore());
							}
						}
					}
				}
			}

			final ImmutableMap<ResultType, Score> componentScoreMap = ScoreUtility.filterByLevel(scores,
					ResultLevelType.COMPONENT_TEST);
			final ImmutableMap<ResultType, Score> testPartScoreMap = testPartScoreBuilder.build();

			// Component scores go in first, then test parts; a result type present in both maps
			// makes build throw.
			subScoreMap = ImmutableMap.<ResultType, Score>builder().putAll(componentScoreMap).putAll(testPartScoreMap).build();
		}

/* Transform scores to subscores */
		subScores = SubScoreJson.listOf(subScoreMap);

/* select score for single score, try to query it from resulttypes database */
		try {
			// Any exception from the lookup is swallowed, leaving the score null so the overall
			// value falls back to 0.
			singleOverallScoreResultType = TestDb.getResultTypeByTestAndLevel(test, ResultLevelType.OVERALL);
			testSingleOverallScore =
					scores.get(singleOverallScoreResultType);
		} catch( Exception ignored) {
		}

/* If no overall score is found, set it to 0*/
		overallValue = testSingleOverallScore == null ? 0 : testSingleOverallScore.getIntValue();

		// Results built by this factory are never marked capped.
		return new ResultJson(overallValue, subScores, test,false, osVersion);
	}

	public static ResultJson of(BenchmarkRunState bmRunState) {
		// The test is taken from the run's first explicit benchmark test info item, and the OS
		// version is left empty.
		TestAndPresetType randomlyPickedTest = bmRunState.findFirstExplicitBenchmarkTestInfoitem()
				.getTestAndPresetType();
		return of(randomlyPickedTest, bmRunState, "");
	}


	/**
	 * Same as the one-argument form, but passes the given OS version through.
	 */
	public static ResultJson of(BenchmarkRunState bmRunState, String osVersion) {
		TestAndPresetType randomlyPickedTest = bmRunState.findFirstExplicitBenchmarkTestInfoitem()
				.getTestAndPresetType();
		return of(randomlyPickedTest, bmRunState, osVersion);
	}
}
