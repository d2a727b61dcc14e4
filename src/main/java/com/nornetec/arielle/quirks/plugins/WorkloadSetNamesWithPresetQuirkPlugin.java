/*
 * Repairs result documents in which a present workload set still carries the deprecated name of a
 * set that was selected. Selected and present set elements are fetched as maps keyed by
 * WorkloadSetType. For each selected type that has a deprecated counterpart in
 * DeprecatedWorkloadSetTypes, a present set of that deprecated type has its name element rewritten
 * to the selected type's name.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.PCMARK_8)
public class WorkloadSetNamesWithPresetQuirkPlugin extends AbstractQuirkPlugin {

    private static final Logger log = LoggerFactory.getLogger(WorkloadSetNamesWithPresetQuirkPlugin.class);

    @Override
    public void handleQuirk(Document xmldoc, Product product) {
        ImmutableMap<WorkloadSetType, Element> selectedWorkloadSetElementMap =
                ResultXmlDomUtil.getSelectedWorkloadSetElements(xmldoc);
        ImmutableMap<WorkloadSetType, Element> presentWorkloadSetElements =
                ResultXmlDomUtil.getPresentWorkloadSetElements(xmldoc);
        // Only the counts are compared, not the types. When they differ the document is left
        // unchanged and a warning is logged, with the present count first and the selected count
        // second to match the message text.
        if (selectedWorkloadSetElementMap.size() != presentWorkloadSetElements.size()) {
            log.warn("Cannot repair deprecated workload set names. Number of elements workloads in " +
                            "/benchmark/sets/set {} and /benchmark/test_info/workload_sets/workload_set {} differs.",
                    presentWorkloadSetElements.size(), selectedWorkloadSetElementMap.size());
            return;
        }
        // rename present sets that still carry the deprecated name of a selected set
        for (Map.Entry<WorkloadSetType, Element> e : selectedWorkloadSetElementMap.entrySet()) {
            WorkloadSetType selectedSetType = e.getKey();
            if (DeprecatedWorkloadSetTypes.GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES.containsKey(selectedSetType)) {
                WorkloadSetType possibleWrongPresent =
                        DeprecatedWorkloadSetTypes.GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES.get(selectedSetType);
                // If no present set has the deprecated type, nothing is renamed for this selected
                // type.
                if (presentWorkloadSetElements.containsKey(possibleWrongPresent)) {
                    Element setElementWithWrongName = presentWorkloadSetElements.get(possibleWrongPresent);
                    Element nameElem = XmlUtil.getSingleChildElement(setElementWithWrongName, "name");
                    nameElem.setTextContent(selectedSetType.getName());
                    log.debug("XML Quirk: <{}> - <{}>", selectedSetType.getName(), selectedSetType.getName());
                }
            }
        }
    }

}
