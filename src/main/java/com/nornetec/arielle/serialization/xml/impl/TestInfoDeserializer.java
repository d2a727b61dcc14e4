/*
 * Reads the test_info section under the benchmark root element back into model objects: the
 * benchmark tests with their versions and run types, the installed workloads, and the workload
 * sets. Each public method walks from the document root on its own, so they can be called in any
 * order and none depends on another's output. Bad entries are handled differently per section: a
 * bad benchmark test throws SerializationException and ends the whole read, while bad installed
 * workloads and workload sets are dropped and the rest kept.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestInfoDeserializer {

  /** Deserialize list of test info items. */
  public static ImmutableList<BenchmarkTestInfoItem> deserializeBenchmarkTestInfo(Document document,
      Product product) {
    ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();

    Element benchmarkRootNode = XmlUtil.getRootElement(document, "benchmark");
    Element testInfoElement = XmlUtil.findSingleChildElement(benchmarkRootNode, "test_info");

    Element benchmarkTestInfoElement =
        XmlUtil.findSingleChildElement(testInfoElement, "benchmark_tests");
    // A missing benchmark_tests element gives an empty list, not an error.
    if (benchmarkTestInfoElement != null) {
      ImmutableList<Element> elementChildren =
          XmlUtil.getElementChildren(benchmarkTestInfoElement, "benchmark_test");

      for (Element testVersionElement : elementChildren) {
        BenchmarkTestInfoItem availableTest = new BenchmarkTestInfoItem();

        // Throws SerializationException for an unknown test name or a missing name or version
        // attribute, so one bad element stops the whole list.
        availableTest
            .setBenchmarkTestVersion(deserializeBenchmarkTestVersion(testVersionElement, product));

        // DOM getAttribute returns an empty string when the attribute is absent, so absent and
        // empty both leave the run type unset on the item.
        String testRunTypeAttrib = testVersionElement.getAttribute("test_run_type");
        if (StringUtils.isNotEmpty(testRunTypeAttrib)) {
          try {
            // valueOf needs the exact constant name, case included; any other text, for example a
            // lower-case spelling, falls into the catch and becomes UNKNOWN rather than failing.
            availableTest.setTestRunType(TestRunType.valueOf(testRunTypeAttrib));
          } catch (IllegalArgumentException e) {
            availableTest.setTestRunType(TestRunType.UNKNOWN);
          }
        }
        builder.add(availableTest);
      }
    }

    return builder.build();
  }

  public static ImmutableSet<InstalledWorkload> deserializeInstalledWorkloads(Document document) {
    // A set builder, so entries that are equal by equals are kept once.
    ImmutableSet.Builder<InstalledWorkload> builder = ImmutableSet.builder();

    Element benchmarkRootNode = XmlUtil.getRootElement(document, "benchmark");
    Element testInfoElement = XmlUtil.findSingleChildElement(benchmarkRootNode, "test_info");
    Element installedWorkloadsElement =
        XmlUtil.findSingleChildElement(testInfoElement, "installed_workloads");

    if (installedWorkloadsElement != null) {
      for (Element installedWorkloadElement : XmlUtil.getElementChildren(installedWorkloadsElement,
          "installed_workload")) {
        String installedWorkloadType = installedWorkloadElement.getAttribute("name");
        String installedWorkloadVersion = installedWorkloadElement.getAttribute("version");

        WorkloadType workloadType = WorkloadType.findByName(installedWorkloadType);

        // Unknown workloads and invalid versions are skipped
        if (workloadType == WorkloadType.UNKNOWN || !Version.isValid(installedWorkloadVersion)) {
          continue;
        }
        Version version = new Version(installedWorkloadVersion);
        builder.add(new InstalledWorkload(workloadType, version));
      }
    }

    return builder.build();
  }

  public static ImmutableSet<WorkloadSetType> deserializeWorkloadSetType(Document document) {
    ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();

    Element benchmarkRootNode = XmlUtil.getRootElement(document, "benchmark");
    Element testInfoElement = XmlUtil.findSingleChildElement(benchmarkRootNode, "test_info");
    Element workloadSetsElement =
        XmlUtil.findSingleChildElement(testInfoElement, "workload_sets");

    if (workloadSetsElement != null) {
      for (Element workloadSetElement : XmlUtil.getElementChildren(workloadSetsElement,
          "workload_set")) {

        String workloadSetName = workloadSetElement.getAttribute("name");

        WorkloadSetType type = null;
        // An empty name skips the lookup; a lookup that returns null is also dropped, so
        // unrecognised set names leave no trace in the result.
        if (StringUtils.isNotEmpty(workloadSetName)) {
          type = WorkloadSetTypeUtil.getByName(workloadSetName);
        }
        if (type != null) {
          builder.add(type);
        }
      }
    }

    return builder.build();
  }

  public static BenchmarkTestVersion deserializeBenchmarkTestVersion(Element testVersionNode,
      Product product) {

    // getAttributeNode returns null only when the attribute is absent, which is how a missing name
    // is told apart from an empty one; an empty name still goes through the lookup below.
    Attr nameAttr = testVersionNode.getAttributeNode("name");
    if (nameAttr != null) {
      String nameString = nameAttr.getValue();

      TestAndPresetType pair = TestDb.getTestByCamelCaseName(nameString);
      // Compared by identity against the shared UNKNOWN instance, so the lookup must return that
      // same object for unknown names for this check to fire.
      if (pair == UnknownTestAndPresetType.UNKNOWN) {
        throw new SerializationException(
            "XML deserialization failed. failed to recognize test type " + nameString);
      }
      BenchmarkTestVersion testVersion = new BenchmarkTestVersion(pair);

      // Checked only after the name, so an element missing both reports the missing name.
      Attr versionAttr = testVersionNode.getAttributeNode("version");
      if (versionAttr != null) {
        testVersion.setVersion(new Version(versionAttr.getValue()));
      } else {
        throw new SerializationException(
            "XML deserialization failed.: Version attribute missing on test_version element.");
      }
      return testVersion;
    } else {
      throw new SerializationException(
          "XML deserialization failed.Test name attribute missing on test_version");
    }
  }
}
