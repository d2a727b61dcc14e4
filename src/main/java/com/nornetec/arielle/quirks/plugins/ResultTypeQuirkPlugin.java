/*
 * Adds `result_type` attributes to workload results. For each workload under
 * /benchmark/sets/set/workloads/workload, its name is resolved to a WorkloadType and used with
 * ResultTypeMapping to label each `primary_result` under `results/result` that lacks the
 * attribute. It also labels the workload's `compound_result`. A primary result is left alone when
 * its enclosing `result` already carries a `result_type` naming a known type. Otherwise even an
 * unknown mapping is written, as the UNKNOWN type's camel-case name.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultPosition;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({ Product.PCMARK_8, Product.DM_ANDROID, Product.DM, Product.DM_11 })
public class ResultTypeQuirkPlugin extends AbstractQuirkPlugin {

    private final static Logger log = LoggerFactory.getLogger(ResultTypeQuirkPlugin.class);

    @Override
    public void handleQuirk(Document document, Product product) {
        log.debug("XML Quirk: @{}", "result_type");
        boolean handledQuirk = false;

        XPathExpression resultNodesXpath;

        try {
            // Compiled once and evaluated relative to each workload element; a compile failure is
            // rethrown unchecked.
            resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        }

        List<Element> workloads = XmlUtil.findElementsXpath(document, "/benchmark/sets/set/workloads/workload");

        for (Element workload : workloads) {

            Element workloadName = XmlUtil.findSingleChildElement(workload, "name");

            // Each workload is expected to have a `name` child; its text selects the WorkloadType
            // used as the mapping key.
            WorkloadType workloadType = WorkloadType.findByName(workloadName.getTextContent());

            List<Element> workloadResultNodes = XmlUtil.findElementsXpath(resultNodesXpath, workload);

            for (Element workloadResultNode : workloadResultNodes) {

                Element primaryResultNode = XmlUtil.findSingleChildElement(workloadResultNode, "primary_result");

                // Only primary results that do not yet carry `result_type` themselves are
                // considered.
                if (primaryResultNode != null && !primaryResultNode.hasAttribute("result_type")) {

                    // The attribute is read from the enclosing `result` element, not from
                    // `primary_result`.
                    String oldAttr = workloadResultNode.getAttribute("result_type");
                    log.debug("XML Quirk: @{} workload {} result type attribute: {}", "result_type", workloadType, oldAttr);

                    if (!oldAttr.isEmpty()) {
                        ResultType resultType = TestDb.findResultTypeByCamelCaseName(oldAttr);

                        // A known type on the enclosing `result` means the primary result is left
                        // without its own attribute.
                        if (resultType != UnknownResultType.UNKNOWN) {
                            // skip this node, relevant attribute is already present in current xml

                            continue;
                        }
                    }

                    ResultType primaryResultType = ResultTypeMapping.getResultType(workloadType,
                            ResultPosition.WORKLOAD_PRIMARY_RESULT);

                    // UNKNOWN is still written below; the warning is the only sign that the
                    // mapping had no entry.
                    if (primaryResultType == UnknownResultType.UNKNOWN) {

                        log.warn("placing unknown result type to primary result of {}", workloadType);
                    }

                    log.debug("XML Quirk: @{} workload {} mapping result: {}", "result_type", workloadType, primaryResultType);

                    primaryResultNode.setAttribute("result_type", primaryResultType.getCamelCaseName());

                    log.debug("XML Quirk: @{} attribute with type {} added to <{}>", "result_type", primaryResultType, "primary_result");

                    handledQuirk = true;
                }

            }

            // Unlike primary results, the compound result's attribute is set whether or not one is
            // already present.
            Element compoundResult = XmlUtil.findSingleChildElement(workload, "compound_result");

            if (compoundResult != null) {
                ResultType compoundResultType = ResultTypeMapping.getResultType(workloadType,
                        ResultPosition.WORKLOAD_COMPOUND_RESULT);

                compoundResult.setAttribute("result_type", compoundResultType.getCamelCaseName());

                log.debug("XML Quirk: @{} attribute with type {} added to <{}>", "result_type", compoundResultType, "primary_result");

                handledQuirk = true;
            }

        }

        // handledQuirk only decides which log message is written; it has no effect on the
        // document.
        if (!handledQuirk) {
            log.debug("XML Quirk: @{} - Did nothing", "result_type");
        }
    }
}
