/*
 * Fixes deprecated workload names inside sets by picking a replacement whose preset matches the
 * preset of the set that encloses the workload. Each workload element is looked up by type through
 * ResultXmlDomUtil. The set name is read two levels up and resolved with WorkloadSetTypeUtil. The
 * first matching option's name is written into the workload's name child.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.DeprecatedWorkloadTypes;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Quirk: some workloads have deprecated names.<br>
 * The enclosing set's name gives the preset, so the non-deprecated workload type with that preset is used.
 */
@QuirkConfig({Product.PCMARK_8})
public class WorkloadNamesWithPresetQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(WorkloadNamesWithPresetQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {
    // A multimap, so several workload elements of the same type are each visited through
    // entries().
    ImmutableMultimap<WorkloadType, Element> workloadElements = ResultXmlDomUtil.getPresentWorkloadElements(doc);

    for (Map.Entry<WorkloadType, Element> e : workloadElements.entries()) {
      WorkloadType presentWorkloadType = e.getKey();
      if (DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.containsKey(presentWorkloadType)) {
        Element workloadElementWithWrongName = e.getValue();
        ImmutableCollection<WorkloadType> options =
            DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.get(presentWorkloadType);
        boolean replacementFound = false;
        // ../../name climbs from the workload to its workloads list and then to the set, whose
        // name child holds the set name.
        String enclosingWorkloadSetName = XmlUtil.findSingleElementXpath(workloadElementWithWrongName, "../../name")
            .getTextContent();
        WorkloadSetType enclosingWorkloadSetType = WorkloadSetTypeUtil.getByName(enclosingWorkloadSetName);
        // Options are tried in the multimap's order, and the loop stops at the first one whose
        // preset equals the set's preset.
        for (WorkloadType possibleReplacement: options) {
          boolean hasCorrectNamePresetPair =
              possibleReplacement.getPreset() == enclosingWorkloadSetType.getPreset();
          if (hasCorrectNamePresetPair) {
            Element nameElem = XmlUtil.getSingleChildElement(workloadElementWithWrongName, "name");
            nameElem.setTextContent(possibleReplacement.getName());
            log.debug("XML Quirk: <{}> - <{}>", presentWorkloadType.getName(),
                possibleReplacement.getName());
            replacementFound = true;
            break;
          }
        }
        // With no preset match the name is left deprecated, and only a warning records the set and
        // the alternatives.
        if(!replacementFound) {
          log.warn("Cannot repair deprecated workload name." +
              " No replacement workload set type for " + presentWorkloadType +
              " with preset " + enclosingWorkloadSetType.getPreset() + " in set " + enclosingWorkloadSetName +
              ". Considered alternatives: " + options);
        }
      }
    }
  }
}
