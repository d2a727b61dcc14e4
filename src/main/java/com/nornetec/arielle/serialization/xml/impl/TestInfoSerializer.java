/*
 * Builds the XML elements for test info that TestInfoDeserializer reads back: the benchmark_tests
 * list, the workload_sets list and the installed_workloads list. Each method creates its element
 * with the given Document and returns it unattached, so the caller must append it under test_info
 * for the deserializer to find it. A null or empty input collection still yields the empty
 * container element.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestInfoSerializer {

  /**
   * Writes full version strings; use the three-argument form to truncate.
   */
  public static Element serializeBenchmarkTestInfoItems(Document document,
      List<BenchmarkTestInfoItem> benchmarkTestInfoItems) {
    return serializeBenchmarkTestInfoItems(document, benchmarkTestInfoItems, false);
  }

  public static Element serializeBenchmarkTestInfoItems(Document document,
      List<BenchmarkTestInfoItem> benchmarkTestInfoItems, boolean truncateVersionToMajorMinor) {
    Element benchmarkTestsElement = document.createElement("benchmark_tests");

    if (benchmarkTestInfoItems != null && !benchmarkTestInfoItems.isEmpty()) {
      for (BenchmarkTestInfoItem availableTest : benchmarkTestInfoItems) {
        BenchmarkTestVersion bmTestVersion = availableTest.getBenchmarkTestVersion();
        // Items without a test version are skipped entirely, including their run type.
        if (bmTestVersion != null) {
          Element testElement = serializeBenchmarkTestVersion(document, bmTestVersion,
              truncateVersionToMajorMinor);
          benchmarkTestsElement.appendChild(testElement);

          TestRunType testRunType = availableTest.getTestRunType();
          if (testRunType != null) {
            // The deserializer reads this back with TestRunType.valueOf, so this text must match
            // the constant's name for the run type to survive a round trip; otherwise it returns
            // as UNKNOWN.
            testElement.setAttribute("test_run_type", testRunType.toString());
          }
        }
      }
    }
    return benchmarkTestsElement;
  }

  public static Element serializeWorkloadSetTypes(Document document,
      Collection<WorkloadSetType> workloadSetTypes) {

    Element workloadSetsElement = document.createElement("workload_sets");

    if (workloadSetTypes != null && !workloadSetTypes.isEmpty()) {
      for (WorkloadSetType workloadSetType : workloadSetTypes) {
        Element workloadSetElement = document.createElement("workload_set");
        // Read back through WorkloadSetTypeUtil.getByName; a name that lookup does not recognise
        // is dropped on reading.
        workloadSetElement.setAttribute("name", workloadSetType.getName());
        workloadSetsElement.appendChild(workloadSetElement);
      }
    }

    return workloadSetsElement;
  }


  private static Element serializeBenchmarkTestVersion(Document document,
      BenchmarkTestVersion bmTestVersion, boolean truncateVersionToMajorMinor) {
    Element testVersionNode = document.createElement("benchmark_test");

    Attr nameAttribute = XmlUtil.newAttribute(document, "name",
        bmTestVersion.getTestAndPresetType().getCamelCaseName());
    testVersionNode.setAttributeNode(nameAttribute);

    Version testVersion = bmTestVersion.getVersion();
    // With the flag set, the version is written through getVersionString(2) instead of toString;
    // the deserializer parses whichever form is written with new Version.
    String versionStr = truncateVersionToMajorMinor
        ? testVersion.getVersionString(2)
        : testVersion.toString();

    Attr versionAttribute = XmlUtil.newAttribute(document, "version",
        versionStr);
    testVersionNode.setAttributeNode(versionAttribute);

    testVersionNode.setTextContent("");

    return testVersionNode;
  }

  public static Node serializeInstalledWorkloads(Document document,
      ImmutableSet<InstalledWorkload> installedWorkloads) {
    Element installedWorkloadsElement = document.createElement("installed_workloads");

    if (installedWorkloads != null && !installedWorkloads.isEmpty()) {
      for (InstalledWorkload installedWorkload : installedWorkloads) {
        Element installedWorkloadElement = document.createElement("installed_workload");
        // On reading, the name goes through WorkloadType.findByName and the version through
        // Version.isValid; an entry failing either is silently skipped, so both strings must be
        // forms those accept.
        installedWorkloadElement.setAttribute("name", installedWorkload.getWorkloadType().getName());
        installedWorkloadElement
            .setAttribute("version", installedWorkload.getVersion().getVersionString());

        installedWorkloadsElement.appendChild(installedWorkloadElement);
      }
    }
    return installedWorkloadsElement;
  }
}
