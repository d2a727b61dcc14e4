/*
 * Builds DOM elements for an ApplicationInfo and for a benchmark test version, in the layouts the
 * matching deserializers read back. serializeApplicationInfo creates info name/value pairs first,
 * then an optional file_info block, then an optional opencl_device_info block. Every element is
 * created from the given document, but the returned element is not attached to it, so the caller
 * must append it.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.FileInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApplicationInfoSerializer {

  static Element serializeApplicationInfo(Document document, ApplicationInfo applicationInfo) {

    Element applicationInfoNode = document.createElement("application_info");
    if (!applicationInfo.getInfoItems().isEmpty()) {
      // Each item becomes an info element with name and value children. That is the layout
      // ApplicationInfoDeserializer reads through getAppInfoItemType and
      // deserializeGeneralAppInfoItem.
      for (InfoItem infoItem : applicationInfo.getInfoItems()) {
        Element infoItemNode = document.createElement("info");
        Element nameNode = document.createElement("name");
        nameNode.setTextContent(infoItem.getType().getName());
        Element valueNode = document.createElement("value");
        valueNode.setTextContent(infoItem.getValue());
        infoItemNode.appendChild(nameNode);
        infoItemNode.appendChild(valueNode);
        applicationInfoNode.appendChild(infoItemNode);
      }
    }

    // The file_info wrapper is written only when there is at least one file item, and the
    // deserializer treats its absence as an empty list.
    if (!applicationInfo.getFileInfoItems().isEmpty()) {
      Element fileInfoNode = document.createElement("file_info");
      for (FileInfoItem infoItem : applicationInfo.getFileInfoItems()) {
        Element infoItemNode = document.createElement("info");
        Element nameNode = document.createElement("name");
        nameNode.setTextContent(infoItem.getName());
        infoItemNode.appendChild(nameNode);
        Element checksumNode = document.createElement("checksum");
        checksumNode.setTextContent(infoItem.getChecksum());
        infoItemNode.appendChild(checksumNode);
        fileInfoNode.appendChild(infoItemNode);
      }
      applicationInfoNode.appendChild(fileInfoNode);
    }

    // The OpenCL block is written only when the device info exists and at least one of its two
    // device lists is non-empty. Inside it, each list gets its own child element only when it has
    // devices, so a document with only OpenCL 1.2 devices has no opencl_11_devices element.
    if (applicationInfo.getOpenCLDeviceInfo() != null &&
        (applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices().size() > 0 ||
         applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices().size() > 0)) {

      Element openCLDeviceInfoNode = document.createElement("opencl_device_info");

      if (applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices().size() > 0) {

        openCLDeviceInfoNode.appendChild(
            OpenClDeviceSerializer.serializeOpenCLDevices(document,
                                                          applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices(),
                                                          "opencl_11_devices"));
      }

      if (applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices().size() > 0) {

        openCLDeviceInfoNode.appendChild(
            OpenClDeviceSerializer.serializeOpenCLDevices(document,
                                                          applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices(),
                                                          "opencl_12_devices"));
      }

      applicationInfoNode.appendChild(openCLDeviceInfoNode);
    }

    return applicationInfoNode;
  }

  public static Element serializeBenchmarkTestVersion(
          Document document,
          BenchmarkTestVersion bmTestVersion) {

    // Produces an empty test_version element whose data lives in two attributes: test holds the
    // camel-case name of the test-and-preset type, and version holds the version's toString form.
    Element testVersionNode = document.createElement("test_version");

    Attr testAttribute = XmlUtil.newAttribute(
            document,
            "test",
            bmTestVersion.getTestAndPresetType().getCamelCaseName());
    testVersionNode.setAttributeNode(testAttribute);

    Attr versionAttribute = XmlUtil.newAttribute(
            document,
            "version",
            bmTestVersion.getVersion().toString());
    testVersionNode.setAttributeNode(versionAttribute);
    // Setting empty text content removes any child nodes, leaving an element that carries
    // attributes only.
    testVersionNode.setTextContent("");

    return testVersionNode;
  }

}
