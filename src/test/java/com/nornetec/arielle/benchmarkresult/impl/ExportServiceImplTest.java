/*
 * Checks the XML and HTML exports against a sample Fire Strike run. The XML tests parse each
 * /benchmark/results/result element into a map of column name to text and check rows by position.
 * With default settings the first row holds the whole-run score and each later row holds one pass.
 * The Excel-friendly settings drop the whole-run row and pad a lone pass row with an empty one.
 * The HTML test unzips the export and checks the entry names, their order and the filled-in page.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.impl.MobileResultPackageAsModels;
import com.nornetec.arielle.resultpackage.impl.SampleRunState;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ExportServiceImplTest {

  private final ExportServiceImpl exportService = new ExportServiceImpl();

  /**
   * The name counts passes, not packages: the list holds a single package whose run has two
   * passes.
   */
  private static ImmutableList<ResultPackageAsModels> twoPassRun() {
    return ImmutableList.<ResultPackageAsModels>of(
        new MobileResultPackageAsModels(SampleRunState.fireStrike("run-a", 2)));
  }

  /** Each result row of the export as element name to text. */
  private static List<Map<String, String>> rows(byte[] xml) {
    List<Map<String, String>> rows = new ArrayList<>();
    // Rows keep document order. The LinkedHashMap keeps column order, and a repeated child tag
    // would overwrite the earlier value in the same row.
    for (Element result : XmlUtil.findElementsXpath(XmlUtil.byteArrayToDocument(xml), "/benchmark/results/result")) {
      Map<String, String> row = new LinkedHashMap<>();
      for (Element column : XmlUtil.getElementChildren(result)) {
        row.put(column.getTagName(), column.getTextContent());
      }
      rows.add(row);
    }
    return rows;
  }

  @Test
  void xmlExportHasOneRowPerPassAndUntypedScoresOnlyWithTheFlag() {
    // The flag lets untyped measurements, such as the custom frames item, into the rows.
    List<Map<String, String>> rows = rows(exportService.exportAsXml(twoPassRun(),
        BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS.withUnknownScoresIncluded(true)));

    // One whole-run row plus one row per pass: 1 + 2 = 3.
    assertEquals(3, rows.size());
    assertEquals("11000", rows.get(0).get("FireStrikeGraphicsScoreP"));
    assertEquals("12000", rows.get(1).get("FireStrikeGraphicsScorePForPass"));
    // The pass-0 workload result 50.5 is written with two decimals, and frames 1000 is written
    // with five.
    assertEquals("50.50", rows.get(1).get("FireStrikeGt1P"));
    assertEquals("1000.00000", rows.get(1).get("frames"));
    assertEquals("12001", rows.get(2).get("FireStrikeGraphicsScorePForPass"));
    assertEquals("1001.00000", rows.get(2).get("frames"));
    assertEquals("run-a", rows.get(2).get("benchmarkRunId"));

    // Without the flag, no row may carry the untyped frames column.
    for (Map<String, String> row : rows(exportService.exportAsXml(twoPassRun(), BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS))) {
      assertFalse(row.containsKey("frames"), row.toString());
    }
  }

  @Test
  void excelFriendlyExportLeavesOutTheWholeRunRowAndPadsALoneRow() {
    List<Map<String, String>> rows = rows(exportService.exportAsXml(twoPassRun(),
        BenchmarkResultConfig.ALL_TESTS_XML_EXCEL_FRIENDLY));
    // Excel-friendly output leaves out the whole-run row, so only the two pass rows remain.
    assertEquals(2, rows.size());
    assertEquals("12000", rows.get(0).get("FireStrikeGraphicsScorePForPass"));
    assertEquals("12001", rows.get(1).get("FireStrikeGraphicsScorePForPass"));

    ImmutableList<ResultPackageAsModels> onePass = ImmutableList.<ResultPackageAsModels>of(
        new MobileResultPackageAsModels(SampleRunState.fireStrike("run-b", 1)));
    rows = rows(exportService.exportAsXml(onePass, BenchmarkResultConfig.ALL_TESTS_XML_EXCEL_FRIENDLY));
    // A single pass row gets an empty result row after it, so the count is still 2.
    assertEquals(2, rows.size());
    assertEquals("50.50", rows.get(0).get("FireStrikeGt1P"));
    assertTrue(rows.get(1).isEmpty());
  }

  @Test
  void htmlExportIsAZipOfOnePagePerResultAndTheSupportFiles() throws IOException {
    // Two copies of the same run give two result pages.
    ImmutableList<ResultPackageAsModels> packages = ImmutableList.<ResultPackageAsModels>builder()
        .addAll(twoPassRun()).addAll(twoPassRun()).build();
    Map<String, byte[]> entries = new LinkedHashMap<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(exportService.exportAsHtml(packages, null)))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        entries.put(entry.getName(), ByteStreams.toByteArray(zip));
      }
    }

    // Pages come first, named index.html and then index_2.html. The support files follow in the
    // order of HTML_SUPPORT_FILE_PATHS.
    List<String> expected = new ArrayList<>(ImmutableList.of("index.html", "index_2.html"));
    expected.addAll(ExportConstants.HTML_SUPPORT_FILE_PATHS);
    assertEquals(expected, new ArrayList<>(entries.keySet()));
    String page = new String(entries.get("index.html"), Charsets.UTF_8);
    assertTrue(page.contains("\"header\" : \"Fire Strike Performance\""), page);
    // The pass score 12001 appears with a space as the thousands separator in the JSON written
    // into the page.
    assertTrue(page.contains("\"value\" : \"12 001\""), page);
    // The JSON must replace the placeholder entirely.
    assertFalse(page.contains(ExportConstants.HTML_JSON_PLACEHOLDER_STRING));
  }
}
