/*
 * Rewrites the text of each /benchmark/results/result/status element through a fixed map into
 * Status enum names and leaves statuses outside the map untouched. The lookup is an exact,
 * case-sensitive match on the whole text, so "OK" or " ok" are not converted.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.Status;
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
public class Dm11ScoreStatusQuirksPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(Dm11ScoreStatusQuirksPlugin.class);

  // status "ok" changed on all results to Status.OK.name()
  // status "No preset" changed on all results to Status.ERROR.name()
  static final ImmutableMap<String, String> mapping;
  static {
    final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    builder.put("ok", Status.OK.name());
    builder.put("No preset", Status.ERROR.name());

    mapping = builder.build();
  }

  private static final String XPATH = "/benchmark/results/result/status";

  @Override
  public void handleQuirk(final Document sourceDocument, final Product product) {
    final List<Element> overallResultNames = XmlUtil.findElementsXpath(sourceDocument, XPATH);
    for (final Element resultName : overallResultNames) {
      final String oldName = resultName.getTextContent();
      // A null result means no rewrite. Converted values such as Status.OK.name() are not keys in
      // the map, so running the plugin a second time changes nothing.
      final String newName = mapping.get(oldName);
      if (newName != null) {
        log.debug("XML Quirk: @{} changing status of result from {} to {}", XPATH, oldName, newName);
        resultName.setTextContent(newName);
      }
    }
  }
}
