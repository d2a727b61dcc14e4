/*
 * Removes Farandole entries that fail validation from a benchmark document, in three passes over
 * the benchmark root: workload_set entries under test_info/workload_sets, set entries under sets,
 * and result entries under results. A set name containing Farandole is kept only when
 * WorkloadSetTypeUtil resolves it to something other than UNKNOWN. A Farandole result is dropped
 * when its pass_index is "0" or its name also contains "111". Each pass returns how many children
 * it removed, and handleQuirk adds the counts up for its log line.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.quirks.SerializingContext;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.DM)
public class ApiOverheadQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(ResultTypeQuirkPlugin.class);

  @Override
  public void handleQuirk(Document sourceDocument, Product product) {

    TestDb.loadAllBenchmarkTests();
    log.debug("XML Quirk: @{}", "result_type");

    int removedCount = 0;
    final Element benchmarkElement = XmlUtil.getRootElement(sourceDocument, "benchmark");
    // Without a benchmark root all three passes are skipped, removedCount stays 0, and the "Did
    // nothing" message is logged.
    if (benchmarkElement != null) {
      removedCount += handleTestInfo(benchmarkElement);
      removedCount += handleSets(benchmarkElement);
      removedCount += handleResults(benchmarkElement);
    }

    if (removedCount > 0) {
      log.debug("XML Quirk: <{}> removed <{}> elements", "results", removedCount);
    } else {
      log.debug("XML Quirk: <{}> - Did nothing", "results");
    }
  }

  /**
   * Checks the name attribute of each workload_set and returns 0 when test_info or workload_sets
   * is missing. DOM getAttribute returns an empty string for an absent attribute; that string
   * contains no Farandole, so the element is kept.
   */
  private int handleTestInfo(final Element root) {
    int removedElementsCount = 0;
    final List<Element> elementsToRemove = new ArrayList<>();
    final Element testInfoElement = XmlUtil.findSingleChildElement(root, "test_info");
    if (testInfoElement != null) {
      final Element workloadSetsElement =
          XmlUtil.findSingleChildElement(testInfoElement, "workload_sets");
      if (workloadSetsElement != null) {
        final List<Element> setNodes =
            XmlUtil.getElementChildren(workloadSetsElement, "workload_set");
        // Candidates are collected first and removed in a second loop, so the list being scanned
        // does not change while the scan runs.
        for (final Element setNode : setNodes) {
          if (!isValidWorkloadSetName(setNode.getAttribute("name"))) {
            elementsToRemove.add(setNode);
          }
        }

        for (final Element elementToRemove : elementsToRemove) {
          workloadSetsElement.removeChild(elementToRemove);
          removedElementsCount++;
        }
      }
    }

    return removedElementsCount;
  }

  private int handleSets(final Element root) {
    int removedElementsCount = 0;
    final List<Element> elementsToRemove = new ArrayList<>();
    final Element setsElement = XmlUtil.findSingleChildElement(root, "sets");
    if (setsElement != null) {
      final List<Element> setNodes = XmlUtil.getElementChildren(setsElement, "set");
      for (final Element setNode : setNodes) {
        final Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
        // A set without a name child is kept; only a named set whose text fails
        // isValidWorkloadSetName is queued for removal.
        if (nameNode != null && isValidWorkloadSetName(nameNode.getTextContent()) == false) {
          elementsToRemove.add(setNode);
        }
      }

      for (final Element elementToRemove : elementsToRemove) {
        setsElement.removeChild(elementToRemove);
        removedElementsCount++;
      }
    }

    return removedElementsCount;
  }

  private int handleResults(final Element root) {
    int removedElementsCount = 0;
    final List<Element> elementsToRemove = new ArrayList<>();
    final Element resultsElement = XmlUtil.findSingleChildElement(root, "results");
    if (resultsElement != null) {
      // Only results whose name contains Farandole are candidates; results with no name child are
      // skipped by the continue below.
      final List<Element> resultNodes = XmlUtil.getElementChildren(resultsElement, "result");
      for (final Element resultNode : resultNodes) {
        final String passIndexValue = resultNode.getAttribute("pass_index");
        final Element nameNode = XmlUtil.findSingleChildElement(resultNode, "name");
        if (nameNode == null) {
          continue;
        }

        // Remove pass 0 and invalid Farandole result elements
        if (nameNode.getTextContent().contains("Farandole")) {
          // pass_index is compared as text, so "0" matches but "00" does not; an absent attribute
          // reads as an empty string and never matches.
          if (passIndexValue.equals("0")) {
            elementsToRemove.add(resultNode);
            // Skipping the name check keeps the same node from being queued twice, which would
            // make the second removeChild call fail because the node is no longer a child.
            continue;
          }

          if (isValidResultTypeName(nameNode.getTextContent()) == false) {
            elementsToRemove.add(resultNode);
          }
        }
      }

      for (final Element elementToRemove : elementsToRemove) {
        resultsElement.removeChild(elementToRemove);
        removedElementsCount++;
      }
    }

    return removedElementsCount;
  }

  /**
   * Names without Farandole are always valid. A Farandole name is valid only when
   * WorkloadSetTypeUtil.findByName returns something other than WorkloadSetTypeEnum.UNKNOWN.
   */
  private boolean isValidWorkloadSetName(final String name) {
    if (name.contains("Farandole")) {
      final WorkloadSetType set = WorkloadSetTypeUtil.findByName(name);
      return set != WorkloadSetTypeEnum.UNKNOWN;
    }

    return true;
  }

  /**
   * The name is invalid only when it contains both substrings: "Farandole111X" is invalid, while
   * "Farandole2" and "Other111" are valid.
   */
  private boolean isValidResultTypeName(final String name) {
    return !name.contains("Farandole") || !name.contains("111");
  }

  /**
   * The empty body leaves the inherited serializingContext at its CLIENT default for this plugin.
   */
  @Override
  public void setSerializingContext(final SerializingContext serializingContext) {
  }

}
