/*
 * Builds the DOM subtree for a list of workloads, creating every element from the given document.
 * Each workload element gets a name, its local settings, a results element with one result element
 * per run, and then, when present, a compound result and an FPS log. Each result carries pass
 * index and repeat as attributes, then status, text messages, primary and secondary items and
 * outputs. Result items and compound results are written differently by concrete class: typed ones
 * name their result type, while custom ones carry unit, quantity, times and value text. Children
 * are appended in the order the calls run.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_CODE;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_PASS_INDEX;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_QUANTITY;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_REPEAT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_RESIDUAL;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_RESULT_TYPE;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_START;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_STOP;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_UNIT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_CHECKSUM;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_COMPOUND_RESULT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_DETAILED_INFORMATION;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_FPS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_FPS_LOG;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_NAME;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_OUTPUT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_OUTPUTS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_PRIMARY_RESULT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_RESULT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_RESULTS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SECONDARY_RESULT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SECONDARY_RESULTS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_STATUS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_TIME_DEVIATION;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_VALUE;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_WARNING;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_WORKLOAD;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_WORKLOADS;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.impl.CompoundResultImpl;
import com.nornetec.arielle.model.impl.CompoundResultTypeImpl;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.util.DateTimeConverter;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes workloads and their results in the form WorkloadDeserializer and ResultsDeserializer
 * read. Optional parts are left out when they are empty, as the readers then keep their defaults.
 */
public class WorkloadsSerializer {

  /**
   * One workload element is written per list entry, in list order, and an empty list yields an
   * empty workloads element.
   */
  static Element serializeWorkloads(Document document, List<Workload> workloads) {
    Element workloadsNode = document.createElement(NODE_WORKLOADS);
    for (Workload workload : workloads) {
      workloadsNode.appendChild(serializeWorkload(document, workload));
    }
    return workloadsNode;
  }

  static Element serializeWorkload(Document document, Workload workload) {
    Element workloadNode = document.createElement(NODE_WORKLOAD);
    // The name element is always added; a workload without a type leaves it empty rather than left
    // out.
    Element nameNode = XmlUtil.addElement(workloadNode, NODE_NAME);
    if (workload.getType() != null) {
      nameNode.setTextContent(workload.getType().getName());
    }
    // Settings come before results because the settings element is appended before the results
    // element is added.
    workloadNode.appendChild(SettingsSerializer.serializeSettings(document, workload.getLocalSettings()));

    // The results element is written even when the workload has no results.
    Element resultsNode = XmlUtil.addElement(workloadNode, NODE_RESULTS);
    for (WorkloadResult result : workload.getResults()) {
      resultsNode.appendChild(serializeResult(document, result));
    }

    // A null compound result writes nothing; otherwise serializeCompoundResult picks the form from
    // the object's class.
    CompoundResult compoundResult = workload.getCompoundResult();
    if (compoundResult != null) {
      workloadNode.appendChild(serializeCompoundResult(document, compoundResult));
    }

    // The FPS log appears only when there are values, with one fps child per value in list order,
    // each written through String.valueOf, so 59.5f becomes "59.5".
    List<Float> fpsLogValues = workload.getFpsLogValues();
    if (!fpsLogValues.isEmpty()) {
      Element fpsLogNode = XmlUtil.addElement(workloadNode, NODE_FPS_LOG);
      for (Float fps : fpsLogValues) {
        XmlUtil.addElement(fpsLogNode, NODE_FPS).setTextContent(String.valueOf(fps));
      }
    }
    return workloadNode;
  }

  static Element serializeResult(Document document, WorkloadResult result) {
    Element resultNode = document.createElement(NODE_RESULT);
    // Pass index and repeat are written on every result, whatever its status, as decimal text such
    // as "0" and "2".
    resultNode.setAttribute(ATTRIBUTE_PASS_INDEX, String.valueOf(result.getPassIndex()));
    resultNode.setAttribute(ATTRIBUTE_REPEAT, String.valueOf(result.getRepeat()));

    // The status text is the error message, as the reader takes it.
    if (result.getStatus() != null) {
      // The status element is written only when a status exists, and its numeric code goes into
      // the code attribute.
      Element statusNode = XmlUtil.addElement(resultNode, NODE_STATUS);
      statusNode.setAttribute(ATTRIBUTE_CODE, String.valueOf(result.getStatus().getCode()));
      // A status without an error message leaves the status element without text.
      if (result.getErrorMessage() != null) {
        statusNode.setTextContent(result.getErrorMessage());
      }
    }
    // Warning, detailed information and checksum each get an element only when
    // StringUtils.isNotEmpty accepts the text.
    addTextElementIfNotEmpty(resultNode, NODE_WARNING, result.getWarningMessage());
    addTextElementIfNotEmpty(resultNode, NODE_DETAILED_INFORMATION, result.getDetailedInformation());
    addTextElementIfNotEmpty(resultNode, NODE_CHECKSUM, result.getChecksum());

    // A result without a primary item writes neither the primary element nor a time deviation.
    WorkloadResultItem primary = result.getPrimaryResultItem();
    if (primary != null) {
      resultNode.appendChild(serializeResultItem(document, NODE_PRIMARY_RESULT, primary));
      // The deviation is read from the primary item but written as a sibling of it; a NaN
      // deviation is left out, and 0.25 becomes "0.25".
      if (!Double.isNaN(primary.getDeviation())) {
        XmlUtil.addElement(resultNode, NODE_TIME_DEVIATION).setTextContent(String.valueOf(primary.getDeviation()));
      }
    }

    // The secondary container is added only when there is at least one item, and each item uses
    // the same item writer as the primary.
    if (!result.getSecondaryResultItems().isEmpty()) {
      Element secondaryNode = XmlUtil.addElement(resultNode, NODE_SECONDARY_RESULTS);
      for (WorkloadResultItem item : result.getSecondaryResultItems()) {
        secondaryNode.appendChild(serializeResultItem(document, NODE_SECONDARY_RESULT, item));
      }
    }

    // Each output becomes an output element holding its type's name and its value as child
    // elements.
    if (!result.getOutputs().isEmpty()) {
      Element outputsNode = XmlUtil.addElement(resultNode, NODE_OUTPUTS);
      for (WorkloadOutput output : result.getOutputs()) {
        Element outputNode = XmlUtil.addElement(outputsNode, NODE_OUTPUT);
        XmlUtil.addElement(outputNode, NODE_NAME).setTextContent(output.getType().getName());
        XmlUtil.addElement(outputNode, NODE_VALUE).setTextContent(output.getValue());
      }
    }
    return resultNode;
  }

  /**
   * A typed item is written with its result type, from which the reader takes the unit; a custom
   * item keeps its unit, quantity, times and value text.
   */
  private static Element serializeResultItem(Document document, String nodeName, WorkloadResultItem item) {
    // Primary and secondary items share this writer; nodeName alone decides the element name.
    Element itemNode = document.createElement(nodeName);
    // The custom branch is tested first, so a custom item never gets a result type attribute.
    if (item instanceof CustomWorkloadResultItem) {
      CustomWorkloadResultItem custom = (CustomWorkloadResultItem) item;
      setAttributeIfNotEmpty(itemNode, ATTRIBUTE_UNIT, custom.getUnit());
      setAttributeIfNotEmpty(itemNode, ATTRIBUTE_QUANTITY, custom.getQuantity());
      if (custom.getStart() != null) {
        // Start and stop use DateTimeConverter's ISO-8601 text, which
        // DateTimeConverter.deserialize parses back; a null time writes no attribute.
        itemNode.setAttribute(ATTRIBUTE_START, DateTimeConverter.serialize(custom.getStart()));
      }
      if (custom.getStop() != null) {
        itemNode.setAttribute(ATTRIBUTE_STOP, DateTimeConverter.serialize(custom.getStop()));
      }
      // Non-empty raw text wins over the number, so a value kept as "1,234" keeps that text;
      // otherwise the numeric value is printed with String.valueOf.
      itemNode.setTextContent(StringUtils.isNotEmpty(custom.getRawValue())
          ? custom.getRawValue() : String.valueOf(custom.getValue()));
    } else {
      // A null or UNKNOWN result type writes no attribute, leaving only the unit, if non-empty,
      // and the value text.
      if (item.getResultType() != null && item.getResultType() != UnknownResultType.UNKNOWN) {
        itemNode.setAttribute(ATTRIBUTE_RESULT_TYPE, item.getResultType().getCamelCaseName());
      }
      setAttributeIfNotEmpty(itemNode, ATTRIBUTE_UNIT, item.getUnit());
      itemNode.setTextContent(String.valueOf(item.getValue()));
    }
    return itemNode;
  }

  private static Element serializeCompoundResult(Document document, CompoundResult compoundResult) {
    Element compoundNode = document.createElement(NODE_COMPOUND_RESULT);
    // The typed class is tested before CompoundResultImpl, and the chosen branch alone decides
    // which attributes are written.
    if (compoundResult instanceof CompoundResultTypeImpl) {
      CompoundResultTypeImpl typed = (CompoundResultTypeImpl) compoundResult;
      // The typed form names its result type by camel-case name and adds the residual only when it
      // was provided.
      compoundNode.setAttribute(ATTRIBUTE_RESULT_TYPE, typed.getResultType().getCamelCaseName());
      if (typed.isResidualProvided()) {
        compoundNode.setAttribute(ATTRIBUTE_RESIDUAL, String.valueOf(typed.getResidual()));
      }
      compoundNode.setTextContent(String.valueOf(typed.getValue()));
    } else if (compoundResult instanceof CompoundResultImpl) {
      CompoundResultImpl custom = (CompoundResultImpl) compoundResult;
      // The untyped form keeps its own unit, when non-empty, in place of a result type.
      setAttributeIfNotEmpty(compoundNode, ATTRIBUTE_UNIT, custom.getUnit());
      if (custom.isResidualProvided()) {
        compoundNode.setAttribute(ATTRIBUTE_RESIDUAL, String.valueOf(custom.getResidual()));
      }
      compoundNode.setTextContent(String.valueOf(custom.getValue()));
    } else {
      // Any other CompoundResult writes only its score value as text, with no attributes.
      compoundNode.setTextContent(String.valueOf(compoundResult.getAsScore().getValue()));
    }
    return compoundNode;
  }

  /**
   * Adds a child only when the text is non-empty per StringUtils.isNotEmpty, so an empty value
   * leaves no element behind.
   */
  private static void addTextElementIfNotEmpty(Element parent, String name, String text) {
    if (StringUtils.isNotEmpty(text)) {
      XmlUtil.addElement(parent, name).setTextContent(text);
    }
  }

  /**
   * Sets the attribute only for non-empty values, so an empty unit or quantity leaves no
   * attribute.
   */
  private static void setAttributeIfNotEmpty(Element element, String name, String value) {
    if (StringUtils.isNotEmpty(value)) {
      element.setAttribute(name, value);
    }
  }
}
