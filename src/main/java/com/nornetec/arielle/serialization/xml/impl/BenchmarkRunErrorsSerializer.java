/*
 * Writes and reads the run_errors section. Each BenchmarkRunError is stored as a child element
 * that holds its status enum name in a status attribute and its message as text.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BenchmarkRunErrorsSerializer {

  public static Element serializeRunErrors(
      Document document, ImmutableList<BenchmarkRunError> errors) {

    Element errorsNode = document.createElement("run_errors");
    for (BenchmarkRunError error : errors) {
      // Child elements reuse the run_errors tag name, and deserializeRunErrors looks for children
      // of that same name, so the two methods must change together.
      Element errorNode = document.createElement("run_errors");
      errorNode.setAttribute("status", error.getStatus().name());
      errorNode.setTextContent(error.getMessage());
      errorsNode.appendChild(errorNode);
    }

    return errorsNode;
  }

  public static ImmutableList<BenchmarkRunError> deserializeRunErrors(Document document) {

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    Element errorsNode = XmlUtil.findSingleChildElement(benchmarkNode, "run_errors");
    if (errorsNode == null) {
      return ImmutableList.of();
    }

    ImmutableList.Builder<BenchmarkRunError> result = ImmutableList.builder();
    for (Element errorNode : XmlUtil.getElementChildren(errorsNode, "run_errors")) {
      // Status.valueOf needs the exact enum constant name that serializeRunErrors writes. An
      // absent attribute gives an empty string, and valueOf then throws IllegalArgumentException.
      Status status = Status.valueOf(errorNode.getAttribute("status"));
      String message = errorNode.getTextContent();
      result.add(new BenchmarkRunError(status, message));
    }

    return result.build();
  }
}
