/*
 * Finds misplaced outputs elements with one absolute XPath. Each one is copied into every result
 * of its workload that lacks outputs and is then removed. Copies, skips and removals are counted
 * for a single debug line.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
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

/**
 * Some results have {@code <outputs>} directly under {@code <workload>} instead of under each workload result.
 * This quirk copies it under every result in the {@code <results>} list of the workload that has no
 * {@code <outputs>} yet, and removes the misplaced element.
 */
@QuirkConfig({Product.PCMARK_8})
public class WorkloadOutputElementQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(WorkloadOutputElementQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {
    List<Element> outputsNodes = XmlUtil.findElementsXpath(doc, "/benchmark/sets/set/workloads/workload/outputs");

    XPathExpression resultNodesXpath;
    try {
      // Compiled once and reused for each workload; a compile failure becomes an unchecked
      // exception.
      resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }

    int newNodes = 0;
    int existing = 0;
    int removedNodes = 0;

    for (Element outputsElem : outputsNodes) {
      // The query ends in workload/outputs, so the parent is always the workload element.
      Element workload = (Element) outputsElem.getParentNode();

      List<Element> workloadResultNodes = XmlUtil.findElementsXpath(resultNodesXpath, workload);
      for (Element workloadResultNode : workloadResultNodes) {

        Element existingCorrectOutputsElem = XmlUtil.findSingleChildElement(workloadResultNode, "outputs");
        if (existingCorrectOutputsElem == null) {
          newNodes++;
          // A deep clone gives each result its own subtree; appending the original would move it
          // out of the workload after the first result.
          workloadResultNode.appendChild(outputsElem.cloneNode(true));
        } else {
          existing++;
        }
      }

      // Example: a workload with three results, one of which already holds outputs, adds two
      // copies, counts one existing and removes one node.
      outputsElem.getParentNode().removeChild(outputsElem);
      removedNodes++;
    }

    if (removedNodes > 0)
      log.debug("XML Quirk: outputs nodes in wrong place removed: {}, copied under result nodes: {}, not copied due"
              + " to existing node: {}", removedNodes, newNodes, existing);
  }

}
