/*
 * Turns a workload element into a Workload tied to the given WorkloadSet, reading its optional
 * name, settings, results, compound result and fps log children; any missing child leaves that
 * part of the workload unset. Settings and results parsing is handed to SettingsSerializer and
 * ResultsDeserializer, and the same WorkloadSet is passed on to the compound result.
 * deserializeWorkloads applies this to every workload child in document order.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class WorkloadDeserializer {

  private static final Logger log = LoggerFactory.getLogger(WorkloadDeserializer.class);

  static Workload deserializeWorkload(Element workloadNode, WorkloadSet workloadSet) {

    Workload workload = new Workload(workloadSet);

    Element nameNode = XmlUtil.findSingleChildElement(workloadNode, "name");
    // An empty name element is treated like a missing one, so the type stays unset.
    if (XmlUtil.elementIsNotEmpty(nameNode)) {
      workload.setType(WorkloadType.get(nameNode.getTextContent()));
    }

    Element settingsNode = XmlUtil.findSingleChildElement(workloadNode, "settings");
    if (settingsNode != null) {
      workload.setSettings(SettingsSerializer.deserializeSettings(settingsNode));
    }

    Element resultsNode = XmlUtil.findSingleChildElement(workloadNode, "results");
    if (resultsNode != null) {
      workload.setResults(ResultsDeserializer.deserializeWorkloadResults(resultsNode));
    }

    Element compoundResultNode = XmlUtil.findSingleChildElement(workloadNode, "compound_result");
    if (compoundResultNode != null) {
      workload
          .setCompoundResult(ResultsDeserializer.deserializeCompoundResult(compoundResultNode, workloadSet));
    }

    Element fpsLogNode = XmlUtil.findSingleChildElement(workloadNode, "fps_log");
    if (fpsLogNode != null) {
      List<Element> fpsNodes = XmlUtil.getElementChildren(fpsLogNode, "fps");
      for (Element fpsNode : fpsNodes) {
        try {
          // Float.parseFloat ignores surrounding whitespace; a value it rejects is logged at debug
          // level and skipped, so fps texts 59.9, abc and 60 add 59.9 and 60 and the log stays in
          // order.
          float value = Float.parseFloat(fpsNode.getTextContent());
          workload.addFpsLogValue(value);
        } catch (NumberFormatException nfe) {
          log.debug("Invalid logged fps value in deserializing: " + fpsNode.getTextContent());
        }
      }
    }

    return workload;
  }

  static ImmutableList<Workload> deserializeWorkloads(Element workloadsNode,
      WorkloadSet workloadSet) {

    ImmutableList.Builder<Workload> builder = ImmutableList.builder();
    List<Element> children = XmlUtil.getElementChildren(workloadsNode, "workload");

    for (Element workloadNode : children) {
      builder.add(deserializeWorkload(workloadNode, workloadSet));
    }

    return builder.build();
  }

}
