/*
 * Copies the name of the OpenCL device used by the Pcm85LibreOfficeCalc workload into
 * application_info. It reads that workload's opencl_device output value in set
 * Pcm85LibreOfficeCalcA and looks up the device with that id under any child of
 * opencl_device_info. It then appends an info element whose name is
 * LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME and whose value is the device name.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@QuirkConfig(Product.PCMARK_8)
public class LibreOfficeOpenClDeviceQuirksPlugin extends AbstractQuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(LibreOfficeOpenClDeviceQuirksPlugin.class);

  @Override
  public void handleQuirk(Document sourceDocument, Product product) {

    log.debug("XML Quirk: <{}>", "sets");

    NodeList matches = XmlUtil.findNodesXpath(sourceDocument.getDocumentElement(),
        "/benchmark/sets/set[name='Pcm85LibreOfficeCalcA']/workloads/workload[name='Pcm85LibreOfficeCalc']/outputs/output[name='opencl_device']/value");

    Node applicationInfo =
        XmlUtil.findSingleElementXpath(sourceDocument.getDocumentElement(), "/benchmark/application_info");

    // With no matching output the document is left as it is; with several, only the first is used
    // and a warning is logged.
    if (matches.getLength() > 0) {
      Node item = matches.item(0);
      NodeList deviceNames = XmlUtil.findNodesXpath(sourceDocument.getDocumentElement(),
          String.format(Locale.ROOT, "/benchmark/application_info/opencl_device_info/*/device[id='%s']/name",
              item.getTextContent()));
      // An id with no listed device returns before any element is created, so application_info is
      // not changed.
      if (deviceNames.getLength() == 0) {
        log.warn("could not find opencl device listing.");
        return;
      }

      Node deviceName = deviceNames.item(0);

      Element info = sourceDocument.createElement("info");
      Element name = sourceDocument.createElement("name");
      Element value = sourceDocument.createElement("value");

      name.setTextContent(InfoItemType.LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME.getName());
      value.setTextContent(deviceName.getTextContent());

      info.appendChild(name);
      info.appendChild(value);
      applicationInfo.appendChild(info);

      if (matches.getLength() > 1) {
        log.warn(
            "multiple opencl device declarations for Pcm85LibreOfficeCalc. First one used in application info, others left to output");
      }
    }

    log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
  }
}
