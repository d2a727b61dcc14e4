/*
 * Rebuilds the workload sets listed under benchmark/sets, each tied to the given
 * BenchmarkRunState, in document order. Each set is created before its workloads are parsed so
 * that every Workload can hold a reference to its parent set. A set without a workloads element
 * throws SerializationException, which ends the whole list.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkloadSetDeserializer {

  private static final Logger log = LoggerFactory.getLogger(WorkloadSetDeserializer.class);

  static WorkloadSet deserializeWorkloadSet(BenchmarkRunState benchmarkRunState, Element setNode) {

    // A null parent is only logged; the set is still built with a null run state.
    if (benchmarkRunState == null) {
      log.warn("Parent {} was null! This is fine if deserializing only {}s without parent XML node.",
          BenchmarkRunState.class.getSimpleName(), WorkloadSet.class.getSimpleName());
    }

    WorkloadSet workloadSet = new WorkloadSet(benchmarkRunState);

    Element indexNode = XmlUtil.findSingleChildElement(setNode, "index");
    if (indexNode != null) {
      // Integer.parseInt does not trim, so index text like " 3" or an empty index element throws
      // NumberFormatException, which is not caught here.
      workloadSet.setIndex(Integer.parseInt(indexNode.getTextContent()));
    }

    Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
    if (XmlUtil.elementIsNotEmpty(nameNode)) {
      // Whatever getByName returns is stored as is, with no null check, unlike
      // deserializeWorkloadSetType in TestInfoDeserializer.
      workloadSet.setType(WorkloadSetTypeUtil.getByName(nameNode.getTextContent()));
    }

    Element settingsNode = XmlUtil.findSingleChildElement(setNode, "settings");
    if (settingsNode != null) {
      workloadSet.setSettings(SettingsSerializer.deserializeSettings(settingsNode));
    }

    Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
    if (workloadsNode != null) {
      workloadSet.setWorkloads(WorkloadDeserializer.deserializeWorkloads(workloadsNode, workloadSet));
    } else {
      throw new SerializationException("XML deserialization failed.: No workloads found for set");
    }

    return workloadSet;
  }

  static ImmutableList<WorkloadSet> deserializeWorkloadSets(BenchmarkRunState benchmarkRunState,
      Document document) {

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    Element sets = XmlUtil.findSingleChildElement(benchmarkNode, "sets");

    ImmutableList.Builder<WorkloadSet> builder = ImmutableList.builder();

    // No sets element yields an empty list.
    if (sets != null) {
      List<Element> children = XmlUtil.getElementChildren(sets, "set");

      for (Element setNode : children) {
        WorkloadSet workloadSet = deserializeWorkloadSet(benchmarkRunState, setNode);
        builder.add(workloadSet);
      }
    }

    return builder.build();
  }

}
