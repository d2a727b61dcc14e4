/*
 * Converts benchmark results to and from the results section of the benchmark XML. Serialization
 * writes one result element per BenchmarkResult, with a pass_index attribute and name, value,
 * optional status and optional residual children. Deserialization walks the result children under
 * the benchmark root, rebuilds each one, and throws SerializationException on entries it cannot
 * read.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BenchmarkResultsSerializer {

  static Element serializeBenchmarkResults(
      Document document, Product product, List<BenchmarkResult> benchmarkResults) {

    Element resultsNode = document.createElement("results");
    for (BenchmarkResult result : benchmarkResults) {

      Element resultNode = document.createElement("result");
      resultNode.setAttributeNode(
          XmlUtil.newAttribute(document, "pass_index", String.valueOf(result.getPassIndex())));

      Element nameNode = document.createElement("name");
      nameNode.setTextContent(result.getResultType().getCamelCaseName());

      resultNode.appendChild(nameNode);

      Element valueNode = document.createElement("value");
      valueNode.setTextContent(String.valueOf(result.getValue()));
      resultNode.appendChild(valueNode);

      // The unit is stored as an attribute on the value element rather than as a separate child.
      valueNode.setAttributeNode(XmlUtil.newAttribute(document, "unit", result.getUnit()));

      Status status = result.getStatus();
      if (status != null) {
        Element statusNode = document.createElement("status");
        // For PCMARK_8 the numeric code attribute is left out and only the status name is written.
        // When reading, a missing code makes the status come from the element text instead, so
        // both forms go through deserializeBenchmarkResult.
        if (product != Product.PCMARK_8) {
          statusNode.setAttribute("code", String.valueOf(status.getCode()));
        }
        statusNode.setTextContent(status.getName());
        resultNode.appendChild(statusNode);
      }

      // The residual child is written only when one is provided; when it is absent, the reader
      // uses NaN.
      if (result.isResidualProvided()) {
        Element residualNode = document.createElement("residual");
        residualNode.setTextContent(String.valueOf(result.getResidual()));
        resultNode.appendChild(residualNode);
      }
      resultsNode.appendChild(resultNode);
    }
    return resultsNode;
  }

  static BenchmarkResult deserializeBenchmarkResult(
      @SuppressWarnings ("UnusedParameters") Document document, Element resultNode) {

    Element nameNode = XmlUtil.findSingleChildElement(resultNode, "name");
    String passIndexAttr = resultNode.getAttribute("pass_index");
    // A result without a pass_index attribute gets -1. A non-numeric attribute throws
    // NumberFormatException from parseInt rather than SerializationException.
    int runIndex = -1;
    if (StringUtils.isNotEmpty(passIndexAttr)) {
      runIndex = Integer.parseInt(passIndexAttr);
    }


    if (XmlUtil.elementIsNotEmpty(nameNode)) {
      ResultType resultType = TestDb.getResultTypeByCamelCaseName(nameNode.getTextContent());

      // OK is only the fallback for a status element that passes the emptiness check but has
      // neither a code attribute nor non-empty text. A missing or empty status element fails in
      // the else branch below.
      Status status = Status.OK;
      Element statusNode = XmlUtil.findSingleChildElement(resultNode, "status");
      if (XmlUtil.elementIsNotEmpty(statusNode)) {
        String codeAttr = statusNode.getAttribute("code");

        // When a status element has both a code attribute and text, the code wins and is resolved
        // through Status.get(int).
        if (StringUtils.isNotEmpty(codeAttr)) {
          status = Status.get(Integer.parseInt(codeAttr));
        } else if (StringUtils.isNotEmpty(statusNode.getTextContent())) {
          status = Status.get(statusNode.getTextContent());
        }

        Element valueElement = XmlUtil.findSingleChildElement(resultNode, "value");
        // An absent or empty value reads as 0.0, and text that is not a number is rethrown wrapped
        // in SerializationException.
        double value = 0.0;
        if (valueElement != null && XmlUtil.elementIsNotEmpty(valueElement)) {
          try {
            value = Double.valueOf(valueElement.getTextContent());
          } catch (NumberFormatException e) {
            throw new SerializationException("XML deserialization failed.: Could not parse BenchmarkResult value!", e);
          }
        }

        Element residualNode = XmlUtil.findSingleChildElement(resultNode, "residual");
        double residual = Double.NaN;
        if (XmlUtil.elementIsNotEmpty(residualNode)) {
          try {
            residual = Double.valueOf(residualNode.getTextContent());
          } catch (NumberFormatException e) {
            throw new SerializationException("XML deserialization failed.: Could not parse BenchmarkResult residual!", e);
          }
        }

        BenchmarkResult result = new BenchmarkResult(runIndex, resultType, value, status, residual);
        return result;
      } else {
        throw new SerializationException("XML deserialization failed.: Status not found for BenchmarkResult.");
      }
    } else {
      throw new SerializationException("XML deserialization failed.: ResultType not found for BenchmarkResult.");
    }
  }

  /**
   * A document without a results element yields an empty list. Otherwise results keep document
   * order, and the first result that fails to parse aborts the whole call.
   */
  static ImmutableList<BenchmarkResult> deserializeBenchmarkResults(Document document) {

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    ImmutableList.Builder<BenchmarkResult> builder = ImmutableList.builder();
    Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");
    if (resultsNode != null) {
      for (Element resultNode : XmlUtil.getElementChildren(resultsNode, "result")) {
        builder.add(deserializeBenchmarkResult(document, resultNode));
      }
    }
    return builder.build();
  }
}
