package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.ScoreUtility;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Result elements may contain values for benchmark tests that have not been run.
 * For example here's a partial result XML where only DS has been run.
 * Under overall_results the result tags contain the result value 0 for not run tests.
 * <pre>
 * {@code
 *   <overall_results>
 *      <overall_result>
 *          <name>score</name>
 *          <value>0</value>
 *      </overall_result>
 *      <overall_result>
 *          <name>overall_workload_ACC_score</name>
 *          <value>0</value>
 *      </overall_result>
 *      <overall_result>
 *          <name>overall_workload_QS_score</name>
 *          <value>0</value>
 *      </overall_result>
 *      <overall_result>
 *          <name>overall_workload_DS_score</name>
 *          <value>8610</value>
 *      </overall_result>
 *      <overall_result>
 *          <name>overall_workload_DS_FPS</name>
 *          <value>82.44719152545496</value>
 *      </overall_result>
 *    </overall_results>
 * }
 * </pre>
 * <p>This quirk plugin deletes all these elements that represent results that are not run,
 * as well as overall scores with a custom preset</p>
 */
@QuirkConfig({Product.PCMARK_8})
public class TopLevelScoresSelectedOnlyQuirkPlugin extends AbstractQuirkPlugin {

  // Runs per PCMark 8 document; every entry is checked on its own.
  private static final Logger log = LoggerFactory.getLogger(TopLevelScoresSelectedOnlyQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {

    ImmutableMap<ResultType, Element> resultElements = ResultXmlDomUtil.getOverallResultElements(doc);
    ImmutableSet<TestAndPresetType> selectedToRun = ResultXmlDomUtil.getSelectedToRunTests(doc);

    for (Map.Entry<ResultType, Element> e : resultElements.entrySet()) {
      ResultType presentResultType = e.getKey();
      // The deletion also applies to non-overall results whose test was not selected to run.
      boolean testNotSelectedToRun = !ScoreUtility.isScoreIsSelectedToBeRun(presentResultType, selectedToRun);
      boolean isOverallScore = presentResultType.getResultLevelType() == ResultLevelType.OVERALL;

      // overall scores with a custom preset are deleted as well
      boolean customAndOverallScoreButCustom = isOverallScore && presentResultType.isCustom();
      boolean topLevelScoreShouldNotBeThere = testNotSelectedToRun || customAndOverallScoreButCustom;
      if (topLevelScoreShouldNotBeThere) {
        Element resultElem = e.getValue();
        Element valueElem = XmlUtil.getSingleChildElement(resultElem, "value");
        String value = valueElem.getTextContent();
        // Removal happens whatever the value is; a nonzero value only adds a warning. Non-numeric
        // text throws NumberFormatException.
        if (value.length() > 0 && Double.valueOf(value) != 0) {
          log.warn("Result " + presentResultType + " has value " + value + " but no corresponding benchmark test is" +
              " selected to run!");
        }
        // Removing from the DOM while iterating is safe here because the loop walks the prebuilt
        // immutable map, not the live node list.
        resultElem.getParentNode().removeChild(resultElem);
        log.debug("XML Quirk: Overall result {} with value {} removed due to any corresponding test not being " +
            "selected", presentResultType, value);
      }
    }
  }
}
