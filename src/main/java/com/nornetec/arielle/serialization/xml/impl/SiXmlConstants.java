/*
 * Holds the element names used when system information is written to or read from XML, grouped by
 * source: general system info, operating system, storage devices, batteries, motherboard and CPU,
 * memory modules, graphics cards, per-core processor data, CPU load logs and the power scheme. All
 * members are public static final String values with no behaviour, so they are compile-time
 * constants that Java copies into every class that uses them; after changing a value, recompile
 * those classes too. Several constants share the same text, so a tag name alone does not always
 * say which constant produced it.
 */
package com.nornetec.arielle.serialization.xml.impl;

/**
 * Final so it cannot be extended; it only groups constants and holds no state.
 */
public final class SiXmlConstants {

  // Deserialize/serialize system information

  // System Info
  public static final String NODE_SYSTEM_INFO = "System_Info";
  /**
   * Unlike the other values this one contains a space, which XML does not allow in an element
   * name, so it can only appear as text or attribute content, not as a tag.
   */
  public static final String NODE_NO_SYSTEM_INFO = "No System_Info";
  /**
   * Same text as NODE_WINDOWS_VERSION; the two are separate constants, so changing one leaves the
   * other unchanged.
   */
  public static final String NODE_VERSION = "Version";
  // OS Info
  public static final String NODE_OPERATING_SYSTEM_INFO = "Operating_System_Info";
  /**
   * Same text, "Name", as NODE_POWER_SCHEME_NAME.
   */
  public static final String NODE_NAME = "Name";
  public static final String NODE_MODEL = "Model";
  public static final String NODE_WINDOWS_ENVIRONMENT = "Windows_Environment";
  /**
   * Equal to NODE_VERSION, so an element named by either cannot be told apart by its tag alone.
   */
  public static final String NODE_WINDOWS_VERSION = "Version";
  public static final String NODE_DESKTOP_WIDTH = "Desktop_Width";
  public static final String NODE_DESKTOP_HEIGHT = "Desktop_Height";
  // Storage devices
  public static final String NODE_DOUBLE_VALUE = "DoubleValue";
  public static final String NODE_STORAGE_DEVICES = "Storage_Devices";
  public static final String NODE_STORAGE_DEVICE = "Storage_Device";
  /**
   * The tag is just "Size"; the byte unit appears only in the constant's name, not in the written
   * document.
   */
  public static final String NODE_STORAGE_SIZE_IN_BYTES = "Size";
  public static final String NODE_STORAGE_WRITE_CACHE_ENABLED = "Write_cache_enabled";
  /**
   * The tag keeps the lower-case words exactly as written, since XML names are case-sensitive.
   */
  public static final String NODE_STORAGE_WRITE_CACHE_IS_POWER_PROTECTED =
      "Write_cache_is_power_protected";
  /**
   * The tag is just "Capacity"; as with Size, the unit lives only in the constant's name.
   */
  public static final String NODE_STORAGE_CAPACITY_IN_BYTES = "Capacity";
  // WMI Info
  public static final String NODE_WMI_INFO = "WMI_Info";
  public static final String NODE_BATTERIES = "Batteries";
  public static final String NODE_BATTERY = "Battery";
  // CPUID Info
  public static final String NODE_CPUID_INFO = "CPUID_Info";
  public static final String NODE_MOTHERBOARD = "Motherboard";
  public static final String NODE_BIOS_VENDOR = "BIOS_Vendor";
  public static final String NODE_BIOS_VERSION = "BIOS_Version";
  public static final String NODE_BIOS_DATE = "BIOS_Date";
  public static final String NODE_MAINBOARD_VENDOR = "Mainboard_Vendor";
  public static final String NODE_MAINBOARD_MODEL = "Mainboard_Model";
  public static final String NODE_SYSTEM_PRODUCT_NAME = "System_Product_Name";
  public static final String NODE_NORTHBRIDGE_VENDOR = "North_Bridge_Vendor";
  public static final String NODE_NORTHBRIDGE_MODEL = "North_Bridge_Model";
  public static final String NODE_CPU_INFO = "CPU_Info";
  public static final String NODE_PHYSICAL_PROCESSORS = "Physical_Processors";
  public static final String NODE_LOGICAL_PROCESSORS = "Logical_Processors";
  public static final String NODE_LOCALE = "Locale";
  public static final String NODE_MEMORY = "Memory";
  public static final String NODE_CLOCK_FREQUENCY = "Clock_Frequency";
  public static final String NODE_CAS_LATENCY = "CAS_Latency";
  public static final String NODE_RAS_TO_CAS_DELAY = "RAS_To_CAS_Delay";
  public static final String NODE_RAS_PRECHARGE = "RAS_Precharge";
  public static final String NODE_TRAS = "TRAS";
  public static final String NODE_COMMAND_RATE = "Command_Rate";
  public static final String NODE_MEMORY_SIZE = "Memory_Size";
  /**
   * Same text as NODE_CLOCK_FREQUENCY above, so either constant produces and matches the same tag.
   */
  public static final String NODE_CLOCK_FREQ = "Clock_Frequency";
  public static final String NODE_MEMORY_TYPE = "Memory_Type";
  // SPD Info
  public static final String NODE_SPD_INFO = "SPD_Info";
  public static final String NODE_SPD_MODULES = "SPD_Modules";
  public static final String NODE_SPD_MODULE = "SPD_Module";
  public static final String NODE_MANUFACTURER = "Manufacturer";
  public static final String NODE_MODULE_SPECIFICATION = "Module_Specification";
  public static final String NODE_MODULE_SIZE = "Module_Size";
  public static final String NODE_MODULE_TYPE = "Module_Type";
  public static final String NODE_MARKETING_FREQUENCY = "Marketing_Frequency";
  public static final String NODE_MAX_TRANSFER_RATE = "Max_Transfer_Rate";
  // GPU Info
  public static final String NODE_GPUZ_INFO = "GPUZ_Info";
  public static final String NODE_GPUS = "GPUs";
  public static final String NODE_GPU = "GPU";
  /**
   * From here the values are upper case, unlike the mixed-case names above; XML matching is
   * case-sensitive, so CARD_NAME and Card_Name would be different tags.
   */
  public static final String NODE_CARD_NAME = "CARD_NAME";
  public static final String NODE_GPU_NAME = "GPU_NAME";
  public static final String NODE_VENDOR_NAME = "VENDOR_NAME";
  public static final String NODE_MEM_SIZE = "MEM_SIZE";
  public static final String NODE_MEM_TYPE = "MEM_TYPE";
  public static final String NODE_PROCESS_SIZE = "PROCESS_SIZE";
  public static final String NODE_CLOCK_GPU = "CLOCK_GPU";
  public static final String NODE_CLOCK_GPU_DEFAULT = "CLOCK_GPU_DEFAULT";
  public static final String NODE_CLOCK_MEM = "CLOCK_MEM";
  public static final String NODE_CLOCK_MEM_DEFAULT = "CLOCK_MEM_DEFAULT";
  public static final String NODE_CLOCK_SHADER = "CLOCK_SHADER";
  public static final String NODE_CLOCK_SHADER_DEFAULT = "CLOCK_SHADER_DEFAULT";
  public static final String NODE_DRIVER_VER = "DRIVER_VER";
  public static final String NODE_DRIVER_DATE = "DRIVER_DATE";
  public static final String NODE_MULTI_GPU_STATUS = "MULTI_GPU_STATUS";
  /**
   * The constant name drops GPU but the tag is CLOCK_GPU_BOOST; code matching by text must use the
   * value, not the constant name.
   */
  public static final String NODE_CLOCK_BOOST = "CLOCK_GPU_BOOST";
  public static final String NODE_CLOCK_BOOST_DEFAULT = "CLOCK_GPU_BOOST_DEFAULT";
  /**
   * Processor and core names go back to mixed case even though they follow the GPU block.
   */
  public static final String NODE_PROCESSORS = "Processors";
  public static final String NODE_PROCESSOR = "Processor";
  public static final String NODE_CORE_COUNT = "Core_Count";
  public static final String NODE_THREAD_COUNT = "Thread_Count";
  public static final String NODE_PROCESSOR_NAME = "Processor_Name";
  public static final String NODE_PROCESSOR_FAMILY = "Processor_Family";
  public static final String NODE_PROCESSOR_EXTENDED_FAMILY = "Processor_Extended_Family";
  public static final String NODE_PROCESSOR_MODEL = "Processor_Model";
  public static final String NODE_PROCESSOR_EXTENDED_MODEL = "Processor_Extended_Model";
  public static final String NODE_PROCESSOR_STEPPING_ID = "Processor_Stepping_ID";
  public static final String NODE_PROCESSOR_CODE_NAME = "Processor_Code_Name";
  public static final String NODE_PROCESSOR_PACKAGE = "Processor_Package";
  public static final String NODE_PROCESSOR_SPECIFICATION = "Processor_Specification";
  public static final String NODE_MAX_CACHE_LEVEL = "Max_Cache_Level";
  public static final String NODE_VOLTAGE_ID = "Voltage_ID";
  public static final String NODE_STOCK_CLOCK_FREQUENCY = "Stock_Clock_Frequency";
  public static final String NODE_MANUFACTURING_PROCESS = "Manufacturing_Process";
  public static final String NODE_VIRTUAL_TECHNOLOGY_ENABLED = "Virtual_Technology_Enabled";
  public static final String NODE_HYPER_THREADING_ENABLED = "Hyper_Threading_Enabled";
  public static final String NODE_PROCESSOR_INSTRUCTION_SETS = "Processor_Instruction_Sets";
  public static final String NODE_CORES = "Cores";
  public static final String NODE_CORE = "Core";
  public static final String NODE_CORE_CLOCK_FREQUENCY = "Core_Clock_Frequency";
  public static final String NODE_CORE_CLOCK_MULTIPLIER = "Core_Clock_Multiplier";
  public static final String NODE_CORE_TEMPERATURE = "Core_Temperature";
  // Cpu Log
  public static final String NODE_LOAD = "Load";
  public static final String NODE_LOADS = "Loads";
  public static final String NODE_MAX_FREQ = "Max_Freq";
  public static final String NODE_HIGHEST_FREQ = "Highest_Freq";

  // PowerScheme info
  public static final String NODE_POWER_SCHEME_INFO = "Power_Scheme";
  /**
   * The tag is just GUID, and the name tag below is "Name", the same text as NODE_NAME.
   */
  public static final String NODE_POWER_SCHEME_GUID = "GUID";
  public static final String NODE_POWER_SCHEME_NAME = "Name";
}
