/*
 * Moves a legacy selected_workloads list out of application_info in a full benchmark document,
 * then uses it to patch the test info and the sets. The list is deserialized before its node is
 * removed. It is then checked for Intel XeSS feature test set types to decide whether duplicate
 * workloads are allowed. Three QuirksUtils helpers then run in a fixed order on the benchmark
 * node, and each reports through its boolean result whether it changed anything. A debug line is
 * logged when none of them did.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.serialization.xml.impl.ApplicationInfoDeserializer;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.DM, Product.DM_ANDROID, Product.VRMARK, Product.PCMARK_10, Product.SERVERMARK_VDI,
    Product.SERVERMARK_MT})
public class TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log =
      LoggerFactory.getLogger(TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {
    boolean didSomething = false;
    // Only a document whose root is benchmark is handled; any other root returns before the tree
    // is touched.
    if (!XmlUtil.isRootElement(doc, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required",
          "selected_workloads");
      return;
    }

    log.debug("XML Quirk: <{}>", "selected_workloads");
    Element benchmarkNode = XmlUtil.getRootElement(doc, "benchmark");
    // Starts empty so that, when there is no application_info or no selected_workloads child, the
    // helpers still get a non-null list and the XeSS check below yields false.
    ImmutableList<WorkloadSetType> selectedWorkloadsFromAppInfo = ImmutableList.of();

    // save away selectedWorkloadsFromAppInfo, remove from application_info
    Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (appInfoNode != null) {
      Element selectedWorkloadsNode =
          XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");
      if (selectedWorkloadsNode != null) {
        // Reads from the application_info node, so it must happen before the child is removed on
        // the next line.
        selectedWorkloadsFromAppInfo = ApplicationInfoDeserializer.deserializeSelectedWorkloadSets(appInfoNode);
        appInfoNode.removeChild(selectedWorkloadsNode);
        log.debug("XML Quirk: Legacy app info <{}> with {} removed", "selected_workloads", selectedWorkloadsFromAppInfo);
        didSomething = true;
      }
    }

    // duplicate workloads are allowed when any Intel XeSS feature test workload set is selected
    boolean allowDuplicateWorkloads = selectedWorkloadsFromAppInfo.stream().anyMatch((type) -> type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_INTERACTIVE
        || type == WorkloadSetTypeEnum.INTEL_XESS_FT_REFERENCE_INTERACTIVE
        || type == WorkloadSetTypeEnum.INTEL_XESS_FT_TAA_INTERACTIVE
        || type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_OFF_PERFORMANCE
        || type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_ON_PERFORMANCE);

    // Each helper call sits to the left of || so it always runs; written the other way round, an
    // earlier true would short-circuit and skip the patch.
    didSomething = QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode) || didSomething;
    didSomething =
        QuirksUtils.patchTestInfoSelectedWorkloads(log, benchmarkNode, selectedWorkloadsFromAppInfo, allowDuplicateWorkloads)
            || didSomething;
    didSomething = QuirksUtils.patchSetsWithWorkloads(log, benchmarkNode, selectedWorkloadsFromAppInfo, allowDuplicateWorkloads)
        || didSomething;

    if (!didSomething) {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }
  }
}
