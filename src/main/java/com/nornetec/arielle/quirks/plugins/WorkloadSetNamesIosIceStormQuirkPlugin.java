/*
 * Adds the prefix "IceStorm" to every set, workload and selected_workload name that starts with
 * "Demo" in a full benchmark document. Documents whose root is not benchmark are left untouched.
 * Otherwise updateSets runs on benchmark/sets and updateSelectedWorkloads on
 * application_info/selected_workloads, and their renames are summed for the debug log. A name such
 * as "DemoX" becomes "IceStormDemoX", which no longer starts with "Demo", so running the quirk
 * twice does not add the prefix again.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Quirk to find demo workloads and add IceStorm in front of
 * name.
 */
@QuirkConfig(Product.DM_ANDROID)
public class WorkloadSetNamesIosIceStormQuirkPlugin extends AbstractQuirkPlugin {

    private final static Logger log = LoggerFactory.getLogger(WorkloadSetNamesIosIceStormQuirkPlugin.class);

    /**
     * Matching is case-sensitive and by prefix only, so "demoX" or "XDemo" are not renamed.
     */
    private static final String PREFIX_DEMO = "Demo";
    private static final String PREFIX_ICESTORM = "IceStorm";

    private static final String ATTRIBUTE_NAME = "name";

    @Override
    public void handleQuirk(Document xmldoc, Product product) {
        // Partial documents are skipped here so getRootElement below is reached only when the
        // benchmark root exists.
        if (!XmlUtil.isRootElement(xmldoc, "benchmark")) {
            log.debug("XML Quirk: <{}>, not full xml, set names quirk not required", "sets");
            return;
        }
        log.debug("XML Quirk: <{}>", "sets");
        Element benchmarkNode = XmlUtil.getRootElement(xmldoc, "benchmark");
        int updateCount = 0;

        updateCount += updateSets(benchmarkNode);

        // Selected workloads live under application_info; without that element only the sets pass
        // contributes.
        Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
        if (appInfoNode != null) {
            updateCount += updateSelectedWorkloads(appInfoNode);
        }
        if (updateCount > 0) {
            log.debug("XML Quirk: <{}> updated <{}> names", "sets", Integer.valueOf(updateCount));
        } else {
            log.debug("XML Quirk: <{}> - Did nothing", "sets");
        }
    }

    /**
     * Workloads inside each set are checked whether or not the set name itself changed. Each
     * renamed set and each renamed workload counts once, so a set named "DemoX" with two matching
     * workloads adds three.
     */
    private int updateSets(Element benchmarkNode) {
        int updateCount = 0;
        Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
        if (setsNode != null) {
            List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");
            for (Element setNode : setNodes) {
                Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
                String name = nameNode.getTextContent();

                if (name.startsWith(PREFIX_DEMO)) {
                    name = PREFIX_ICESTORM + name;
                    nameNode.setTextContent(name);
                    updateCount++;
                }

                Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
                if (workloadsNode != null) {
                    List<Element> workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");
                    for (Element workloadNode : workloadNodes) {
                        Element workloadNameNode = XmlUtil.findSingleChildElement(workloadNode, "name");
                        String workloadName = workloadNameNode.getTextContent();

                        if (workloadName.startsWith(PREFIX_DEMO)) {
                            workloadName = PREFIX_ICESTORM + workloadName;
                            workloadNameNode.setTextContent(workloadName);
                            updateCount++;
                        }
                    }
                }
            }
        }
        return updateCount;
    }

    /**
     * Applies the same prefix rule as updateSets, but to the name attribute of each
     * selected_workload rather than to element text.
     */
    private int updateSelectedWorkloads(Element appInfoNode) {
        int updateCount = 0;
        Element selectedSetsNode = XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");
        if (selectedSetsNode != null) {
            List<Element> selectedSetNodes = XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");
            for (Element selectedSetNode : selectedSetNodes) {
                String name = selectedSetNode.getAttribute(ATTRIBUTE_NAME);

                if (name.startsWith(PREFIX_DEMO)) {
                    name = PREFIX_ICESTORM + name;
                    selectedSetNode.setAttribute(ATTRIBUTE_NAME, name);
                    updateCount++;
                }
            }
        }
        return updateCount;
    }
}
