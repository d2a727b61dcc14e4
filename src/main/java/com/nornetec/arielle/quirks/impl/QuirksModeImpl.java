/*
 * Applies a fixed, ordered chain of quirk plugins to a DOM document for a given product. The
 * constructor builds the chain once. handleQuirks walks the chain in order, gives each plugin the
 * serializing context, and then uses the plugin class's annotations to decide whether to run it.
 * QuirkIgnore skips the plugin. QuirkConfig limits it to the listed products, or to every product
 * when the list is empty. A plugin with neither annotation always runs. Every plugin receives the
 * same Document instance, so a plugin later in the chain sees whatever earlier plugins changed in
 * it.
 */
package com.nornetec.arielle.quirks.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.SerializingContext;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.annotations.QuirkIgnore;
import com.nornetec.arielle.quirks.plugins.ApiOverheadQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.Dm11ScoreQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.Dm11ScoreStatusQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.Dm11TestInfoQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.Dm11WorkloadPresetQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.ExecutionStateMissingQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.LibreOfficeOpenClDeviceQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.ProductTagQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.RemoveNotSelectedWorkloadSetsIosQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.ResultTypeQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.ResultsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.SmAddClientIdPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoFromLegacyTestVersionsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoWorkloadSetsFromSetNamesQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TopLevelScoreNamesQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TopLevelScoresSelectedOnlyQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadNamesWithPresetQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadOutputElementQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadOutputOpenclQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNames3dmWinNoPOrCQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNamesIosIceStormQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNamesWithPresetQuirkPlugin;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Named
public class QuirksModeImpl implements QuirksMode {
  
  private static final Logger log = LoggerFactory.getLogger(QuirksModeImpl.class);

  /**
   * The same plugin instances are used on every call, so a context set during one call stays on
   * them until the next call sets it again.
   */
  private final ImmutableList<QuirkPlugin> plugins;

  /**
   * The order of this list is the order the plugins run in. Moving an entry changes which earlier
   * changes each later plugin sees in the document.
   */
  public QuirksModeImpl() {
    ImmutableList.Builder<QuirkPlugin> builder = new ImmutableList.Builder<>();
    builder.add(new ProductTagQuirkPlugin());
    builder.add(new ApiOverheadQuirkPlugin());
    builder.add(new WorkloadSetNamesIosIceStormQuirkPlugin());
    builder.add(new WorkloadSetNames3dmWinNoPOrCQuirkPlugin());
    builder.add(new ResultsQuirkPlugin());
    builder.add(new TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin());
    builder.add(new TestInfoWorkloadSetsFromSetNamesQuirkPlugin());
    builder.add(new TestInfoFromLegacyTestVersionsQuirkPlugin());
    builder.add(new RemoveNotSelectedWorkloadSetsIosQuirkPlugin());
    builder.add(new WorkloadOutputElementQuirkPlugin());
    builder.add(new WorkloadSetNamesWithPresetQuirkPlugin());
    builder.add(new WorkloadNamesWithPresetQuirkPlugin());
    builder.add(new WorkloadOutputOpenclQuirkPlugin());
    builder.add(new TopLevelScoreNamesQuirkPlugin());
    builder.add(new TopLevelScoresSelectedOnlyQuirkPlugin());
    builder.add(new ResultTypeQuirkPlugin());
    builder.add(new Dm11WorkloadPresetQuirksPlugin());
    builder.add(new Dm11TestInfoQuirksPlugin());
    builder.add(new Dm11ScoreQuirksPlugin());
    builder.add(new Dm11ScoreStatusQuirksPlugin());
    builder.add(new ExecutionStateMissingQuirksPlugin());
    builder.add(new LibreOfficeOpenClDeviceQuirksPlugin());
    builder.add(new SmAddClientIdPlugin());
    plugins = builder.build();
  }

  @Override
  public void handleQuirks(Document document, Product product) {
    // The two-argument form treats the call as client-side serialization.
    handleQuirks(document, product, SerializingContext.CLIENT);
  }

  @Override
  public void handleQuirks(Document document, Product product, SerializingContext ctx) {
    for (QuirkPlugin plugin : plugins) {
      // The context is set before the annotation checks, so plugins that end up skipped or
      // excluded by product still have their context updated.
      plugin.setSerializingContext(ctx);
      Class<? extends QuirkPlugin> pluginClass = plugin.getClass();
      // class annotated to be ignored, plugin ignored
      if (pluginClass.getAnnotation(QuirkIgnore.class) != null) {
        continue;
      }
      // Because QuirkConfig is @Inherited, getAnnotation also finds it when it is declared on a
      // superclass.
      QuirkConfig quirkConfig = pluginClass.getAnnotation(QuirkConfig.class);

      if (quirkConfig != null) {
        List<Product> productList = Arrays.asList(quirkConfig.value());
        // contains compares products with equals. If the array is non-empty and the product is not
        // in it, the plugin is skipped silently.
        if (productList.contains(product)) {
          plugin.handleQuirk(document, product);
        } else if (productList == null || productList.size() == 0) {
          // an empty configuration applies the quirk to every product
          plugin.handleQuirk(document, product);
        }
      } else {
        // A plugin with no QuirkConfig runs for every product.
        plugin.handleQuirk(document, product);
      }
    }
  }
}
