/*
 * Removes from a full `benchmark` document every `sets/set` whose `name` text matches none of the
 * workload sets read from `application_info` (via `selected_workloads`), leaving the selected sets
 * in place. It runs only when the root is `benchmark` and both `application_info` and its
 * `selected_workloads` child exist. Otherwise it logs and returns without touching the document.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.xml.impl.ApplicationInfoDeserializer;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.DM_ANDROID)
public class RemoveNotSelectedWorkloadSetsIosQuirkPlugin extends AbstractQuirkPlugin {

    private final static Logger log = LoggerFactory.getLogger(TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin.class);

    @Override
    public void handleQuirk(Document document, Product product) {
        // Documents whose root is not `benchmark` are fragments and are returned unchanged.
        if (!XmlUtil.isRootElement(document, "benchmark")) {
            log.debug("XML Quirk: <{}>, not full xml, test info node not required", "selected_workloads");
            return;
        }
        log.debug("XML Quirk: <{}>", "sets");

        Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");

        Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
        if(appInfoNode != null) {
            Element selectedWorkloadsNode = XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");
            if (selectedWorkloadsNode != null) {

                int removedSetsCount = 0;

                // The selected set types are built from the whole `application_info` element,
                // following the deserializer's own rules, and only their names are used below.
                ImmutableList<WorkloadSetType> selectedWorkloads = ApplicationInfoDeserializer.deserializeSelectedWorkloadSets(appInfoNode);

                Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
                if(setsNode != null) {
                    // Unselected sets are gathered first and detached in a second pass, so the
                    // `sets` element is not changed while its children are still being walked.
                    List<Element> notSelectedSets = new ArrayList<>();
                    List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");
                    for(Element setNode : setNodes) {
                        Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
                        // Each `set` is expected to carry a `name` child; its text is compared
                        // case-sensitively with String.equals against every selected set name.
                        String name = nameNode.getTextContent();
                        boolean setSelected = false;
                        for (WorkloadSetType setType : selectedWorkloads) {
                            if (setType.getName().equals(name)) {
                                setSelected = true;
                            }
                        }
                        // For example, with selected names {A, B} and sets A, C, only C is
                        // collected, so one set is removed and the count logged is 1.
                        if (!setSelected) {
                            notSelectedSets.add(setNode);
                        }
                    }
                    for(Element set : notSelectedSets) {
                        setsNode.removeChild(set);
                        removedSetsCount++;
                    }
                }

                // The count stays 0 when `sets` is missing or every set is selected, yet this
                // branch still returns before the "did nothing" message.
                log.debug("XML Quirk: <{}> removed <{}> sets", "sets", removedSetsCount);
                return;
            }
        }
        log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }
}
