/*
 * Appends a preset suffix to every workload set name and every workload name under /benchmark/sets
 * in a DM_11 document. The preset comes from the first character of the 3DMarkScore result's
 * value, derived the same way Dm11ScoreQuirksPlugin does it, but here the value itself is not
 * altered. Nothing is renamed when there is no overall score.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.DM_11)
public class Dm11WorkloadPresetQuirksPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(Dm11WorkloadPresetQuirksPlugin.class);

  static final ImmutableMap<String, String> mapping;

  static {
    final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    builder.put("3DMarkScore", "Dm11OverallScore");
    builder.put("GraphicsScore", "Dm11GraphicsScore");
    builder.put("PhysicsScore", "Dm11PhysicsScore");
    builder.put("CombinedScore", "Dm11CombinedScore");

    mapping = builder.build();
  }

  private static final String OVERALL_SCORE = "/benchmark/results/result/name[text()=\"3DMarkScore\"]/..";
  private static final String WORKLOAD_SETS = "/benchmark/sets/set/name";
  private static final String WORKLOADS = "/benchmark/sets/set/workloads/workload/name";


  @Override
  public void handleQuirk(final Document sourceDocument, final Product product) {

    final Element overallScore = XmlUtil.findSingleOrNoElementXpath(sourceDocument, OVERALL_SCORE);
    if (overallScore == null) {
      log.info("No overall score found, unable to process");
      return;
    }

    final Element valueElement = XmlUtil.findSingleChildElement(overallScore, "value");
    // The leading character is only read here, while Dm11ScoreQuirksPlugin strips it, so the
    // preset seen depends on whether that plugin has already run on the same document.
    final Preset preset = valueElement.getTextContent().length() <= 1
        ? Preset.CUSTOM : Preset.getPresetByShortName(valueElement.getTextContent().substring(0, 1));

    final List<Element> workloadSets = XmlUtil.findElementsXpath(sourceDocument, WORKLOAD_SETS);
    final List<Element> workloads = XmlUtil.findElementsXpath(sourceDocument, WORKLOADS);
    // PERFORMANCE adds nothing, so a name "Set" stays "Set"; any other preset, CUSTOM included,
    // appends its short name.
    final String presetAddition = preset == Preset.PERFORMANCE ? "" : preset.getShortName();

    // Renaming is unconditional, so running this twice on one document appends the suffix twice.
    for (final Element set : workloadSets) {
      final String oldName = set.getTextContent();
      log.debug("XML Quirk: @{} changing name of workload set from {} to {}", WORKLOAD_SETS, oldName,
          oldName + presetAddition);
      set.setTextContent(oldName + presetAddition);
    }
    for (final Element workload : workloads) {
      final String oldName = workload.getTextContent();
      log.debug("XML Quirk: @{} changing name of workload from {} to {}", WORKLOADS, oldName,
          oldName + presetAddition);
      workload.setTextContent(oldName + presetAddition);
    }
  }
}
