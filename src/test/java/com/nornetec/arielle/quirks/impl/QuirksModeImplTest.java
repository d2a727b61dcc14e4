/*
 * Checks that handleQuirks rewrites a legacy result DOM in place. The product tag, an execution
 * state and a result_type on the primary result are added, so deserializing afterwards yields a
 * typed result. For Android results, the selected workload sets are filled from the set names. A
 * freshly serialized current result is expected to come out unchanged.
 */
package com.nornetec.arielle.quirks.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.impl.SampleRunState;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class QuirksModeImplTest {

  /** A run file as an older version of the product wrote it: no product tag, no execution state and
   * no result type on the workload's primary result. */
  private static final String LEGACY_RESULT = "<benchmark>"
      + "<application_info><info><name>application_version</name><value>1.5.0</value></info></application_info>"
      + "<test_info><benchmark_tests><benchmark_test name=\"FireStrikeP\" test_run_type=\"EXPLICIT\" version=\"1.1\"/></benchmark_tests>"
      + "<workload_sets><workload_set name=\"FireStrikeGt1P\"/></workload_sets></test_info>"
      + "<sets><set><index>0</index><name>FireStrikeGt1P</name><workloads><workload><name>FireStrikeGt1P</name>"
      + "<results><result pass_index=\"0\"><status code=\"0\"/><primary_result>50.5</primary_result></result></results>"
      + "</workload></workloads></set></sets>"
      + "</benchmark>";

  /**
   * Each call parses a new Document, because handleQuirks mutates the one it is given. The first
   * test needs an untouched copy for the read made before the rewrite.
   */
  private static Document legacyDocument() {
    return XmlUtil.byteArrayToDocument(LEGACY_RESULT.getBytes(Charsets.UTF_8));
  }

  @Test
  void legacyResultFileIsRewrittenAndThenReadAsATypedResult() {
    // The UNKNOWN family is loaded alongside FIRE_STRIKE because the untyped read below is
    // expected to resolve to UnknownResultType.UNKNOWN.
    TestDb.load(ImmutableSet.of(BenchmarkTestFamily.FIRE_STRIKE, BenchmarkTestFamily.UNKNOWN));
    JavaxDomResultXmlSerializerImpl serializer = new JavaxDomResultXmlSerializerImpl();
    // Read as it is, the legacy result has no type.
    assertEquals(UnknownResultType.UNKNOWN, serializer.deserializeDocument(legacyDocument())
        .getAllWorkloads().get(0).getFirstResult().getPrimaryResultItem().getResultType());
    Document document = legacyDocument();

    // The product passed in is the one the missing product tag is filled from.
    new QuirksModeImpl().handleQuirks(document, Product.DM);

    assertEquals("3dm", XmlUtil.findSingleOrNoElementXpath(document, "/benchmark/product").getTextContent());
    // The workload's name becomes the primary result's result_type, and the serializer then maps
    // that name to the FIRE_STRIKE_GT1_P constant.
    assertEquals("FireStrikeGt1P", XmlUtil.findSingleOrNoElementXpath(document,
        "/benchmark/sets/set/workloads/workload/results/result/primary_result").getAttribute("result_type"));
    assertEquals("NOT_STARTED", XmlUtil.findSingleOrNoElementXpath(document, "/benchmark/execution_state")
        .getAttribute("fsm_state"));
    BenchmarkRunState run = serializer.deserializeDocument(document);
    assertEquals(Product.DM, run.getProduct());
    WorkloadResultItem primary = run.getAllWorkloads().get(0).getFirstResult().getPrimaryResultItem();
    assertEquals(TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_GT1_P"), primary.getResultType());
    // The primary value 50.5 is kept from the element's text through the rewrite.
    assertEquals(50.5, primary.getValue());
  }

  @Test
  void legacyFileGetsItsWorkloadSetFromTheSetNamesWhenDuplicatesAreAllowed() {
    TestDb.load(ImmutableSet.of(BenchmarkTestFamily.INTEL_XESS_FT, BenchmarkTestFamily.UNKNOWN));
    // The replacements run in order. The workload_sets element has to be removed before
    // FireStrikeGt1P is renamed, because after the rename its text would no longer match.
    Document document = XmlUtil.byteArrayToDocument(LEGACY_RESULT.replace("FireStrikeP", "IntelXeSSFtIA")
        .replace("<workload_sets><workload_set name=\"FireStrikeGt1P\"/></workload_sets>", "")
        .replace("FireStrikeGt1P", "IntelXessFtXessIA").getBytes(Charsets.UTF_8));

    // the set names fill the selected workload sets of Android results
    new QuirksModeImpl().handleQuirks(document, Product.DM_ANDROID);

    // The workload_sets element removed above is recreated with one entry named after the set.
    assertEquals("IntelXessFtXessIA", XmlUtil.findSingleOrNoElementXpath(document,
        "/benchmark/test_info/workload_sets/workload_set").getAttribute("name"));
  }

  @Test
  void currentResultFileIsLeftAsItIs() {
    // The snapshot string is taken before handleQuirks runs, so any change to the document shows
    // up as a string mismatch.
    Document document = new JavaxDomResultXmlSerializerImpl()
        .serializeDocumentInvalid(SampleRunState.fireStrike("run-a", 2));
    String written = XmlUtil.documentToString(document);

    new QuirksModeImpl().handleQuirks(document, Product.DM);

    assertEquals(written, XmlUtil.documentToString(document));
  }
}
