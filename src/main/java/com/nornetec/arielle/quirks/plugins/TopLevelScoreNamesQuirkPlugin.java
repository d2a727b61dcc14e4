/*
 * Works from two views of the document that ResultXmlDomUtil builds: a map from each present
 * overall result type to its element, and the set of tests selected to run. Each deprecated key is
 * checked with ScoreUtility against that set, one alternative at a time. Only the text of the
 * element's name child is ever rewritten, while the value is only read to decide whether a warning
 * is worth logging.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.DeprecatedResultTypes;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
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
 * <p>Renames top level scores under /benchmark/results/overall_results that have deprecated names.
 * The first non-deprecated alternative whose test is selected to run is used; if none is found,
 * the custom preset variant of the score is used instead.</p>
 */
@QuirkConfig({Product.PCMARK_8})
public class TopLevelScoreNamesQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(TopLevelScoreNamesQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {

    ImmutableMap<ResultType, Element> resultElements = ResultXmlDomUtil.getOverallResultElements(doc);
    ImmutableSet<TestAndPresetType> selectedToRun = ResultXmlDomUtil.getSelectedToRunTests(doc);

    for (Map.Entry<ResultType, Element> e : resultElements.entrySet()) {
      ResultType presentResultType = e.getKey();
      if (DeprecatedResultTypes.isDeprecated(presentResultType)) {
        Element topLevelScoreElementWithWrongName = e.getValue();
        boolean replacementFound = false;
        // ImmutableSet keeps insertion order, so which replacement counts as first depends on the
        // order that nonDeprecatedOptions builds.
        ImmutableSet<ResultType> options = DeprecatedResultTypes.nonDeprecatedOptions(presentResultType);
        // select the first alternative that is selected to run
        for (ResultType possibleReplacement: options) {
          boolean isSelectedToRun = ScoreUtility.isScoreIsSelectedToBeRun(possibleReplacement, selectedToRun);
          if (isSelectedToRun) {
            replace(topLevelScoreElementWithWrongName, presentResultType, possibleReplacement);
            replacementFound = true;
            break;
          }
        }
        if(!replacementFound) {
          Element valueElem = XmlUtil.getSingleChildElement(topLevelScoreElementWithWrongName, "value");
          String value = valueElem.getTextContent();
          // The length check keeps Double.valueOf from failing on empty text. A value such as 8610
          // logs a warning, while 0 or 0.0 compares equal to zero and stays silent. Non-numeric
          // text would throw NumberFormatException out of the plugin.
          if(value.length() > 0 && Double.valueOf(value) != 0) {
            log.warn(
                "Cannot repair deprecated result type " + presentResultType + " No replacement with correct preset "
                    + "could be chosen based on /benchmark/test_info/benchmark_tests/benchmark_test" +
                " test_run_type. Considered alternatives: " + options);
          }
          // With an UNKNOWN preset nothing is replaced, so the element keeps its deprecated name.
          if(presentResultType.getPreset() != Preset.UNKNOWN) {
            // last resort: fall back to the custom preset variant
            replace(topLevelScoreElementWithWrongName, presentResultType, TestDb.changePresetToCustom(presentResultType));
          }
        }
      }
    }
  }

  // Rewrites only the name child's text, leaving the value and the element's position untouched.
  private void replace(
         Element topLevelScoreElementWithWrongName,
         ResultType current,
         ResultType replacement) {
    Element nameElem = XmlUtil.getSingleChildElement(topLevelScoreElementWithWrongName, "name");
    nameElem.setTextContent(replacement.getCamelCaseName());
    log.debug("XML Quirk: {} replaced with {}", current.getCamelCaseName(), replacement.getCamelCaseName());
  }
}
