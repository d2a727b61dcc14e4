package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_INDEX;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_NAME;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SET;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SETS;

import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes workload sets in the form WorkloadSetDeserializer reads: index, name, the set's own
 * settings and its workloads.
 */
public class WorkloadSetSerializer {

  /**
   * Sets are written in list order; an empty list still gives an empty sets element.
   */
  static Element serializeWorkloadSets(Document document, List<WorkloadSet> workloadSets) {
    Element setsNode = document.createElement(NODE_SETS);
    for (WorkloadSet workloadSet : workloadSets) {
      setsNode.appendChild(serializeWorkloadSet(document, workloadSet));
    }
    return setsNode;
  }

  /**
   * Children are written in this order: index, name, settings, workloads.
   */
  static Element serializeWorkloadSet(Document document, WorkloadSet workloadSet) {
    Element setNode = document.createElement(NODE_SET);
    // Written as decimal text, so the index is always present, even when it is 0.
    XmlUtil.addElement(setNode, NODE_INDEX).setTextContent(String.valueOf(workloadSet.getIndex()));
    // A set without a type gets an empty name, which the reader leaves unset.
    Element nameNode = XmlUtil.addElement(setNode, NODE_NAME);
    if (workloadSet.getType() != null) {
      nameNode.setTextContent(workloadSet.getType().getName());
    }
    // Only the set's own settings; inherited ones stay with the parent.
    setNode.appendChild(SettingsSerializer.serializeSettings(document, workloadSet.getLocalSettings()));
    // The workloads element is always written: the reader rejects a set without it.
    setNode.appendChild(WorkloadsSerializer.serializeWorkloads(document, workloadSet.getWorkloads()));
    return setNode;
  }
}
