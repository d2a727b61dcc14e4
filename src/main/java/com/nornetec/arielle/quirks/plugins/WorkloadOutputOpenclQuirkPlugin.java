/*
 * Walks every workload in every set. For each workload treated as OpenCL, it ensures that each
 * result has an outputs list with an OpenCL device output carrying a value. When the output had to
 * be created, the device comes from the set's opencl_11_device and opencl_12_device settings. When
 * an output already existed with an empty value, the value becomes off.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds the OpenCL device output to results of OpenCL workloads, taking its value from the set's
 * opencl_11_device / opencl_12_device settings.
 */
@QuirkConfig({Product.PCMARK_8})
public class WorkloadOutputOpenclQuirkPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(WorkloadOutputOpenclQuirkPlugin.class);

  @Override
  public void handleQuirk(Document doc, Product product) {
    XPathExpression resultNodesXpath;
    try {
      // Compiled once outside the loop; a compile failure is rethrown unchecked.
      resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }

    List<Element> workloads = XmlUtil.findElementsXpath(doc, "/benchmark/sets/set/workloads/workload");
    int addedDevices = 0;
    for(Element workload : workloads) {
      String workloadName = XmlUtil.findSingleChildElement(workload, "name").getTextContent();
      // Two levels up from the workload, through its workloads list, is the set that holds the
      // name and settings.
      Element setNode = (Element) workload.getParentNode().getParentNode();
      String setName = XmlUtil.findSingleChildElement(setNode, "name").getTextContent();

      WorkloadType workloadType = WorkloadType.get(workloadName);
      Preset preset = workloadType.getPreset();

      // A workload counts as OpenCL if its set name contains OpenCL or its preset is ACCELERATED
      // or CONVENTIONAL.
      boolean isOpenclWorkload = setName.contains("OpenCL") ||
          preset == Preset.ACCELERATED ||
          preset == Preset.CONVENTIONAL;
      if(isOpenclWorkload) {
        List<Element> workloadResultNodes = XmlUtil.findElementsXpath(resultNodesXpath, workload);
        for (Element workloadResultNode : workloadResultNodes) {

          Element outputsNode = XmlUtil.findSingleChildElement(workloadResultNode, "outputs");
          if(outputsNode == null) {
            outputsNode = XmlUtil.addElement(workloadResultNode, "outputs");
          }

          // Matches an output child whose name child equals the OpenCL device output name; outputs
          // and output are created when missing, so later steps always have a node to fill.
          Element openclDeviceOutputNode = XmlUtil.findSingleOrNoElementXpath(outputsNode,
              "output[name=\"" + OutputItemType.OPENCL_DEVICE.getName() + "\"]");
          boolean outputNodeExisted;
          if (openclDeviceOutputNode == null) {
            outputNodeExisted = false;
            openclDeviceOutputNode = XmlUtil.addElement(outputsNode, "output");
            Element outputNameNode = XmlUtil.addElement(openclDeviceOutputNode, "name");
            outputNameNode.setTextContent(OutputItemType.OPENCL_DEVICE.getName());
          } else {
            outputNodeExisted = true;
          }

          Element valueNode = XmlUtil.findSingleOrNoElementXpath(openclDeviceOutputNode, "value");
          if (valueNode == null) {
            valueNode = XmlUtil.addElement(openclDeviceOutputNode, "value");
          }

          // Only an empty value is written; a result that already holds a device keeps it and is
          // not counted in addedDevices.
          String value = valueNode.getTextContent();
          if (value.isEmpty()) {
            if(outputNodeExisted)
            {
              value = "off";
            } else {
              String dev11 = XmlUtil.getTrimmedXpathContentOrEmpty(setNode,
                  "settings/setting[name=\"opencl_11_device\"]/value");

              String dev12 = XmlUtil.getTrimmedXpathContentOrEmpty(setNode,
                  "settings/setting[name=\"opencl_12_device\"]/value");

              // Merge rule: dev11 X with an empty dev12 gives X, an empty dev11 with dev12 Y gives
              // Y, X with X gives X, and X with Y throws, which stops the whole quirk for the
              // document.
              if (dev11.isEmpty()) {
                value = dev12;
              } else if (dev12.isEmpty()) {
                value = dev11;
              } else if (dev11.equals(dev12)) {
                value = dev11;
              } else {
                throw new IllegalArgumentException("Settings for workload workload " + workloadType +
                    " have different OpenCL 1.1 and OpenCL 1.2 devices. " + dev11 + " vs" + dev12);
              }

              // When both settings are empty the value falls back to UNKNOWN, which is logged as
              // an error rather than thrown.
              if (value.isEmpty()) {
                log.error("Input XML does not contain OpenCL device setting, but workload " + workloadType + " is " +
                    "OpenCL workload.");
                value = "UNKNOWN";
              }
            }
            addedDevices++;
            valueNode.setTextContent(value);
          }
        }
      }
    }

    if (addedDevices > 0)
      log.debug("XML Quirk: outputs nodes with OpenCL used device info generated: {}",
          addedDevices);
  }
}
