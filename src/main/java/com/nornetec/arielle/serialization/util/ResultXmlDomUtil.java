/*
 * Reads a benchmark result XML Document with fixed XPath queries and indexes the matched elements
 * by a typed key. It covers workloads, the workload sets present under /benchmark/sets, the sets
 * selected in test_info, and the overall results. Another helper collects the tests whose run type
 * marks them selected, and isSelectedToRun asks ScoreUtility whether a result type falls within
 * them. Every map is a new immutable Guava collection built on each call, so each call reruns the
 * XPath search.
 */
package com.nornetec.arielle.serialization.util;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.ScoreUtility;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ResultXmlDomUtil {
	/**
	 * Rebuilds the selected-test set from the document on every call, then passes it with the
	 * result type to ScoreUtility for the decision.
	 */
	public static boolean isSelectedToRun(Document result,
			ResultType presentResultType) {
		ImmutableSet<TestAndPresetType> selectedToRun = getSelectedToRunTests(result);
		return ScoreUtility.isScoreIsSelectedToBeRun(presentResultType,
				selectedToRun);
	}

	public static ImmutableSet<TestAndPresetType> getSelectedToRunTests(
			Document result) {
		ImmutableList<Element> testElements = XmlUtil.findElementsXpath(result,
				"/benchmark/test_info/benchmark_tests/benchmark_test");

		ImmutableSet.Builder<TestAndPresetType> selectedToRunBuilder = new ImmutableSet.Builder<TestAndPresetType>();
		
		for (Element bmTestElement : testElements) {
			// When test_run_type is absent, DOM returns an empty string and UNKNOWN stays. Any
			// other value must match a TestRunType constant exactly, or valueOf throws
			// IllegalArgumentException.
			TestRunType testRunType = TestRunType.UNKNOWN;
			String testRunTypeName = bmTestElement.getAttribute("test_run_type");
			if (testRunTypeName != null && !testRunTypeName.isEmpty()) {
				testRunType = TestRunType.valueOf(testRunTypeName);
			}
			
			if (testRunType.isSelectedToRun()) {
				// Only tests whose run type reports selected are looked up by their camel-case
				// name attribute. The set drops repeats, and the Guava builder rejects a null
				// lookup result.
				String testAndPresetName = bmTestElement.getAttribute("name");
				TestAndPresetType testAndPresetType = TestDb.getTestByCamelCaseName(testAndPresetName);
				selectedToRunBuilder.add(testAndPresetType);
			}
		}
		
		return selectedToRunBuilder.build();
	}

	/**
	 * A multimap lets several workload elements resolve to one WorkloadType, each kept in document
	 * order under that key.
	 */
	public static ImmutableMultimap<WorkloadType, Element> getPresentWorkloadElements(
			Document result) {

		ImmutableList<Element> presentWorkloadElements = XmlUtil.findElementsXpath(
				result, "/benchmark/sets/set/workloads/workload");

		ImmutableMultimap.Builder<WorkloadType, Element> presentWorkloadElementMapBuilder =  ImmutableMultimap.builder();

		for (Element e : presentWorkloadElements) {
			String name = XmlUtil.getSingleChildElement(e, "name").getTextContent();
			WorkloadType type = WorkloadType.get(name);
			presentWorkloadElementMapBuilder.put(type, e);
		}
		
		ImmutableMultimap<WorkloadType, Element> presentWorkloadElementMap = presentWorkloadElementMapBuilder.build();
		
		return presentWorkloadElementMap;
	}

	/**
	 * Keyed by each set's name child text. build throws IllegalArgumentException if two sets
	 * resolve to the same WorkloadSetType.
	 */
	public static ImmutableMap<WorkloadSetType, Element> getPresentWorkloadSetElements(
			Document result) {

		ImmutableList<Element> presentWorkloadSetElements = XmlUtil.findElementsXpath(
				result, "/benchmark/sets/set");

		ImmutableMap.Builder<WorkloadSetType, Element> presentWorkloadSetElementMapBuilder = ImmutableMap.builder();

		for (Element e : presentWorkloadSetElements) {
			String name = XmlUtil.getSingleChildElement(e, "name").getTextContent();
			WorkloadSetType type = WorkloadSetTypeUtil.getByName(name);
			presentWorkloadSetElementMapBuilder.put(type, e);
		}

		ImmutableMap<WorkloadSetType, Element> presentWorkloadSetElementMap = presentWorkloadSetElementMapBuilder.build();

		return presentWorkloadSetElementMap;
	}

	public static ImmutableMap<WorkloadSetType, Element> getSelectedWorkloadSetElements(
			Document result) {
	
		// Here the set name is an attribute, not a child element as under /benchmark/sets.
		// Repeated types again make build throw.
		ImmutableList<Element> selectedWorkloadSetElements = XmlUtil.findElementsXpath(
				result, "/benchmark/test_info/workload_sets/workload_set");
	
		ImmutableMap.Builder<WorkloadSetType, Element> selectedWorkloadSetElementMapBuilder = ImmutableMap.builder();
	
		for (Element e : selectedWorkloadSetElements) {
			String name = e.getAttribute("name");
			WorkloadSetType type = WorkloadSetTypeUtil.getByName(name);
			selectedWorkloadSetElementMapBuilder.put(type, e);
		}
	
		ImmutableMap<WorkloadSetType, Element> selectedWorkloadSetElementMap = selectedWorkloadSetElementMapBuilder.build();
	
		return selectedWorkloadSetElementMap;
	}

	
	/**
	 * Each result's name child text is resolved to a ResultType through TestDb. Two results
	 * resolving to one type make build throw.
	 */
	public static ImmutableMap<ResultType, Element> getOverallResultElements(
			Document result) {

		ImmutableList<Element> resultElements = XmlUtil.findElementsXpath(
				result, "/benchmark/results/result");

		ImmutableMap.Builder<ResultType, Element> resultElementMapBuilder = ImmutableMap.builder();

		for (Element e : resultElements) {
			String name = XmlUtil.getSingleChildElement(e, "name").getTextContent();
			ResultType resultType = TestDb.getResultTypeByCamelCaseName(name);
			resultElementMapBuilder.put(resultType, e);
		}
		
		return resultElementMapBuilder.build();
	}

	/**
	 * Same query as getOverallResultElements, but keyed by the raw name text with no TestDb
	 * lookup. Repeated names still make build throw.
	 */
	public static ImmutableMap<String, Element> getOverallResultElementsByName(
			Document result) {

		ImmutableList<Element> resultElements = XmlUtil.findElementsXpath(result, "/benchmark/results/result");

		ImmutableMap.Builder<String, Element> resultElementMapBuilder = ImmutableMap.builder();

		for (Element e : resultElements) {
			String name = XmlUtil.getSingleChildElement(e, "name").getTextContent();
			resultElementMapBuilder.put(name, e);
		}
		
		return resultElementMapBuilder.build();
	}

}
