/*
 * Renames DM_11 score results to their Dm11 names plus a preset suffix, taking the preset from the
 * value of the 3DMarkScore result. The first character of that value is looked up as a preset
 * short name. When the lookup yields a preset other than CUSTOM, that character is removed from
 * the value. The preset then decides the suffix that is appended to each mapped result name.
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
public class Dm11ScoreQuirksPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(Dm11ScoreQuirksPlugin.class);

  /**
   * Maps an old result name to its new name before the suffix is added; result names not in the
   * map are left unchanged.
   */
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
  private static final String SCORE_NAMES = "/benchmark/results/result/name";


  @Override
  public void handleQuirk(final Document sourceDocument, final Product product) {

    final Element overallScore = XmlUtil.findSingleOrNoElementXpath(sourceDocument, OVERALL_SCORE);
    if (overallScore == null) {
      log.info("No overall score found, unable to process");
      return;
    }

    final Element valueElement = XmlUtil.findSingleChildElement(overallScore, "value");
    // A value of one character or none is treated as CUSTOM; otherwise its first character picks
    // the preset.
    final Preset preset = valueElement.getTextContent().length() <= 1
          ? Preset.CUSTOM : Preset.getPresetByShortName(valueElement.getTextContent().substring(0, 1));

    if (preset != Preset.CUSTOM) {
      valueElement.setTextContent(valueElement.getTextContent().substring(1));
    }

    final List<Element> scoreNames = XmlUtil.findElementsXpath(sourceDocument, SCORE_NAMES);
    // Example: with CUSTOM, "3DMarkScore" becomes "Dm11OverallScoreCustom"; with any other preset,
    // that preset's short name is appended instead.
    final String presetAddition = preset == Preset.CUSTOM ?"Custom" : preset.getShortName();

    for (final Element resultName : scoreNames) {
      final String oldName = resultName.getTextContent();
      if (mapping.get(oldName) != null) {
        String newName = mapping.get(oldName) + presetAddition;
        log.debug("XML Quirk: @{} changing name of result from {} to {}", SCORE_NAMES, oldName, newName);
        resultName.setTextContent(newName);
      }
    }
  }
}
