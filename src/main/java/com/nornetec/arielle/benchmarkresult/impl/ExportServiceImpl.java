/*
 * Turns result packages into export output of two kinds: a ZIP of HTML report pages, or one XML
 * document of flattened rows that also serves as the Excel export. Both paths start in
 * getExportModels, which builds one BenchmarkResult per package and stores that call's per-package
 * failures in the errors field that getErrors returns. The HTML path fills a template with each
 * result's JSON from htmlJsonMapper and zips the pages together with support files. The XML path
 * splits each result by pass, turns it into a JSON tree with xmlJsonMapper, flattens the tree into
 * key paths and writes each map as one result element. Failures inside a single package or row are
 * logged and become error text, so the other packages and rows still export.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.benchmarkresult.BenchmarkResultService;
import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageFactory;
import com.nornetec.arielle.resultpackage.impl.ResultPackageFactoryImpl;
import com.nornetec.arielle.util.FlatKey;
import com.nornetec.arielle.util.JsonFlattener;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.ResourceUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.arielle.util.ZipUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Arielle result export logic. Exports result packages into zip archives
 * containing html files or into XML.
 */
public class ExportServiceImpl implements ExportService {

  private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);
  private static final ResultPackageFactory resultPackageFactory = new ResultPackageFactoryImpl();
  /**
   * Filled by the static block below and read when each instance builds SCORES_SUBSCORES; keys
   * must stay distinct because ImmutableMap.Builder.build rejects duplicate keys.
   */
  private static ImmutableMap.Builder<String, ImmutableList<String>> builder = ImmutableMap.builder();
  /**
   * Maps PCM10 overall scores to their sub scores.
   */
  static{
    builder.put("PCM10_ESSENTIALS_OVERALL_SCORE", ImmutableList.of("PCM10_APPS_SCORE", "PCM10_CHAT_SCORE", "PCM10_WEB_SCORE"));
    builder.put("PCM10_GAMING_OVERALL_SCORE", ImmutableList.of("FIRE_STRIKE_GRAPHICS_SCORE_P", "FIRE_STRIKE_PHYSICS_SCORE_P", "FIRE_STRIKE_COMBINED_SCORE_P"));
    builder.put("PCM10_PRODUCTIVITY_OVERALL_SCORE", ImmutableList.of("PCM10_SPREADSHEET_SCORE", "PCM10_WRITING_SCORE"));
    builder.put("PCM10_DCC_OVERALL_SCORE", ImmutableList.of("PCM10_PHOTO_SCORE", "PCM10_PROGRAPHICS_SCORE", "PCM10_VIDEO_SCORE"));

    /**
     * The same but also add custom overall scores.
     */
    builder.put("PCM10_ESSENTIALS_OVERALL_SCORE_CUSTOM", ImmutableList.of("PCM10_APPS_SCORE", "PCM10_CHAT_SCORE", "PCM10_WEB_SCORE"));
    builder.put("PCM10_GAMING_OVERALL_SCORE_CUSTOM", ImmutableList.of("FIRE_STRIKE_GRAPHICS_SCORE_CUSTOM", "FIRE_STRIKE_PHYSICS_SCORE_CUSTOM", "FIRE_STRIKE_COMBINED_SCORE_CUSTOM"));
    builder.put("PCM10_PRODUCTIVITY_OVERALL_SCORE_CUSTOM", ImmutableList.of("PCM10_SPREADSHEET_SCORE", "PCM10_WRITING_SCORE"));
    builder.put("PCM10_DCC_OVERALL_SCORE_CUSTOM", ImmutableList.of("PCM10_PHOTO_SCORE", "PCM10_PROGRAPHICS_SCORE", "PCM10_VIDEO_SCORE"));

    /**
     * Map ServerMark scores to their VDI statistics.
     */
    builder.put("SERVERMARK_SCORE", ImmutableList.of("SERVERMARK_VDI_STANDARD_DEVIATION", "SERVERMARK_VDI_MINIMUM_SCORE", "SERVERMARK_VDI_AVERAGE_SCORE","SERVERMARK_VDI_MEDIAN_SCORE",
    "SERVERMARK_VDI_90_PERCENT_OF_SCORES_WERE_ABOVE", "SERVERMARK_VDI_MAXIMUM_SCORE"));
    builder.put("SERVERMARK_UNIVERSAL_VDI_SCORE", ImmutableList.of("SERVERMARK_VDI_STANDARD_DEVIATION", "SERVERMARK_VDI_MINIMUM_SCORE", "SERVERMARK_VDI_AVERAGE_SCORE","SERVERMARK_VDI_MEDIAN_SCORE",
    "SERVERMARK_VDI_90_PERCENT_OF_SCORES_WERE_ABOVE", "SERVERMARK_VDI_MAXIMUM_SCORE"));
    builder.put("SERVERMARK_VMWARE_VDI_SCORE", ImmutableList.of("SERVERMARK_VDI_STANDARD_DEVIATION", "SERVERMARK_VDI_MINIMUM_SCORE", "SERVERMARK_VDI_AVERAGE_SCORE","SERVERMARK_VDI_MEDIAN_SCORE",
    "SERVERMARK_VDI_90_PERCENT_OF_SCORES_WERE_ABOVE", "SERVERMARK_VDI_MAXIMUM_SCORE"));

    builder.put("PCM10_BATTERYLIFE_PERFORMANCE", ImmutableList.of(""));
  }
  /**
   * Built for each instance from the shared builder, so it holds every entry put in the static
   * block, in insertion order, each score name mapped to the names listed with it.
   */
  ImmutableMap<String, ImmutableList<String>> SCORES_SUBSCORES = builder.build();


  static final ObjectMapper htmlJsonMapper = JsonUtil.getCommonMapper(); // mapper used for html export json objects
  static final ObjectMapper xmlJsonMapper = JsonUtil.getCommonMapper(); // mapper used for xml export objects

  private static final BenchmarkResultService BENCHMARK_RESULT_SERVICE = new BenchmarkResultServiceImpl();

  static {
    // Runs after the mapper initializers above because static initialization follows source order,
    // so both mappers exist when their modules are registered.
    htmlJsonMapper.registerModule(new HtmlExportJacksonModule());
    xmlJsonMapper.registerModule(new XmlExportJacksonModule());
    xmlJsonMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT); // Avoid outputting default values such as false booleans.
  }

  /**
   * @deprecated Used only by the legacy export methods.
   */
  @Deprecated
  private final Product product;
  /**
   * Starts empty so getErrors never returns null before an export; each getExportModels call
   * replaces it, so it only ever reflects the call that finished last.
   */
  private ImmutableMap<ResultPackageAsModels, String> errors = ImmutableMap.of();

  /**
   * Instances created using this constructor use {@link Product#UNKNOWN} as the product.
   */
  public ExportServiceImpl() {
    product = Product.UNKNOWN;
  }

  /**
   * @deprecated Use the no-argument constructor instead.
   * @param product Product identifier used by the legacy export methods.
   */
  @Deprecated
  public ExportServiceImpl(final Product product) {
    this.product = product;
  }

  @Deprecated
  @Override
  public byte[] exportAsHtml(final String siXml, final String mobileSiJson, final String servermarkSiJson, final String resultXml) {
    // Wraps the four legacy inputs into one package tagged with this instance's product and a
    // fixed source label, then runs the normal HTML export with default config; both JSON strings
    // are turned into UTF-8 bytes here, so neither may be null.
    ResultPackageAsModels resultPackage = resultPackageFactory.getPackage(siXml, mobileSiJson.getBytes(Charsets.UTF_8),
        servermarkSiJson.getBytes(Charsets.UTF_8), resultXml, this.product, "legacy export api");
    return exportAsHtml(ImmutableList.of(resultPackage), null);
  }

  @Deprecated
  @Override
  public byte[] exportAsHtml(final String siXml, final String resultXml) {
    // The package list has a single entry, so the resulting ZIP holds only index.html plus the
    // support files.
    ResultPackageAsModels resultPackage = resultPackageFactory.getPackage(siXml, resultXml, this.product);
    return exportAsHtml(ImmutableList.of(resultPackage), null);
  }

  @Override
  public byte[] exportAsHtml(final ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config) {
    // A missing config falls back to the HTML defaults; unlike the XML path there is no battery
    // check here.
    if (config == null) {
      config = BenchmarkResultConfig.HTML_DEFAULTS;
    }
    ImmutableList<BenchmarkResult> models = getExportModels(resultPackages, config);
    return exportAsHtmlZip(models);
  }


  /**
   * Returns exactly one model per input package, in input order, so callers can match models to
   * packages by position.
   */
  public ImmutableList<BenchmarkResult> getExportModels(ImmutableList<ResultPackageAsModels> resultPackages, final BenchmarkResultConfig config) {
    ImmutableList.Builder<BenchmarkResult> exportModels = new ImmutableList.Builder<BenchmarkResult>();
    ImmutableMap.Builder<ResultPackageAsModels, String> errorModels = new ImmutableMap.Builder<ResultPackageAsModels, String>();
    for (ResultPackageAsModels resultPackage : resultPackages) {
      BenchmarkResult exportModel;
      try {
        ImmutableSet<BenchmarkTestFamily> families =
                resultPackage.getBenchmarkRunState().getBenchmarkTestFamilies();
        // TestDb is loaded with this package's benchmark families before the result is extracted,
        // and the package's caches are dropped once extraction succeeds.
        TestDb.load(families);
        exportModel = BENCHMARK_RESULT_SERVICE.extractBenchmarkResult(resultPackage, config);
        resultPackage.evictCaches();
      } catch (Exception ex) {
        String message = "Failed to export result file " + resultPackage.getSourceId() + ":"
          + ex.getMessage();
        log.error(message, ex);
        // Any exception from loading or extraction yields an empty BenchmarkResultImpl carrying
        // the message, so the output list keeps its length and the package is also listed in
        // errors.
        exportModel = new BenchmarkResultImpl();
        exportModel.setError(message);
        errorModels.put(resultPackage, message);
      }
      exportModels.add(exportModel);
    }
    // A run with no failures resets errors to an empty map.
    errors = errorModels.build();
    return exportModels.build();
  }

  @Override
  public byte[] exportAsXml(final ImmutableList<ResultPackageAsModels> resultPackages, final BenchmarkResultConfig config) {
    ImmutableList<ImmutableMap<FlatKey, Object>> maps = exportAsMaps(resultPackages, config);
    return exportMapsToXml(maps);
  }

  /**
   * Only the last package that has an explicit test info item decides the result; packages without
   * one leave it as is. For example [battery, none, non-battery] gives false, [non-battery,
   * battery] gives true, and an empty list gives false.
   */
  private boolean isBattery(ImmutableList<ResultPackageAsModels> resultPackages) {
    boolean isBattery = false;
    for (ResultPackageAsModels resultPackage : resultPackages) {
      BenchmarkTestInfoItem explicitBenchmarkTestInfoitem = resultPackage.getBenchmarkRunState()
              .findFirstExplicitBenchmarkTestInfoitem();
      if (explicitBenchmarkTestInfoitem != null) {
        isBattery = explicitBenchmarkTestInfoitem.getTestAndPresetType().isBattery();
      }
    }
    return isBattery;
  }


  private ImmutableList<ImmutableMap<FlatKey, Object>> exportAsMaps(
      final ImmutableList<ResultPackageAsModels> resultPackages,
      BenchmarkResultConfig config) {
    // A config is only chosen when none is given: battery runs get the PCMark 10 battery XML
    // layout, all others the all-tests XML defaults.
    if (config == null) {
      if (isBattery(resultPackages)) {
        config = BenchmarkResultConfig.PCMARK10_BATTERY_XML;
      } else {
        config = BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS;
      }
    }
    ImmutableList<BenchmarkResult> models = getExportModels(resultPackages, config);
    ImmutableList.Builder<BenchmarkResult> modelBuilder = ImmutableList.builder();
    // If the result contains multiple passes, split these into separate result blocks
    // instead of having tons of empty cells in the result block for each pass in one block.
    for (BenchmarkResult model : models) {
      // LinkedHashSet keeps pass indexes unique and in the order they first appear among the score
      // keys.
      Set<Integer> passes = new LinkedHashSet<>();
      for (PassResultTypeKey passResultTypeKey : model.getScores().keySet()) {
        // Example: keys with pass indexes -1, 0, 0, 1 give blocks for 0 and 1 in Excel-friendly
        // mode and for -1, 0 and 1 otherwise; if -1 is the only index and the mode is
        // Excel-friendly, the set stays empty and the whole model is added.
        if (config.isExcelFriendly() && passResultTypeKey.getPassIndex() == -1) {
          // Skip the no-pass index so it does not produce a block of its own
          continue;
        }
        passes.add(passResultTypeKey.getPassIndex());
      }
      // Models without any passes are added unmodified
      if (passes.isEmpty()) {
        modelBuilder.add(model);
      } else {
        // Each pass yields its own copy restricted to that pass, so one model with three passes
        // becomes three XML result rows.
        for (Integer pass : ImmutableSet.copyOf(passes)) {
          modelBuilder.add(model.copyWithOnlyPass(pass));
        }
      }
    }
    return convertExportModelsToMaps(modelBuilder.build());
  }

  private ImmutableList<ImmutableMap<FlatKey, Object>> convertExportModelsToMaps(
      final ImmutableList<BenchmarkResult> models) {
    ImmutableList.Builder<ImmutableMap<FlatKey, Object>> maps = new ImmutableList.Builder<>();
    for (BenchmarkResult model : models) {
      ImmutableMap<FlatKey, Object> map;
      try {
        // The XML mapper leaves out fields that hold their default values, so those produce no
        // columns; the tree is then flattened into a map from key paths to leaf values.
        JsonNode jsonNode = xmlJsonMapper.valueToTree(model);
        map = JsonFlattener.getMap(jsonNode);
      } catch (Exception ex) {
        String message = "Failed to export data:\n" + ex.getMessage()
          + "\ndata:\n" + model;
        log.error(message, ex);
        // A row that cannot be serialized or flattened becomes a single error_message entry, so
        // the row count still matches the models.
        map = ImmutableMap.of(new FlatKey(ImmutableList.of("error_message")), (Object) message);
      }
      maps.add(map);
    }
    return maps.build();
  }

  private byte[] exportMapsToXml(final ImmutableList<ImmutableMap<FlatKey, Object>> maps) {
    log.trace("Exporting " + maps.size() + " rows to XML.");
    Document doc = XmlUtil.newDocument();
    Element rootElem = XmlUtil.addElement(doc, "benchmark");
    Element resultsElem = XmlUtil.addElement(rootElem, "results");
    for (ImmutableMap<FlatKey, Object> map : maps) {
      Element resultElem = XmlUtil.addElement(resultsElem, "result");
      try {
        // Elements already added for this map stay in place if it fails partway, and the error
        // text is appended to the same result element.
        addMap(resultElem, map);
      } catch (Exception ex) {
        Element errorElem = XmlUtil.addElement(resultElem, "error_message");
        String message = "Failed to export data:\n" + ex.getMessage()
          + "\ndata:\n" + map;
        log.error(message, ex);
        errorElem.setTextContent(message);
      }
    }
    // One real row gets a second, comment-only result beside it; an empty input gets just that
    // comment-only result.
    if (XmlUtil.getElementChildren(resultsElem).size() <= 1) {
      Element dummyResultElem = XmlUtil.addElement(resultsElem, "result");
      XmlUtil.addComment(dummyResultElem, "Empty results element to give Excel a hint that there can be multiple result rows\nand element names should be treated as column labels.");
    }

    log.trace("Generating XML.");
    return XmlUtil.documentToByteArray(doc);
  }

  @Override
  public ImmutableMap<ResultPackageAsModels, String> getErrors() {
    return errors;
  }

  @Override
  public byte[] exportAsExcel(final ImmutableList<ResultPackageAsModels> resultPackages, final BenchmarkResultConfig config) {
    // The Excel export is the XML export unchanged; Excel-specific output comes only from the
    // config, such as skipping pass -1 when isExcelFriendly is true.
    return exportAsXml(resultPackages, config);
  }

  private void addMap(final Element resultElem, final ImmutableMap<FlatKey, Object> map) {
    for (Map.Entry<FlatKey, Object> e : map.entrySet()) {
      // A value whose toString fails, including a null value, throws out of this loop, and
      // exportMapsToXml turns that into an error_message element.
      String key = e.getKey().getXmlKey();
      // The match is case-sensitive, so "PcmaScore" becomes "result_PcmaScore" while "pcmaScore"
      // keeps its name.
      if (key.startsWith("Pcma")) {
        // Prefix keys starting with "Pcma"
        key = "result_" + key;
      }
      Element valueElem = XmlUtil.addElement(resultElem, key);
      XmlUtil.addText(valueElem, e.getValue().toString());
    }
  }

  /**
   * Creates the exported html from the template file, adds all required support files and creates a
   * ZIP archive of them.
   */
  private byte[] exportAsHtmlZip(final ImmutableList<BenchmarkResult> benchmarkResults) {
    // Checked I/O failures are rethrown unchecked, so the HTML export fails as a whole instead of
    // returning a partial ZIP.
    try {
      return createReportZip(benchmarkResults);
    } catch (IOException e) {
      throw new RuntimeException("Could not create the report ZIP!", e);
    }
  }

  /**
   * Generate the html for one {@code benchmarkResult}.
   */
  static byte[] getExportHtml(final BenchmarkResult benchmarkResult) {
    // The template is read from this class's resources on every call; String.replace swaps every
    // ${jsonData} occurrence for the pretty-printed JSON, and the page is returned as UTF-8 bytes.
    final String htmlTemplate = ResourceUtil.getResourceUtf8String(ExportServiceImpl.class, "index.html");
    final String exportJsonModelAsString = JsonUtil.serializeObjectToPrettyJsonString(htmlJsonMapper, benchmarkResult);
    log.info(exportJsonModelAsString);

    return htmlTemplate.replace("${jsonData}", exportJsonModelAsString).getBytes(Charsets.UTF_8);
  }

  private byte[] createReportZip(final ImmutableList<BenchmarkResult> benchmarkResults) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream(0x4000);
    // Closing the ZIP stream at the end of this block writes the archive's central directory,
    // which must happen before toByteArray reads the buffer.
    try (ZipOutputStream zout = new ZipOutputStream(bout)) {
      zout.setLevel(Deflater.BEST_COMPRESSION);

      // Names run index.html, index_2.html, index_3.html and so on, because i starts at 1 and only
      // values above 1 get a number.
      int i = 1;
      for (BenchmarkResult benchmarkResult : benchmarkResults) {
        byte[] finalizedHtml = getExportHtml(benchmarkResult);
        String entryName;
        if (i > 1) {
          entryName = String.format(Locale.ROOT, "index_%s.html", i);
        } else {
          entryName = "index.html";
        }
        ZipUtil.writeEntry(zout, entryName, ByteSource.wrap(finalizedHtml));
        i++;
      }

      // Each support path serves both as the resource name looked up beside this class and as the
      // entry name inside the ZIP.
      for (String zipEntryName : ExportConstants.HTML_SUPPORT_FILE_PATHS) {
        ByteSource byteSource = ResourceUtil.getByteSource(ExportServiceImpl.class, zipEntryName);
        ZipUtil.writeEntry(zout, zipEntryName, byteSource);
      }
    }
    return bout.toByteArray();
  }

  public static BenchmarkResultService getBenchmarkResultService() {
    return BENCHMARK_RESULT_SERVICE;
  }


  /**
   * Collects clock readings in insertion order; the getters return the lists themselves, so
   * changes made through them show up here.
   */
  static class ClockData {
    private List<Integer> cpuClocks = new ArrayList<>();
    private List<Integer> gpuCoreClocks = new ArrayList<>();
    private List<Integer> gpuMemoryClocks = new ArrayList<>();

    public void addCpuClock(int clockValue) {
      this.cpuClocks.add(clockValue);
    }
    public void addGpuCoreClock(int clockValue) {
      this.gpuCoreClocks.add(clockValue);
    }
    public void addGpuMemoryClock(int clockValue) {
      this.gpuMemoryClocks.add(clockValue);
    }

    public List<Integer> getCpuClocks() {
      return this.cpuClocks;
    }
    public List<Integer> getGpuCoreClocks() {
      return this.gpuCoreClocks;
    }
    public List<Integer> getGpuMemoryClocks() {
      return this.gpuMemoryClocks;
    }
  }
}
