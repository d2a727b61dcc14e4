/*
 * Rebuilds the selected workload sets in test info from the set names under sets, for a full
 * benchmark document only. The set types are resolved with a compute mode preset read from the
 * benchmark node. They are checked for Intel XeSS feature test types to decide whether duplicate
 * workloads are allowed, and then passed to the test info patch helper.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.Pcm8QuirksUtil;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.PCMARK_8, Product.DM_ANDROID})
public class TestInfoWorkloadSetsFromSetNamesQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log =
      LoggerFactory.getLogger(TestInfoWorkloadSetsFromSetNamesQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {
    boolean didSomething = false;
    log.debug("XML Quirk: <{}>", "workload_sets");
    if (!XmlUtil.isRootElement(doc, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required",
          "workload_sets");
      return;
    }

    Element benchmarkNode = XmlUtil.getRootElement(doc, "benchmark");

    Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
    // Runs whether or not sets exists, so an empty test info is ensured even when there is nothing
    // to patch it with.
    didSomething = QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode) || didSomething;

    // add missing workload set from <sets>
    if (setsNode != null) {
      // The preset read from the benchmark node is passed along with the sets to the lookup that
      // turns set names into workload set types.
      String pcm8ComputeModePreset = Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
      ImmutableSet<WorkloadSetType> workloadSetTypes =
          QuirksUtils.getWorkloadSetTypesFromSets(setsNode, pcm8ComputeModePreset);

      // duplicate workloads are allowed when any Intel XeSS feature test workload set is present
      boolean allowDuplicateWorkloads = workloadSetTypes.stream().anyMatch((type) -> type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_INTERACTIVE
          || type == WorkloadSetTypeEnum.INTEL_XESS_FT_REFERENCE_INTERACTIVE
          || type == WorkloadSetTypeEnum.INTEL_XESS_FT_TAA_INTERACTIVE
          || type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_OFF_PERFORMANCE
          || type == WorkloadSetTypeEnum.INTEL_XESS_FT_XESS_ON_PERFORMANCE);

      // The helper sits to the left of || so it still runs when didSomething is already true.
      didSomething =
          QuirksUtils.patchTestInfoSelectedWorkloads(log, benchmarkNode, workloadSetTypes, allowDuplicateWorkloads)
              || didSomething;
    }

    if (!didSomething) {
      log.debug("XML Quirk: <{}> - Did nothing", "workload_sets");
    }
  }

}
