/*
 * Writes a two-pass sample run to a zip and opens it again as models, as raw XML and as raw hash
 * and system-info bytes. The run's test info, results, sets, per-pass scores and custom results
 * must come back equal to what was written.
 */
package com.nornetec.arielle.resultpackage.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ResultPackageWriterTest {

  @Test
  void writtenPackageOpensAgainAsModelsRawXmlAndRawFiles(@TempDir File dir) {
    BenchmarkRunState run = SampleRunState.fireStrike("run-a", 2);
    ResultPackageWriter writer = new ResultPackageWriter();
    writer.setRunState(run);
    // A bare System_Info document is enough, since the test only checks that its name survives.
    writer.setSystemInfoDocument(XmlUtil.newDocument("System_Info"));
    // The hash bytes are set as given and must read back unchanged.
    writer.setResultPackageHashBytes("hash".getBytes(Charsets.UTF_8));
    File file = writer.writeTo(new File(dir, "result.zip"));

    ResultPackageOpenService openService = new ResultPackageOpenServiceImpl();
    ResultPackageAsModelsFromZip pkg = openService.openZip(Files.asByteSource(file), file.getPath());

    BenchmarkRunState reopened = pkg.getBenchmarkRunState();
    assertEquals(run.getBenchmarkTestInfoItems(), reopened.getBenchmarkTestInfoItems());
    assertEquals(run.getResults(), reopened.getResults());
    // The sets read back are written out again as they were first written.
    JavaxDomResultXmlSerializerImpl serializer = new JavaxDomResultXmlSerializerImpl();
    assertEquals(XmlUtil.documentToString(serializer.serializeWorkloadSet(run.getSets().get(0))),
        XmlUtil.documentToString(serializer.serializeWorkloadSet(reopened.getSets().get(0))));
    // The per-pass score for pass index 1 is 12000 + 1.
    assertEquals(12001, reopened.getScoresForPassIndex(1)
        .get(TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P_FOR_PASS")).getValue());
    // The custom frames item for pass 1 is 1000 + 1.
    assertEquals(1001, reopened.getAllWorkloads().get(0).findCustomResults(1).get(0).getValue());

    Document arielleXml = openService.openZipAsRawXml(Files.asByteSource(file), file.getPath()).getArielleXml();
    // Product.DM is written as 3dm in the raw XML.
    assertEquals("3dm", XmlUtil.findSingleOrNoElementXpath(arielleXml, "/benchmark/product").getTextContent());
    assertArrayEquals("hash".getBytes(Charsets.UTF_8), pkg.getHashBytes());
    assertTrue(new String(pkg.getSystemInfoXmlBytes(), Charsets.UTF_8).contains("System_Info"));
  }
}
