/*
 * Builds or completes the benchmark/test_info section of a DM_11 document from the workload set
 * names under /benchmark/sets. It first makes sure test_info, benchmark_tests and workload_sets
 * exist. For each set name it resolves a WorkloadSetType, finds or creates a workload_set element
 * carrying that type's name, and records the DM11 test for the preset of the WorkloadType with the
 * same name. Each distinct test then gets a benchmark_test element with its name, test_run_type
 * EXPLICIT and version 1.0.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.DM_11)
public class Dm11TestInfoQuirksPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(Dm11TestInfoQuirksPlugin.class);

  private static final String workloadSetNamesXpath = "/benchmark/sets/set/name";

  @Override
  public void handleQuirk(final Document sourceDocument, final Product product) {
    final Element benchmarkNode = XmlUtil.getRootElement(sourceDocument, "benchmark");
    Element testInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "test_info");
    Element benchmarkTests =
        testInfoNode == null ? null : XmlUtil.findSingleChildElement(testInfoNode, "benchmark_tests");
    Element workloadSets =
        testInfoNode == null ? null : XmlUtil.findSingleChildElement(testInfoNode, "workload_sets");

    // if no existing test info, create one
    if (testInfoNode == null) {
      testInfoNode = sourceDocument.createElement("test_info");
      benchmarkNode.appendChild(testInfoNode);
    }

    // if no benchmark tests exist, create one
    if (benchmarkTests == null) {
      benchmarkTests = sourceDocument.createElement("benchmark_tests");
      testInfoNode.appendChild(benchmarkTests);
    }

    // if no workload sets, create one
    if (workloadSets == null) {
      workloadSets = sourceDocument.createElement("workload_sets");
      testInfoNode.appendChild(workloadSets);
    }

    // Both loops below append into workloadSets and benchmarkTests, so those containers have to
    // exist by this point.
    final ImmutableList.Builder<WorkloadSetType> workloadSetTypesBuilder = ImmutableList.builder();
    final List<Element> workloadSetNames =
        XmlUtil.findElementsXpath(sourceDocument, workloadSetNamesXpath);
    // A set is used so that two set names resolving to the same test produce a single
    // benchmark_test; the Guava builder keeps insertion order.
    final ImmutableSet.Builder<TestAndPresetType> tests = ImmutableSet.builder();
    for (final Element setName : workloadSetNames) {
      final WorkloadSetType type = WorkloadSetTypeUtil.findByName(setName.getTextContent());
      workloadSetTypesBuilder.add(type);
      // The XPath is relative to workloadSets, so an existing entry with the same name attribute
      // is reused rather than duplicated.
      Element workloadSet = XmlUtil.findSingleOrNoElementXpath(workloadSets,
          String.format("workload_set[@name=\"%s\"]", type.getName()));
      if (workloadSet == null) {
        workloadSet = sourceDocument.createElement("workload_set");
        workloadSets.appendChild(workloadSet);
      }
      // should always be set
      workloadSet.setAttribute("name", type.getName());
      tests.add(TestDb.findTest(BenchmarkTestFamily.DM11_TEST,
          WorkloadType.findByName(type.getName()).getPreset()));
    }

    for (final TestAndPresetType test : tests.build()) {
      Element benchmarkTest = XmlUtil.findSingleOrNoElementXpath(benchmarkTests,
          String.format("benchmark_test[@name=\"%s\"]", test.getCamelCaseName()));
      if (benchmarkTest == null) {
        benchmarkTest = sourceDocument.createElement("benchmark_test");
        benchmarkTests.appendChild(benchmarkTest);
      }
      // Attributes are written on found and newly created elements alike, overwriting any existing
      // test_run_type or version.
      benchmarkTest.setAttribute("name", test.getCamelCaseName());
      benchmarkTest.setAttribute("test_run_type", "EXPLICIT");
      benchmarkTest.setAttribute("version", "1.0");
    }

    // The collected workload set types are only used for this log line.
    log.debug("XML Quirk: @{} found workload sets {}", workloadSetNamesXpath,
        workloadSetTypesBuilder.build());
  }
}
