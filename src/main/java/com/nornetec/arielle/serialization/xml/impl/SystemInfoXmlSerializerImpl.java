/*
 * Reads a system-information XML document whose root is System_Info into immutable model objects
 * and a few scalar summaries. deserializeDocument drives the full read. It passes the root element
 * and a DocumentSearcher over the same document to per-section helpers for the operating system,
 * storage devices, CPU, GPU, power scheme and batteries. Each helper falls back to an empty list
 * or a default model when its section element is absent. Lookups mix direct child-element walks
 * from the root with absolute XPath queries through the searcher, and the CPU and GPU helpers use
 * both. The public scalar getters walk a fixed element path and return 0 or UNKNOWN at the first
 * missing step.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.model.si.MemoryType.getByCpuZConstant;
import static com.nornetec.arielle.util.Pair.makePair;
import static com.nornetec.arielle.util.XmlUtil.changePrecision;
import static com.nornetec.arielle.util.XmlUtil.findRootElement;
import static com.nornetec.arielle.util.XmlUtil.findSingleChildElement;
import static com.nornetec.arielle.util.XmlUtil.findSingleElementXpath;
import static com.nornetec.arielle.util.XmlUtil.getBooleanOr;
import static com.nornetec.arielle.util.XmlUtil.getElementChildren;
import static com.nornetec.arielle.util.XmlUtil.getTrimmedChildContentOrEmpty;
import static com.nornetec.arielle.util.XmlUtil.getTrimmedIntOr;
import static com.nornetec.arielle.util.XmlUtil.getTrimmedTextOrEmpty;
import static com.nornetec.arielle.util.XmlUtil.parseLegacyDoubleValuElem;
import static com.nornetec.arielle.util.XmlUtil.parseLegacyDoubleValuElemToInt;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.si.BatteryXmlModel;
import com.nornetec.arielle.model.si.CoreXmlModel;
import com.nornetec.arielle.model.si.CpuIdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdLoadXmlModel;
import com.nornetec.arielle.model.si.CpuIdLoadsListXmlModel;
import com.nornetec.arielle.model.si.CpuIdMemoryXmlModel;
import com.nornetec.arielle.model.si.CpuIdMotherboardXmlModel;
import com.nornetec.arielle.model.si.CpuIdProcessorXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdModuleXmlModel;
import com.nornetec.arielle.model.si.DisplayXmlModel;
import com.nornetec.arielle.model.si.GpuXmlModel;
import com.nornetec.arielle.model.si.GpuzInfoXmlModel;
import com.nornetec.arielle.model.si.MemoryType;
import com.nornetec.arielle.model.si.OperatingSystemInfoXmlModel;
import com.nornetec.arielle.model.si.PowerSchemeXmlModel;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.types.internal.BatteryType;
import com.nornetec.arielle.serialization.SystemInfoComponentType;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.util.DocumentSearcher;
import com.nornetec.arielle.util.Pair;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds no state apart from the logger: every method builds its result from the Document passed
 * in, so one instance can be reused across documents.
 */
public final class SystemInfoXmlSerializerImpl implements SystemInfoXmlSerializer {

  /**
   * Used only to report a GPU memory size that could not be turned into an int.
   */
  private static final Logger log = LoggerFactory.getLogger(SystemInfoXmlSerializerImpl.class);

  /**
   * Returns SystemInfoXmlModel.EMPTY_INSTANCE when the document has no System_Info root. Otherwise
   * each section is read independently, so a document missing GPUZ_Info still yields the other
   * sections populated, with a default GPU model. The operating-system section is read purely by
   * absolute XPath through docSearcher rather than from systemInfoNode.
   */
  @Override
  public SystemInfoXmlModel deserializeDocument(Document xmlDocument) {
    Element systemInfoNode = findRootElement(xmlDocument, "System_Info");
    // The searcher is created before the root check and is used by the OS, CPU and GPU helpers for
    // absolute-path queries.
    DocumentSearcher docSearcher = new DocumentSearcher(xmlDocument);
    if (systemInfoNode != null) {
      Version systemInfoVersion = getSystemInfoVersion(systemInfoNode);
      OperatingSystemInfoXmlModel operatingSystemInfo = getOperatingSystemInfoXmlModel(docSearcher);
      ImmutableList<StorageDeviceXmlModel> storageDevices = getStorageDeviceXmlModels(systemInfoNode);
      CpuIdInfoXmlModel cpuIdInfo = getCpuIdInfoXmlModel(docSearcher, systemInfoNode);
      GpuzInfoXmlModel gpuzInfo = getGpuzInfoXmlModel(systemInfoNode, docSearcher);
      PowerSchemeXmlModel powerSchemeInfo = getPowerSchemeModel(systemInfoNode);
      ImmutableList<BatteryXmlModel> batteries = getBatteryXmlModels(systemInfoNode);
      return new SystemInfoXmlModel(systemInfoVersion, operatingSystemInfo, storageDevices, cpuIdInfo,
          gpuzInfo, powerSchemeInfo, batteries);
    }
    return SystemInfoXmlModel.EMPTY_INSTANCE;
  }

  /**
   * Builds a flat name-to-text map for one component. ALL reads the operating-system fields by
   * walking child elements from the root. GENERAL reads them by absolute XPath and also includes
   * Locale. Every other component type yields an empty map. In both paths, desktop sizes are
   * stored as integer strings.
   */
  @Override
  public Map<String, String> deserializeDocumentForComponent(SystemInfoComponentType componentType,
      Document xmlDocument) {
    ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();
    Element systemInfoNode = findRootElement(xmlDocument, "System_Info");
    DocumentSearcher docSearcher = new DocumentSearcher(xmlDocument);

    switch (componentType) {
      case ALL:
        builder.putAll(parseOperatingSystemInfo(systemInfoNode));
        break;
      case GENERAL:
        builder.putAll(parseOperatingSystemInfo(docSearcher));
        break;
      default:
        break;
    }

    return builder.build();
  }

  /**
   * Follows System_Info, CPUID_Info, Memory and Memory_Size one child at a time, and a missing
   * element at any level leaves the result at 0. The value 0 is also the fallback given to
   * getTrimmedIntOr for text that is not an integer. The number is returned as written, with no
   * unit conversion. getGpuzInfoXmlModel calls this method to derive a default available video
   * memory.
   */
  @Override
  public int getTotalSystemMemoryForDevice(Document xmlDocument) {
    Element systemInfoNode = findRootElement(xmlDocument, "System_Info");
    int totalMemory = 0;
    if (systemInfoNode != null) {
      Element cpuIdInfoNode = findSingleChildElement(systemInfoNode, "CPUID_Info");
      if (cpuIdInfoNode != null) {
        Element memoryNode = findSingleChildElement(cpuIdInfoNode, "Memory");
        if (memoryNode != null) {
          Element memorySize = findSingleChildElement(memoryNode, "Memory_Size");
          if (memorySize != null) {
            totalMemory = getTrimmedIntOr(memorySize, 0);
          }
        }
      }
    }
    return totalMemory;
  }

  /**
   * Builds the full GPU model only to read the first GPU's MEM_SIZE text and parse it as an int.
   * Any exception raised inside the try is logged with the raw MEM_SIZE value, and the method
   * returns 0. A document without a System_Info root returns 0 without logging.
   */
  @Override
  public int getTotalGpuMemoryForFirstGpu(Document xmlDocument) {
    Element systemInfoNode = findRootElement(xmlDocument, "System_Info");
    DocumentSearcher searcher = new DocumentSearcher(xmlDocument);
    int totalMemory = 0;
    if (systemInfoNode != null) {
      GpuzInfoXmlModel gpuzInfo = getGpuzInfoXmlModel(systemInfoNode, searcher);
      try {
        totalMemory = Integer.parseInt((gpuzInfo.getFirstGpu().getMemSize()));
      } catch (Exception exception) {
        log.error("Could not parse gpu memory from value {}", gpuzInfo.getFirstGpu().getMemSize());
      }
    }
    return totalMemory;
  }

  /**
   * Reads the memory clock and the memory type code from System_Info/CPUID_Info/Memory. The two
   * children are looked up independently, so a Memory element with Clock_Frequency but no
   * Memory_Type returns the clock paired with MemoryType.UNKNOWN. A Memory_Type whose text is not
   * an integer is passed to getByCpuZConstant as -1.
   */
  @Override
  public Pair<Integer, MemoryType> getMemoryClockSpeedAndType(Document xmlDocument) {
    Element systemInfoNode = findRootElement(xmlDocument, "System_Info");
    int clockFreq = 0;
    MemoryType memoryType = MemoryType.UNKNOWN;
    if (systemInfoNode != null) {
      Element cpuIdInfoNode = findSingleChildElement(systemInfoNode, "CPUID_Info");
      if (cpuIdInfoNode != null) {
        Element memoryNode = findSingleChildElement(cpuIdInfoNode, "Memory");
        if (memoryNode != null) {
          Element clockFreqNode = findSingleChildElement(memoryNode, "Clock_Frequency");
          if (clockFreqNode != null) {
            clockFreq = getTrimmedIntOr(clockFreqNode, 0);
          }
          Element memoryTypeElement = findSingleChildElement(memoryNode, "Memory_Type");
          if (memoryTypeElement != null) {
            memoryType = getByCpuZConstant(getTrimmedIntOr(memoryTypeElement, -1));
          }
        }
      }
    }
    return makePair(clockFreq, memoryType);
  }

  /**
   * XPath-based reader of Operating_System_Info, used by the GENERAL component and by
   * getOperatingSystemInfoXmlModel. Version, Locale and Windows_Environment are put with whatever
   * docSearcher.xpath returns, while Name and the desktop sizes are added only when their elements
   * exist. Every key is distinct, so the builder never sees a duplicate key.
   */
  private Map<String, String> parseOperatingSystemInfo(DocumentSearcher docSearcher) {

    ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();

    builder.put("Version", docSearcher.xpath("/System_Info/Operating_System_Info/Version"));
    builder.put("Locale", docSearcher.xpath("/System_Info/Operating_System_Info/Locale"));
    builder.put("Windows_Environment", docSearcher.xpath("/System_Info/Operating_System_Info/Windows_Environment"));

    // Desktop sizes sit one level down, in a DoubleValue child. They are converted with 0 as the
    // fallback and then stored as decimal strings such as "1920".
    Element desktopWidthNode = docSearcher.element("/System_Info/Operating_System_Info/Desktop_Width/DoubleValue");
    Element desktopHeightNode = docSearcher.element("/System_Info/Operating_System_Info/Desktop_Height/DoubleValue");
    Element nameNode = docSearcher.element("/System_Info/Operating_System_Info/Name");

    String name = "";
    if(nameNode != null) {
      name = nameNode.getTextContent();
      name = name.trim();
      builder.put("Name", name);
    }

    if (desktopWidthNode != null) {
      String desktopWidth = String.valueOf(parseLegacyDoubleValuElemToInt(desktopWidthNode, 0));
      builder.put("Desktop_Width", desktopWidth);
    }
    if (desktopHeightNode != null) {
      String desktopHeight = String.valueOf(parseLegacyDoubleValuElemToInt(desktopHeightNode, 0));
      builder.put("Desktop_Height", desktopHeight);
    }
    return builder.build();
  }

  /**
   * Child-element reader of Operating_System_Info, used by the ALL component; it returns an empty
   * map when that element is missing. Each key is added only if its element exists. A desktop size
   * needs both the Desktop_Width or Desktop_Height element and its DoubleValue child. Unlike the
   * XPath reader, it never produces a Locale entry.
   */
  private Map<String, String> parseOperatingSystemInfo(Element systemInfoNode) {

    ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();

    Element operatingSystemInfoNode = findSingleChildElement(systemInfoNode, "Operating_System_Info");
    if (operatingSystemInfoNode != null) {

      Element nameNode = findSingleChildElement(operatingSystemInfoNode, "Name");
      String name = "";
      if (nameNode != null) {
        name = nameNode.getTextContent();
        name = name.trim();
        builder.put("Name", name);
      }

      Element windowsEnvironmentNode = findSingleChildElement(operatingSystemInfoNode, "Windows_Environment");
      String windowsEnvironment = "";
      if (windowsEnvironmentNode != null) {
        windowsEnvironment = windowsEnvironmentNode.getTextContent();
        windowsEnvironment = windowsEnvironment.trim();
        builder.put("Windows_Environment", windowsEnvironment);
      }

      Element windowsVersionNode = findSingleChildElement(operatingSystemInfoNode, "Version");
      if (windowsVersionNode == null) {
        windowsVersionNode = findSingleChildElement(operatingSystemInfoNode, "Version");
      }
      String windowsVersion = "";
      if (windowsVersionNode != null) {
        windowsVersion = windowsVersionNode.getTextContent();
        windowsVersion = windowsVersion.trim();
        builder.put("Version", windowsVersion);
      }

      Element desktopWidthNode = findSingleChildElement(operatingSystemInfoNode, "Desktop_Width");
      int desktopWidth = 0;
      if (desktopWidthNode != null) {
        Element doubleValueNode = findSingleChildElement(desktopWidthNode, "DoubleValue");
        if (doubleValueNode != null) {
          desktopWidth = parseLegacyDoubleValuElemToInt(doubleValueNode, 0);
          builder.put("Desktop_Width", String.valueOf(desktopWidth));
        }
      }

      Element desktopHeightNode = findSingleChildElement(operatingSystemInfoNode, "Desktop_Height");
      int desktopHeight = 0;
      if (desktopHeightNode != null) {
        Element doubleValueNode = findSingleChildElement(desktopHeightNode, "DoubleValue");
        if (doubleValueNode != null) {
          desktopHeight = parseLegacyDoubleValuElemToInt(doubleValueNode, 0);
          builder.put("Desktop_Height", String.valueOf(desktopHeight));
        }
      }
    }
    return builder.build();
  }


  /**
   * Turns the XPath reader's map into the model. Name, Windows_Environment, Version, Desktop_Width
   * and Desktop_Height must all be present, or the no-argument model is returned, so one missing
   * desktop size also discards the name and version. Locale is read into the map but is not passed
   * to the model.
   */
  private OperatingSystemInfoXmlModel getOperatingSystemInfoXmlModel(DocumentSearcher docSearcher) {

    Map<String, String> osMap = parseOperatingSystemInfo(docSearcher);

    String name = osMap.get("Name");
    String windowsEnvironment = osMap.get("Windows_Environment");
    String windowsVersion = osMap.get("Version");
    String desktopWidth = osMap.get("Desktop_Width");
    String desktopHeight = osMap.get("Desktop_Height");

    OperatingSystemInfoXmlModel operatingSystemInfo;

    if(name == null || windowsEnvironment == null || windowsVersion == null || desktopWidth == null || desktopHeight == null) {
      operatingSystemInfo = new OperatingSystemInfoXmlModel();
    } else {
      // The desktop strings were produced by String.valueOf on an int, so Integer.parseInt always
      // succeeds on them here.
      operatingSystemInfo = new OperatingSystemInfoXmlModel(
          name,
          windowsEnvironment,
          windowsVersion,
          Integer.parseInt(desktopWidth),
          Integer.parseInt(desktopHeight));
    }

    return operatingSystemInfo;
  }

  /**
   * Uses the trimmed text of the direct Version child of System_Info. Without that child, the
   * default Version is used.
   */
  private Version getSystemInfoVersion(Element systemInfoNode) {
    Element systemInfoVersionNode = findSingleChildElement(systemInfoNode, "Version");
    if (systemInfoVersionNode != null) {
      String systemInfoVersion = systemInfoVersionNode.getTextContent();
      systemInfoVersion = systemInfoVersion.trim();
      return new Version(systemInfoVersion);
    }
    return new Version();
  }

  /**
   * Produces one model per Storage_Device child of Storage_Devices, in document order, or an empty
   * list when Storage_Devices is absent. Name and Model fall back to empty text, and the two
   * write-cache flags fall back to false.
   */
  private ImmutableList<StorageDeviceXmlModel> getStorageDeviceXmlModels(Element systemInfoNode) {
    Element storageDevicesNode = findSingleChildElement(systemInfoNode, "Storage_Devices");
    ImmutableList.Builder<StorageDeviceXmlModel> storageDevsBuilder = ImmutableList.builder();
    if (storageDevicesNode != null) {
      ImmutableList<Element> storageDeviceNodes = getElementChildren(storageDevicesNode, "Storage_Device");
      for (Element storageDeviceNode : storageDeviceNodes) {
        // Capacity is read as a double by the legacy DoubleValue parser and truncated toward zero
        // by the long cast, so 500107862016.7 becomes 500107862016. Without the element it stays
        // 0.
        Element capacityNode = findSingleElementXpath(storageDeviceNode, "Capacity/DoubleValue");
        double capacityBytes = 0;
        if (capacityNode != null) {
          capacityBytes = parseLegacyDoubleValuElem(capacityNode);
        }
        storageDevsBuilder.add(new StorageDeviceXmlModel(
            getTrimmedChildContentOrEmpty(storageDeviceNode, "Name"),
            getTrimmedChildContentOrEmpty(storageDeviceNode, "Model"),
            getBooleanOr(storageDeviceNode, "Write_cache_enabled", false),
            getBooleanOr(storageDeviceNode, "Write_cache_is_power_protected", false),
            (long) capacityBytes));
      }
    }
    return storageDevsBuilder.build();
  }

  /**
   * Batteries live under System_Info/WMI_Info/Batteries. The conditional stops the search when
   * WMI_Info is missing, and a missing element at either level yields an empty list. Each Battery
   * child contributes one model, in document order.
   */
  private ImmutableList<BatteryXmlModel> getBatteryXmlModels(Element systemInfoNode) {

    Element wmiInfoNode = findSingleChildElement(systemInfoNode, "WMI_Info");
    Element batteriesNode = (wmiInfoNode != null) ? findSingleChildElement(wmiInfoNode, "Batteries") : null;

    ImmutableList.Builder<BatteryXmlModel> batteryXmlModelBuilder = ImmutableList.builder();
    if (batteriesNode != null) {
      ImmutableList<Element> batteryNodes = getElementChildren(batteriesNode, "Battery");
      for (Element batteryNode : batteryNodes) {
        // Each of the five group elements may be absent and is passed as found to
        // getTrimmedChildContentOrEmpty. Every value stays as text except Chemistry, which
        // getChemistry maps to a display name.
        Element win32BatteryElement = findSingleChildElement(batteryNode, "Win32Battery");
        Element batteryFullChargedElement = findSingleChildElement(batteryNode, "BatteryFullChargedCapacity");
        Element batteryStaticDataElement = findSingleChildElement(batteryNode, "BatteryStaticData");
        Element batteryStatusElement = findSingleChildElement(batteryNode, "BatteryStatus");
        Element batteryCycleCountElement = findSingleChildElement(batteryNode, "BatteryCycleCount");

        batteryXmlModelBuilder.add(new BatteryXmlModel(
            getTrimmedChildContentOrEmpty(win32BatteryElement, "Caption"),
            getTrimmedChildContentOrEmpty(win32BatteryElement, "DesignVoltage"),
            getTrimmedChildContentOrEmpty(batteryFullChargedElement, "FullChargedCapacity"),
            getChemistry(getTrimmedChildContentOrEmpty(win32BatteryElement, "Chemistry")),
            getTrimmedChildContentOrEmpty(batteryStaticDataElement, "DesignedCapacity"),
            getTrimmedChildContentOrEmpty(batteryStaticDataElement, "DeviceName"),
            getTrimmedChildContentOrEmpty(batteryStaticDataElement, "ManufactureName"),
            getTrimmedChildContentOrEmpty(batteryStaticDataElement, "UniqueId"),
            getTrimmedChildContentOrEmpty(batteryStatusElement, "RemainingCapacity"),
            getTrimmedChildContentOrEmpty(batteryStatusElement, "Voltage"),
            getTrimmedChildContentOrEmpty(batteryCycleCountElement, "CycleCount")
        ));
      }
    }
    return batteryXmlModelBuilder.build();
  }

  // chemistry equals index of name in uiNames + 1
  private String getChemistry(String chemistryValue) {
    // For example, a Chemistry text of "2" is looked up at index 1. Any exception is swallowed and
    // the result stays empty text, whether it comes from empty or non-numeric text or from the
    // lookup itself.
    String chemistry = "";
    try {
      chemistry = BatteryType.getUiNameFromIndex(Integer.parseInt(chemistryValue) - 1);
    } catch (Exception e) {
    }
    return chemistry;
  }

  /**
   * Builds the CPU model from System_Info/CPUID_Info and returns the no-argument model when that
   * element is absent. The motherboard, memory and SPD sections each fall back to their own
   * default when missing, and every text field falls back to empty text. Processor clock values
   * also draw on document-wide XPath results from CPU_Info and the Loads section, so those inputs
   * are the same for every processor.
   */
  private CpuIdInfoXmlModel getCpuIdInfoXmlModel(DocumentSearcher docSearcher, Element systemInfoNode) {
    Element cpuIdInfoNode = findSingleChildElement(systemInfoNode, "CPUID_Info");
    CpuIdInfoXmlModel cpuIdInfo;
    if (cpuIdInfoNode != null) {
      Element motherboardNode = findSingleChildElement(cpuIdInfoNode, "Motherboard");
      CpuIdMotherboardXmlModel motherboard;
      if (motherboardNode != null) {
        Element biosVendorNode = findSingleChildElement(motherboardNode, "BIOS_Vendor");
        String biosVendor = getTrimmedTextOrEmpty(biosVendorNode);
        Element biosVersionNode = findSingleChildElement(motherboardNode, "BIOS_Version");
        String biosVersion = getTrimmedTextOrEmpty(biosVersionNode);
        Element biosDateNode = findSingleChildElement(motherboardNode, "BIOS_Date");
        String biosDate = getTrimmedTextOrEmpty(biosDateNode);
        Element mainboardVendorNode = findSingleChildElement(motherboardNode, "Mainboard_Vendor");
        String mainboardVendor = getTrimmedTextOrEmpty(mainboardVendorNode);
        Element mainboardModelNode = findSingleChildElement(motherboardNode, "Mainboard_Model");
        String mainboardModel = getTrimmedTextOrEmpty(mainboardModelNode);
        Element northBridgeVendorNode = findSingleChildElement(motherboardNode, "North_Bridge_Vendor");
        String northBridgeVendor = getTrimmedTextOrEmpty(northBridgeVendorNode);
        Element northBridgeModelNode = findSingleChildElement(motherboardNode, "North_Bridge_Model");
        String northBridgeModel = getTrimmedTextOrEmpty(northBridgeModelNode);
        Element systemProductNameNode = findSingleChildElement(motherboardNode, "System_Product_Name");
        String systemProductName = getTrimmedTextOrEmpty(systemProductNameNode);
        motherboard = new CpuIdMotherboardXmlModel(biosVendor, biosVersion, biosDate, mainboardVendor,
            mainboardModel, northBridgeVendor, northBridgeModel, systemProductName);
      } else {
        motherboard = new CpuIdMotherboardXmlModel();
      }

      Element memoryNode = findSingleChildElement(cpuIdInfoNode, "Memory");
      CpuIdMemoryXmlModel memory;
      if (memoryNode != null) {
        Element clockFrequencyNode = findSingleChildElement(memoryNode, "Clock_Frequency");
        String clockFrequency = getTrimmedTextOrEmpty(clockFrequencyNode);
        Element casLatencyNode = findSingleChildElement(memoryNode, "CAS_Latency");
        String casLatency = getTrimmedTextOrEmpty(casLatencyNode);
        Element rasToCasDelayNode = findSingleChildElement(memoryNode, "RAS_To_CAS_Delay");
        String rasToCasDelay = getTrimmedTextOrEmpty(rasToCasDelayNode);
        Element rasPrechargeNode = findSingleChildElement(memoryNode, "RAS_Precharge");
        String rasPrecharge = getTrimmedTextOrEmpty(rasPrechargeNode);
        Element trasNode = findSingleChildElement(memoryNode, "TRAS");
        String tras = getTrimmedTextOrEmpty(trasNode);
        Element commandRateNode = findSingleChildElement(memoryNode, "Command_Rate");
        String commandRate = getTrimmedTextOrEmpty(commandRateNode);
        memory = new CpuIdMemoryXmlModel(clockFrequency, casLatency, rasToCasDelay, rasPrecharge, tras,
            commandRate);
      } else {
        memory = new CpuIdMemoryXmlModel();
      }

      // An SPD_Info element without SPD_Modules still gives a model with an empty module list, the
      // same result as when SPD_Info is absent.
      Element spdInfoNode = findSingleChildElement(cpuIdInfoNode, "SPD_Info");
      CpuIdSpdInfoXmlModel spdInfo;
      if (spdInfoNode != null) {
        ImmutableList.Builder<CpuIdSpdModuleXmlModel> spdModules = ImmutableList.builder();
        Element spdModulesNode = findSingleChildElement(spdInfoNode, "SPD_Modules");
        if (spdModulesNode != null) {
          ImmutableList<Element> spdModuleNodes = getElementChildren(spdModulesNode, "SPD_Module");
          for (Element spdModuleNode : spdModuleNodes) {
            Element manufacturerNode = findSingleChildElement(spdModuleNode, "Manufacturer");
            String manufacturer = getTrimmedTextOrEmpty(manufacturerNode);
            Element moduleSpecificationNode = findSingleChildElement(spdModuleNode, "Module_Specification");
            String moduleSpecification = getTrimmedTextOrEmpty(moduleSpecificationNode);
            Element moduleSizeNode = findSingleChildElement(spdModuleNode, "Module_Size");
            String moduleSize = getTrimmedTextOrEmpty(moduleSizeNode);
            Element moduleTypeNode = findSingleChildElement(spdModuleNode, "Module_Type");
            String moduleType = getTrimmedTextOrEmpty(moduleTypeNode);
            Element marketingFrequencyNode = findSingleChildElement(spdModuleNode, "Marketing_Frequency");
            String marketingFrequency = getTrimmedTextOrEmpty(marketingFrequencyNode);
            Element maxTransferRateNode = findSingleChildElement(spdModuleNode, "Max_Transfer_Rate");
            String maxTransferRate = getTrimmedTextOrEmpty(maxTransferRateNode);
            CpuIdSpdModuleXmlModel spdModule = new CpuIdSpdModuleXmlModel(manufacturer,
                moduleSpecification, moduleSize, moduleType, marketingFrequency, maxTransferRate);
            spdModules.add(spdModule);
          }
        }
        spdInfo = new CpuIdSpdInfoXmlModel(spdModules.build());
      } else {
        spdInfo = new CpuIdSpdInfoXmlModel(ImmutableList.of());
      }

      // This value is read once per document from CPU_Info rather than CPUID_Info, so every
      // processor below sees the same value. The node found is cast to Element for the legacy
      // parser, which is given 6 as its precision argument.
      Node coreClockNode = docSearcher.node("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/Internal_Clock_Maximum/DoubleValue");

      // A missing node gives 0. The next line rounds to the nearest 100: 3456 becomes 34.56,
      // rounds to 35 and ends as 3500, while 3449 ends as 3400.
      int coreClock = (coreClockNode != null) ? parseLegacyDoubleValuElemToInt((Element) coreClockNode, 6) : 0;

      // Round clock speed to the nearest 100
      coreClock = (int) (Math.round(coreClock / Math.pow(10, 2)) * Math.pow(10, 2));

      // Each Processor child produces one model, and a missing Processors element leaves the list
      // empty. Counts and the stock clock default to 0 when absent or non-numeric, and other
      // fields default to empty text.
      Element processorsNode = findSingleChildElement(cpuIdInfoNode, "Processors");
      ImmutableList.Builder<CpuIdProcessorXmlModel> processors = ImmutableList.builder();
      if (processorsNode != null) {
        ImmutableList<Element> processorNodes = getElementChildren(processorsNode, "Processor");
        for (Element processorNode : processorNodes) {
          Element coreCountNode = findSingleChildElement(processorNode, "Core_Count");
          int coreCount = getTrimmedIntOr(coreCountNode, 0);
          Element threadCountNode = findSingleChildElement(processorNode, "Thread_Count");
          int threadCount = getTrimmedIntOr(threadCountNode, 0);
          Element processorNameNode = findSingleChildElement(processorNode, "Processor_Name");
          String processorName = getTrimmedTextOrEmpty(processorNameNode);
          Element processorFamilyNode = findSingleChildElement(processorNode, "Processor_Family");
          String processorFamily = getTrimmedTextOrEmpty(processorFamilyNode);
          Element processorExtendedFamilyNode = findSingleChildElement(processorNode, "Processor_Extended_Family");
          String processorExtendedFamily = getTrimmedTextOrEmpty(processorExtendedFamilyNode);
          Element processorModelNode = findSingleChildElement(processorNode, "Processor_Model");
          String processorModel = getTrimmedTextOrEmpty(processorModelNode);
          Element processorExtendedModelNode = findSingleChildElement(processorNode, "Processor_Extended_Model");
          String processorExtendedModel = getTrimmedTextOrEmpty(processorExtendedModelNode);
          Element processorSteppingIdNode = findSingleChildElement(processorNode, "Processor_Stepping_ID");
          String processorSteppingId = getTrimmedTextOrEmpty(processorSteppingIdNode);
          Element processorCodeNameNode = findSingleChildElement(processorNode, "Processor_Code_Name");
          String processorCodeName = getTrimmedTextOrEmpty(processorCodeNameNode);
          Element processorPackageNode = findSingleChildElement(processorNode, "Processor_Package");
          String processorPackage = getTrimmedTextOrEmpty(processorPackageNode);
          Element processorSpecificationNode = findSingleChildElement(processorNode, "Processor_Specification");
          String processorSpecification = getTrimmedTextOrEmpty(processorSpecificationNode);
          Element maxCacheLevelNode = findSingleChildElement(processorNode, "Max_Cache_Level");
          String maxCacheLevel = getTrimmedTextOrEmpty(maxCacheLevelNode);
          Element voltageIdNode = findSingleChildElement(processorNode, "Voltage_ID");
          String voltageId = getTrimmedTextOrEmpty(voltageIdNode);
          Element stockClockFrequencyNode = findSingleChildElement(processorNode, "Stock_Clock_Frequency");
          int stockClockFrequency = getTrimmedIntOr(stockClockFrequencyNode, 0);
          Element manufacturingProcessNode = findSingleChildElement(processorNode, "Manufacturing_Process");
          String manufacturingProcess = getTrimmedTextOrEmpty(manufacturingProcessNode);
          Element virtualTechnologyEnabledNode = findSingleChildElement(processorNode, "Virtual_Technology_Enabled");
          String virtualTechnologyEnabled = getTrimmedTextOrEmpty(virtualTechnologyEnabledNode);
          Element hyperThreadingEnabledNode = findSingleChildElement(processorNode, "Hyper_Threading_Enabled");
          String hyperThreadingEnabled = getTrimmedTextOrEmpty(hyperThreadingEnabledNode);
          // The raw, untrimmed text of every Processor_Instruction_Sets child is joined with
          // single spaces. For example, children "MMX" and "SSE" give "MMX SSE ", and the
          // substring drops the trailing space to leave "MMX SSE". With no such children the field
          // is null rather than empty text.
          ImmutableList<Element> instructionSetNodes = getElementChildren(processorNode, "Processor_Instruction_Sets");
          StringBuilder sb = new StringBuilder();
          for (Element instructionSet : instructionSetNodes) {
            sb.append(instructionSet.getTextContent()).append(' ');
          }
          String processorInstructionSets = (sb.length() == 0 ? null : sb.substring(0, sb.length() - 1));
          // Cores are collected in document order. While iterating, the stock clock is raised to
          // any core frequency above it, so a stated 3400 with cores at 3600 and 3700 becomes
          // 3700.
          Element coresNode = findSingleChildElement(processorNode, "Cores");
          ImmutableList.Builder<CoreXmlModel> cores = ImmutableList.builder();
          if (coresNode != null) {
            ImmutableList<Element> coreNodes = getElementChildren(coresNode, "Core");
            for (Element coreNode : coreNodes) {
              Element coreThreadCountNode = findSingleChildElement(coreNode, "Thread_Count");
              int coreThreadCount = getTrimmedIntOr(coreThreadCountNode, 0);
              Element coreClockFrequencyNode = findSingleChildElement(coreNode, "Core_Clock_Frequency");
              int coreClockFrequency = getTrimmedIntOr(coreClockFrequencyNode, 0);
              Element coreClockMultiplierNode = findSingleChildElement(coreNode, "Core_Clock_Multiplier");
              int coreClockMultiplier = getTrimmedIntOr(coreClockMultiplierNode, 0);
              Element coreTemperatureNode = findSingleChildElement(coreNode, "Core_Temperature");
              int coreTemperature = getTrimmedIntOr(coreTemperatureNode, 0);
              CoreXmlModel core = new CoreXmlModel(coreThreadCount, coreClockFrequency,
                  coreClockMultiplier, coreTemperature);
              cores.add(core);

              if (stockClockFrequency < coreClockFrequency) {
                stockClockFrequency = coreClockFrequency;
              }
            }
          }
          // A positive CPU_Info clock, already rounded to 100, replaces whatever the stated and
          // per-core values produced.
          if (coreClock > 0) {
            stockClockFrequency = coreClock;
          }

          // Both helpers query the whole document, not this processor. In a multi-processor
          // document, every processor therefore gets the same maximum clock and the same lower
          // bound for its stock clock.
          int maxClockFrequency = getCpuMaxCoreClock(docSearcher);
          int stockClock = getCpuCoreClock(docSearcher);

          // The stock clock is never lower than getCpuCoreClock's result: a stock value of 3600
          // and a helper result of 3700 give 3700.
          stockClockFrequency = Math.max(stockClock, stockClockFrequency);

          CpuIdProcessorXmlModel processor = new CpuIdProcessorXmlModel(coreCount, threadCount,
              processorName, processorFamily, processorExtendedFamily, processorModel,
              processorExtendedModel, processorSteppingId, processorCodeName, processorPackage,
              processorSpecification, maxCacheLevel, voltageId, stockClockFrequency, maxClockFrequency,
              manufacturingProcess, virtualTechnologyEnabled, hyperThreadingEnabled,
              processorInstructionSets,
              cores.build());
          processors.add(processor);
        }
      }

      // Starts from the no-argument loads model, so a missing Loads element still yields a value.
      CpuIdLoadsListXmlModel loadsList = new CpuIdLoadsListXmlModel();
      Element loadsListNode = findSingleChildElement(cpuIdInfoNode, "Loads");
      if (loadsListNode != null) {
        ImmutableList<Element> loadNodesList = getElementChildren(loadsListNode, "Load");

        ImmutableList.Builder<CpuIdLoadXmlModel> loadListBuilder = ImmutableList.builder();

        for (Element loadNode : loadNodesList) {
          // The Thread_Count text of each Load is passed as the model's first argument and, like
          // Highest_Freq, is kept as text.
          Element coreCountNode = findSingleChildElement(loadNode, "Thread_Count");
          String coreCount = getTrimmedTextOrEmpty(coreCountNode);
          Element highestFreqNode = findSingleChildElement(loadNode, "Highest_Freq");
          String highestFreq = getTrimmedTextOrEmpty(highestFreqNode);
          loadListBuilder.add(new CpuIdLoadXmlModel(coreCount, highestFreq));
        }

        // Max_Freq is read from the Loads element itself, not from any Load, and stays empty text
        // when absent.
        Element maxFreqNode = findSingleChildElement(loadsListNode, "Max_Freq");
        String maxFreqString = "";

        if (maxFreqNode != null) {
          maxFreqString = getTrimmedTextOrEmpty(maxFreqNode);
        }

        loadsList = new CpuIdLoadsListXmlModel(maxFreqString, loadListBuilder.build());
      }

      cpuIdInfo = new CpuIdInfoXmlModel(motherboard, memory, spdInfo, processors.build(), loadsList);
    } else {
      cpuIdInfo = new CpuIdInfoXmlModel();
    }
    return cpuIdInfo;
  }

  /**
   * Builds one model per GPU under System_Info/GPUZ_Info/GPUs, or the no-argument model when
   * GPUZ_Info is absent. A GPUZ_Info without GPUs gives a model with an empty list. All GPU fields
   * are kept as trimmed text.
   */
  private GpuzInfoXmlModel getGpuzInfoXmlModel(Element systemInfoNode, DocumentSearcher searcher) {
    Element gpuzInfoNode = findSingleChildElement(systemInfoNode, "GPUZ_Info");
    GpuzInfoXmlModel gpuzInfo;
    if (gpuzInfoNode != null) {
      ImmutableList.Builder<GpuXmlModel> gpus = ImmutableList.builder();
      Element gpusNode = findSingleChildElement(gpuzInfoNode, "GPUs");
      if (gpusNode != null) {
        ImmutableList<Element> gpuNodes = getElementChildren(gpusNode, "GPU");
        for (Element gpuNode : gpuNodes) {
          Element cardNameNode = findSingleChildElement(gpuNode, "CARD_NAME");
          String cardName = getTrimmedTextOrEmpty(cardNameNode);
          Element gpuNameNode = findSingleChildElement(gpuNode, "GPU_NAME");
          String gpuName = getTrimmedTextOrEmpty(gpuNameNode);
          Element vendorNameNode = findSingleChildElement(gpuNode, "VENDOR_NAME");
          String vendorName = getTrimmedTextOrEmpty(vendorNameNode);
          Element memSizeNode = findSingleChildElement(gpuNode, "MEM_SIZE");
          String memSize = getTrimmedTextOrEmpty(memSizeNode);
          Element memTypeNode = findSingleChildElement(gpuNode, "MEM_TYPE");
          String memType = getTrimmedTextOrEmpty(memTypeNode);
          Element processSizeNode = findSingleChildElement(gpuNode, "PROCESS_SIZE");
          String processSize = getTrimmedTextOrEmpty(processSizeNode);
          Element clockGpuNode = findSingleChildElement(gpuNode, "CLOCK_GPU");
          String clockGpu = getTrimmedTextOrEmpty(clockGpuNode);
          Element clockGpuDefaultNode = findSingleChildElement(gpuNode, "CLOCK_GPU_DEFAULT");
          String clockGpuDefault = getTrimmedTextOrEmpty(clockGpuDefaultNode);
          Element clockMemNode = findSingleChildElement(gpuNode, "CLOCK_MEM");
          String clockMem = getTrimmedTextOrEmpty(clockMemNode);
          Element clockMemDefaultNode = findSingleChildElement(gpuNode, "CLOCK_MEM_DEFAULT");
          String clockMemDefault = getTrimmedTextOrEmpty(clockMemDefaultNode);
          Element clockShaderNode = findSingleChildElement(gpuNode, "CLOCK_SHADER");
          String clockShader = getTrimmedTextOrEmpty(clockShaderNode);
          Element clockShaderDefaultNode = findSingleChildElement(gpuNode, "CLOCK_SHADER_DEFAULT");
          String clockShaderDefault = getTrimmedTextOrEmpty(clockShaderDefaultNode);
          Element clockBoostNode = findSingleChildElement(gpuNode, "CLOCK_GPU_BOOST");
          String clockBoost = getTrimmedTextOrEmpty(clockBoostNode);
          Element clockBoostDefaultNode = findSingleChildElement(gpuNode, "CLOCK_GPU_BOOST_DEFAULT");
          String clockBoostDefault = getTrimmedTextOrEmpty(clockBoostDefaultNode);
          Element driverVerNode = findSingleChildElement(gpuNode, "DRIVER_VER");
          String driverVer = getTrimmedTextOrEmpty(driverVerNode);
          Element driverDateNode = findSingleChildElement(gpuNode, "DRIVER_DATE");
          String driverDate = getTrimmedTextOrEmpty(driverDateNode);
          Element multiGpuStatusNode = findSingleChildElement(gpuNode, "MULTI_GPU_STATUS");
          String multiGpuStatus = getTrimmedTextOrEmpty(multiGpuStatusNode);

          // The available video memory does not depend on the GPU, so every GPU gets the same
          // value. When the query returns empty text, half the system memory is used, with integer
          // division: a Memory_Size of 16384 gives "8192", and a missing memory path gives "0".
          String availableMemory = searcher.xpath("System_Info/Available_Video_Memory/text()");
          if (availableMemory.isEmpty()) {
            availableMemory = Integer.toString(getTotalSystemMemoryForDevice(systemInfoNode.getOwnerDocument()) / 2);
          }

          // Displays are attached by matching this GPU's CARD_NAME against DXGI adapter
          // descriptions, so a card name that differs from every Description gets an empty display
          // list.
          GpuXmlModel gpu = new GpuXmlModel(cardName, gpuName, vendorName, memSize, availableMemory, memType,
              processSize, clockGpu, clockGpuDefault, clockBoost, clockBoostDefault, clockMem,
              clockMemDefault, clockShader, clockShaderDefault, driverVer, driverDate, multiGpuStatus,
              getDisplaysForGpu(searcher, cardName));
          gpus.add(gpu);
        }
      }
      gpuzInfo = new GpuzInfoXmlModel(gpus.build());
    } else {
      gpuzInfo = new GpuzInfoXmlModel();
    }
    return gpuzInfo;
  }

  /**
   * Finds every System_Info/DirectX_Info/DXGI/Adapter whose Description text equals gpuName and
   * turns each of its Output children into a display entry. If two adapters match, the outputs of
   * both are included, in document order.
   */
  private List<DisplayXmlModel> getDisplaysForGpu(DocumentSearcher searcher, String gpuName) {

    ImmutableList.Builder<DisplayXmlModel> displays = ImmutableList.builder();

    // gpuName is quoted through toXpathLiteral so that an apostrophe or double quote in a card
    // name cannot end the literal early. For "Card" the predicate is [Description/text()='Card'].
    String dxCriteria = "[Description/text()=" + toXpathLiteral(gpuName) + "]";
    List<Node> dxNodes = searcher.nodes("/System_Info/DirectX_Info/DXGI/Adapter" + dxCriteria);

    for (Node displayNode : dxNodes) {
      List<Node> outputnodes = searcher.nodes(displayNode, "Output");
      for (Node n : outputnodes) {
        String width = (searcher.xpath(n, "PhysicalWidth/text()"));
        String height = searcher.xpath(n, "PhysicalHeight/text()");
        String scaling = searcher.xpath(n, "ScalePercentage/text()");
        // The fallback description is the size derived from DesktopCoordinates, such as "(1920 x
        // 1080)", or empty text when those coordinates are unusable.
        String coordinates = getResolutionString(searcher.xpath(n, "DesktopCoordinates/text()"));
        String deviceName = searcher.xpath(n, "DeviceName/text()");
        // The fallback is replaced only when all three physical values are non-empty. For example,
        // 2560, 1440 and 125 produce "2560 x 1440, 125% DPI scaling"; the doubled percent sign in
        // the format emits one literal percent sign.
        if (!width.isEmpty() && !height.isEmpty() && !scaling.isEmpty()) {
          coordinates = String.format("%s x %s, %s%% DPI scaling", width, height, scaling);
        }
        displays.add(new DisplayXmlModel(deviceName, coordinates));
      }
    }

    return displays.build();
  }

  /**
   * Quotes a value as an XPath string literal, using concat() when it contains both quote kinds.
   */
  private String toXpathLiteral(String value) {
    // XPath 1.0 string literals have no escape sequence. A value without apostrophes is therefore
    // wrapped in single quotes, and a value with apostrophes but no double quotes is wrapped in
    // double quotes.
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    }
    if (value.indexOf('"') < 0) {
      return "\"" + value + "\"";
    }
    // Each apostrophe splits the value into single-quoted pieces joined by a double-quoted
    // apostrophe, so a'b"c becomes concat('a',"'",'b"c'). At least one apostrophe exists here, so
    // concat always gets two or more arguments.
    return "concat('" + value.replace("'", "',\"'\",'") + "')";
  }

  /**
   * Produces the resolution part of a string of the form: "Left,Top,Right,Bottom"
   */
  private String getResolutionString(String coordinateString) {

    // Only the differences between coordinates are used, so "0,0,1920,1080" and "-1920,0,0,1080"
    // both give "(1920 x 1080)". A count other than four parts, or a part that is not a plain
    // integer (for example one with a space), leaves the result empty because exceptions are
    // swallowed.
    String resolutionString = "";

    try {
      String[] coordinates = coordinateString.split(",");
      if (coordinates.length == 4) {
        int width = Integer.parseInt(coordinates[2]) - Integer.parseInt(coordinates[0]);
        int height = Integer.parseInt(coordinates[3]) - Integer.parseInt(coordinates[1]);
        resolutionString = "(" + width + " x " + height + ")";
      }
    } catch (Exception exception) {
    }

    return resolutionString;
  }

  /**
   * Reads GUID and Name from System_Info/Power_Scheme as trimmed text, each empty when missing.
   * Without Power_Scheme, the no-argument model is returned.
   */
  private PowerSchemeXmlModel getPowerSchemeModel(Element systemInfoNode) {
    Element powerSchemeNode = findSingleChildElement(systemInfoNode, "Power_Scheme");
    PowerSchemeXmlModel powerSchemeInfo;
    if (powerSchemeNode != null) {
      Element powerSchemeGuidNode = findSingleChildElement(powerSchemeNode, "GUID");
      String powerSchemeGuid = getTrimmedTextOrEmpty(powerSchemeGuidNode);
      Element powerSchemeNameNode = findSingleChildElement(powerSchemeNode, "Name");
      String powerSchemeName = getTrimmedTextOrEmpty(powerSchemeNameNode);
      powerSchemeInfo = new PowerSchemeXmlModel(powerSchemeGuid, powerSchemeName);
    } else {
      powerSchemeInfo = new PowerSchemeXmlModel();
    }
    return powerSchemeInfo;
  }

  /**
   * Scans every Core in the Loads section, across all loads and processors, and returns the
   * largest Freq that parses as an integer. Values such as "3500.5" or empty text throw
   * NumberFormatException and are skipped. With no usable value the result is 0. Unlike
   * getCpuCoreClock, the result is not rounded.
   */
  private int getCpuMaxCoreClock(DocumentSearcher searcher) {

    int maxClockFromSystemInfo = 0;
    for (Node node : searcher.nodes("/System_Info/CPUID_Info/Loads/Load/Processors/Processor/Cores/Core")) {
      String freqStr = searcher.xpath(node, "Freq/text()");
      try {
        int freq = Integer.parseInt(freqStr);
        if (freq > maxClockFromSystemInfo) {
          maxClockFromSystemInfo = freq;
        }
      } catch (NumberFormatException exception) {
      }
    }

    return maxClockFromSystemInfo;
  }

  /**
   * Tries three sources in order and stops at the first that gives a positive value. The sources
   * are CPU_Info's Internal_Clock_Maximum, then the largest CPUID_Core DoubleValue under
   * CPUID_Processors, then the largest Core_Clock_Frequency text under CPUID_Info/Processors. The
   * chosen value is rounded to the nearest 100 at the end, and 0 stays 0.
   */
  private int getCpuCoreClock(DocumentSearcher searcher) {

    int cpuCoreClock = 0;
    int maxCoreSpeed = 0;

    Node cpuCoreClockNode = searcher.node("/System_Info/CPU_Info/Central_Processing_Units/Central_Processing_Unit/Internal_Clock_Maximum/DoubleValue");
    cpuCoreClock = (cpuCoreClockNode != null) ?
        parseLegacyDoubleValuElemToInt((Element) cpuCoreClockNode, 6) :
        0;
    if (cpuCoreClock == 0) {
      for (Node node : searcher.nodes("/System_Info/CPUID_Info/CPUID_Processors/CPUID_Processor/CPUID_Cores/CPUID_Core/Core_Clock_Frequency/DoubleValue")) {
        int speed = toInt(node, 0);
        if (speed > maxCoreSpeed) {
          maxCoreSpeed = speed;
        }
      }
      if (maxCoreSpeed == 0) {
        for (Node node : searcher.nodes("/System_Info/CPUID_Info/Processors/Processor/Cores/Core")) {
          int speed = 0;
          try {
            String freqStr = searcher.xpath(node, "Core_Clock_Frequency/text()");
            // Plain text is parsed as a double and rounded half up, so "3599.6" counts as 3600.
            // Unparseable text, or anything thrown by the lookup, counts as 0.
            speed = (int) Math.round(Double.parseDouble(freqStr));
          } catch (Exception exception) {
            speed = 0;
          }
          if (speed > maxCoreSpeed) {
            maxCoreSpeed = speed;
          }
        }
      }

      // This feeds the rounding below: a fallback maximum of 3649 becomes 36.49, rounds to 36 and
      // ends as 3600.
      cpuCoreClock = maxCoreSpeed;
    }
    // Round clock speed to the nearest 100
    cpuCoreClock = (int) (Math.round(cpuCoreClock / Math.pow(10, 2)) * Math.pow(10, 2));

    return cpuCoreClock;
  }

  private int toInt(Node doubleValueNode, int precision) {
    return (int) toDouble(doubleValueNode, precision);
  }

  /**
   * Reads a DoubleValue element: its trimmed text is the number, and its optional base and exp
   * attributes are passed with the requested precision to changePrecision. A null node or
   * unparseable text gives 0 and no exception.
   */
  private double toDouble(Node doubleValueNode, int precision) {
    try {
      if (doubleValueNode == null) {
        return 0;
      }

      // Get the main value
      double num = Double.parseDouble(doubleValueNode.getTextContent().trim());

      int base = 0;
      int exp = 0;
      // When an attribute is missing, getNamedItem returns null, so the later getTextContent call
      // throws and the catch sets the value to 0. A non-integer attribute value ends the same way.
      Node baseNode = doubleValueNode.getAttributes().getNamedItem("base");
      Node expNode = doubleValueNode.getAttributes().getNamedItem("exp");
      try {
        base = Integer.parseInt(baseNode.getTextContent());
      } catch (Exception e) {
        base = 0;
      }
      try {
        exp = Integer.parseInt(expNode.getTextContent());
      } catch (Exception e) {
        exp = 0;
      }

      // if hexadecimal
      if (base == 16) {
        // Because 16^n equals 2^(4n), exp 3 with base 16 becomes exp 12 with base 2 and describes
        // the same power.
        exp *= 4;
        base = 2; // Use binary exponent
      }

      return changePrecision(precision, num, base, exp);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

}
