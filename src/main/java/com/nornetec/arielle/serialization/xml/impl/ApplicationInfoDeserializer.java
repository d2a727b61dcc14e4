/*
 * Reads the application_info section of a benchmark XML DOM into an ApplicationInfo.
 * deserializeApplicationInfo finds that section under the benchmark root and fills one
 * ApplicationInfo in three passes. The passes cover generic name/value info items (with storage
 * entries diverted to their own list), then the file_info checksums, then OpenCL device data
 * handed to OpenClDeviceSerializer. Each pass builds an immutable list and sets it on the shared
 * object. deserializeSelectedWorkloadSets and the public deserializeGeneralAppInfoItem are
 * separate entry points that work on an element the caller already holds.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.FileInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.impl.FileInfoItemImpl;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ApplicationInfoDeserializer {

  public static ApplicationInfo deserializeApplicationInfo(Document document) {

    final ApplicationInfo applicationInfo = new ApplicationInfo();

    // Parse information from the document to application info.
    Element benchmarkRootNode = XmlUtil.getRootElement(document, "benchmark");
    Element appInfoRootNode = XmlUtil.findSingleChildElement(benchmarkRootNode, "application_info");
    // When the document has no application_info child, none of the setters run and the caller gets
    // the freshly constructed ApplicationInfo unchanged.
    if (appInfoRootNode != null) {
      parseTypedInfoItems(applicationInfo, appInfoRootNode);
      deserializeFileInfoItems(applicationInfo, appInfoRootNode);
      deserializeOpenClInfo(applicationInfo, appInfoRootNode);
    }

    return applicationInfo;
  }

  private static void parseTypedInfoItems(
      ApplicationInfo applicationInfo,
      Element appInfoRootNode) {

    final ImmutableList.Builder<InfoItem> builder = ImmutableList.builder();
    ImmutableList<Element> infoElements = XmlUtil.getElementChildren(appInfoRootNode, "info");

    for (Element infoElement : infoElements) {

      // The type comes from the text of the info element's name child, and it decides whether the
      // element becomes a generic item or storage data.
      InfoItemType appInfoItemType = getAppInfoItemType(infoElement);
      switch (appInfoItemType) {

        // Storage entries never reach the info item list. Each call to parseSystemStorageInfo
        // replaces the storage list, so a document with several storage infos keeps only the
        // drives of the last one.
        case SYSTEM_STORAGE:
          parseSystemStorageInfo(applicationInfo, infoElement);
          break;

        default:
          InfoItem infoItem = deserializeGeneralAppInfoItem(appInfoItemType, infoElement);
          builder.add(infoItem);
      }
    }

    final ImmutableList<InfoItem> infoItems = builder.build();
    applicationInfo.setInfoItems(infoItems);
  }


  /*
<info>
             <name>Storage</name>
             <value>
                 <Storage_Info>
                     <Drive>
                         <Caption>Local Fixed Disk</Caption>
                         <Description>Disk drive</Description>
                         <Model>TOSHIBA MQ01ABD050V</Model>
                         <Write_cache_enabled>true</Write_cache_enabled>
                         <Write_cache_is_power_protected>true</Write_cache_is_power_protected>
                         <Path>\\?\mpio#disk&amp;ven_speed&amp;prod_disk&amp;rev_3dm2#{53f56307-b6bf-11d0-94f2-00a0c91efb8b}</Path>
                         <Size>5000981077760</Size>
                     </Drive>
                 </Storage_Info>
             </value>
         </info>
   */
  private static void parseSystemStorageInfo(ApplicationInfo applicationInfo, Element infoElement) {

    // Starting from an empty builder means a missing value or Storage_Info node still sets an
    // empty storage list on the application info.
    ImmutableList.Builder<StorageDeviceXmlModel> builder = new ImmutableList.Builder<>();
    Element valueNode = XmlUtil.findSingleChildElement(infoElement, "value");

    if (valueNode != null) {

      // Note: "Storage_Info" node may exist, but still contain zero StorageDevices
      Element storageNode = XmlUtil.findSingleChildElement(valueNode, "Storage_Info");

      if (storageNode != null) {

        ImmutableList<Element> storageDeviceNodes = XmlUtil.getElementChildren(storageNode, "Drive");

        for (Element storageDeviceNode : storageDeviceNodes) {

          // Only Caption, Model, the two write-cache flags and Size are read, while Description
          // and Path are ignored. The defaults passed for missing children are false for the flags
          // and 0 for the size, so the sample above yields both flags true and size 5000981077760.
          StorageDeviceXmlModel model = new StorageDeviceXmlModel(

              XmlUtil.getTrimmedChildContentOrEmpty(storageDeviceNode, "Caption"),
              XmlUtil.getTrimmedChildContentOrEmpty(storageDeviceNode, "Model"),
              XmlUtil.getBooleanOr(storageDeviceNode, "Write_cache_enabled", false),
              XmlUtil.getBooleanOr(storageDeviceNode, "Write_cache_is_power_protected", false),
              XmlUtil.getLongOr(storageDeviceNode, "Size", 0L)
          );

          builder.add(model);
        }
      }
    }

    applicationInfo.setSystemStorageInfo(builder.build());
  }


  private static void deserializeOpenClInfo(ApplicationInfo applicationInfo, Element appInfoRootNode) {
    applicationInfo.setOpenCLDeviceInfo(OpenClDeviceSerializer.deserializeOpenCLDeviceInfo(appInfoRootNode));
  }

  private static void deserializeFileInfoItems(
      ApplicationInfo applicationInfo,
      Element appInfoRootNode) {

    final ImmutableList.Builder<FileInfoItem> builder = ImmutableList.builder();
    Element fileInfoElement = XmlUtil.findSingleChildElement(appInfoRootNode, "file_info");

    // Without a file_info wrapper the file info list is set to empty; otherwise each info child
    // inside it becomes one FileInfoItem, in document order.
    if (fileInfoElement != null) {
      List<Element> fileInfoElements = XmlUtil.getElementChildren(fileInfoElement, "info");
      for (Element infoElement : fileInfoElements) {
        builder.add(deserializeFileInfo(infoElement));
      }
    }

    final ImmutableList<FileInfoItem> fileInfoItems = builder.build();
    applicationInfo.setFileInfoItems(fileInfoItems);
  }

  public static ImmutableList<WorkloadSetType> deserializeSelectedWorkloadSets(Element appInfoRootNode) {

    Element selectedWorkloadsNode = XmlUtil.findSingleChildElement(appInfoRootNode, "selected_workloads");
    ImmutableList.Builder<WorkloadSetType> selectedWorkloads = ImmutableList.builder();

    // A missing selected_workloads node returns an empty list. Children whose name attribute is
    // empty or absent are skipped, since DOM getAttribute yields an empty string for an absent
    // attribute. The remaining names are resolved through WorkloadSetTypeUtil.getByName in
    // document order, and duplicates are kept.
    if (selectedWorkloadsNode != null) {

      List<Element> selectedWorkloadsNodeList = XmlUtil.getElementChildren(selectedWorkloadsNode,
                                                                           "selected_workload");

      for (Element selectedWorkload : selectedWorkloadsNodeList) {
        String name = selectedWorkload.getAttribute("name");
        if (StringUtils.isNotEmpty(name)) {
          selectedWorkloads.add(WorkloadSetTypeUtil.getByName(name));
        }
      }
    }
    return selectedWorkloads.build();
  }

  private static FileInfoItem deserializeFileInfo(Element fileInfoNode) {

    final FileInfoItemImpl fileInfoItem = new FileInfoItemImpl();
    Element nameNode = XmlUtil.getSingleChildElement(fileInfoNode, "name");

    // Name and checksum are each set only when their element passes elementIsNotEmpty, so an item
    // with an empty checksum keeps whatever FileInfoItemImpl holds by default.
    if (XmlUtil.elementIsNotEmpty(nameNode)) {
      fileInfoItem.setName(nameNode.getTextContent());
    }

    Element checksumNode = XmlUtil.getSingleChildElement(fileInfoNode, "checksum");

    if (XmlUtil.elementIsNotEmpty(checksumNode)) {
      fileInfoItem.setChecksum(checksumNode.getTextContent());
    }

    return fileInfoItem;
  }

  /**
   * Public variant for callers holding a single info element: it resolves the type from the name
   * child itself and then delegates to the typed overload.
   */
  public static InfoItem deserializeGeneralAppInfoItem(Element infoNode) {

    InfoItemType type = getAppInfoItemType(infoNode);
    return deserializeGeneralAppInfoItem(type, infoNode);
  }

  private static InfoItem deserializeGeneralAppInfoItem(InfoItemType type, Element infoNode) {

    // The value is the whole text content of the value child, so any nested elements are flattened
    // into one concatenated string.
    final String value = XmlUtil.getSingleChildElement(infoNode, "value").getTextContent();
    return new InfoItemImpl(type, value);
  }

  private static InfoItemType getAppInfoItemType(Element infoNode) {

    // The raw name text, untrimmed, is passed to InfoItemType.get to pick the type.
    final String name = XmlUtil.getSingleChildElement(infoNode, "name").getTextContent();
    return InfoItemType.get(name);
  }

}
