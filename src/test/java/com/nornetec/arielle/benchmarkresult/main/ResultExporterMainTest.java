/*
 * Runs the command-line exporter end to end on the packaged sample results, once to XML and once
 * to an HTML report zip. It then reads the output file back to check the rows and zip entries.
 */
package com.nornetec.arielle.benchmarkresult.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class ResultExporterMainTest {

  /** The two packages the project's writer made: one with one pass, one with two. */
  private static File sampleResults() throws URISyntaxException {
    // Turned into a File through its URI, so the resource must sit in a directory on the
    // classpath, not inside a jar.
    return new File(ResultExporterMainTest.class.getResource("/sample-results").toURI());
  }

  @Test
  void exportsPackagesOfAFolderToXmlAndAnUnreadableFileToAnErrorRow(@TempDir File dir) throws Exception {
    File broken = new File(dir, "broken.zip");
    // A text file with a .zip name, so reading it as a result package fails.
    Files.asCharSink(broken, Charsets.UTF_8).write("not a result file");
    File out = new File(dir, "out.xml");

    // A folder and a single file are given together; the file that cannot be read must become an
    // error row instead of stopping the export.
    ResultExporterMain.main(new String[] {"--format", "xml", "--output", out.getPath(),
        sampleResults().getPath(), broken.getPath()});

    List<String> rows = new ArrayList<>();
    for (Element result : XmlUtil.findElementsXpath(XmlUtil.byteArrayToDocument(Files.toByteArray(out)), "/benchmark/results/result")) {
      // Whitespace is collapsed so each row's column texts read as one line.
      rows.add(result.getTextContent().replaceAll("\\s+", " ").trim());
    }
    // Folder entries come in name order: the one-pass package, then the two-pass package.
    assertEquals(6, rows.size(), rows.toString());
    // The count is 2 rows for the one-pass package (its whole run and its pass), 3 for the
    // two-pass package, and 1 error row. Row 0 is the first package's whole-run row and row 4 is
    // the second package's last pass.
    assertTrue(rows.get(0).contains("sample-run-1") && rows.get(0).contains("11000"), rows.get(0));
    assertTrue(rows.get(1).contains("12000") && rows.get(1).contains("50.50"), rows.get(1));
    assertTrue(rows.get(4).contains("sample-run-2") && rows.get(4).contains("12001"), rows.get(4));
    assertTrue(rows.get(5).startsWith("Failed to export result file " + broken.getAbsolutePath()), rows.get(5));
  }

  @Test
  void exportsToAnHtmlReportZip(@TempDir File dir) throws Exception {
    File out = new File(dir, "report.zip");

    // Called through the instance overload that takes a list, with only the two-pass package as
    // input.
    new ResultExporterMain().main(ImmutableList.of("--format", "html", "--output", out.getPath(),
        new File(sampleResults(), "fire-strike-2-passes.zip").getPath()));

    try (ZipFile zip = new ZipFile(out)) {
      assertTrue(new String(zip.getInputStream(zip.getEntry("index.html")).readAllBytes(), Charsets.UTF_8)
          .contains("sample-run-2"));
      // The support files sit in the zip next to the page.
      assertTrue(zip.getEntry("js/main.js") != null);
    }
  }
}
