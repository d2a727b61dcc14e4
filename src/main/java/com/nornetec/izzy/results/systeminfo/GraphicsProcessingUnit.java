/*
 * Collects what is known about one GPU: identity, PCI id, clocks, memory, driver, feature level,
 * LUIDs, attached displays, temperature, type, WDDM version and a multi-GPU flag. It is a Jackson
 * bean that leaves null fields out of the JSON, but primitive fields such as averageTemperature
 * are always written. Some values, among them busInterface, resizableBar, wddm and
 * averageTemperature, have getters only and are set through the full constructor. Helper methods
 * answer lookups by LUID and by feature-level constant.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.nornetec.arielle.model.util.ODataIgnore;
import com.google.common.collect.ImmutableList;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GraphicsProcessingUnit {

  private String name;
  private String codeName;
  private String manufacturingProcess;
  private String busInterface;
  private PciDeviceId pciDeviceId;
  private GpuClockFrequency clockSpeed;
  private GpuMemory memory;
  private DriverInfo driverInfo;
  private GpuFeatureLevel featureLevel;
  private Long[] luids;
  private ImmutableList<DisplayDevice> displays;
  private int averageTemperature;
  /**
   * Defaults to UNKNOWN, so the no-argument constructor leaves the type non-null.
   */
  private GpuType gpuType = GpuType.UNKNOWN;
  private String resizableBar;
  private int wddm; // WDDM (Windows Display Driver Model) version
  private boolean sli;

  public GraphicsProcessingUnit() {
  }

  /**
   * Arguments are stored as passed. The luids array is kept by reference, so later changes to the
   * caller's array show here.
   */
  public GraphicsProcessingUnit(
      String name,
      String codeName,
      String manufacturingProcess,
      String busInterface,
      PciDeviceId pciDeviceId,
      GpuClockFrequency clockSpeed,
      GpuMemory memory,
      DriverInfo driverInfo,
      GpuFeatureLevel featureLevel,
      Long[] luids,
      ImmutableList<DisplayDevice> displays,
      int averageTemperature,
      GpuType gpuType,
      String resizableBar,
      int wddm,
      boolean sli
  ) {
    this.name = name;
    this.codeName = codeName;
    this.manufacturingProcess = manufacturingProcess;
    this.busInterface = busInterface;
    this.pciDeviceId = pciDeviceId;
    this.clockSpeed = clockSpeed;
    this.memory = memory;
    this.driverInfo = driverInfo;
    this.featureLevel = featureLevel;
    this.luids = luids;
    this.displays = displays;
    this.averageTemperature = averageTemperature;
    this.gpuType = gpuType;
    this.resizableBar = resizableBar;
    this.wddm = wddm;
    this.sli = sli;
  }

  public PciDeviceId getPciDeviceId() {
    return pciDeviceId;
  }

  public void setPciDeviceId(PciDeviceId pciDeviceId) {
    this.pciDeviceId = pciDeviceId;
  }

  public GpuClockFrequency getClockSpeed() {
    return clockSpeed;
  }

  public void setClockSpeed(GpuClockFrequency clockSpeed) {
    this.clockSpeed = clockSpeed;
  }

  public GpuMemory getMemory() {
    return memory;
  }

  public void setMemory(GpuMemory memory) {
    this.memory = memory;
  }

  public DriverInfo getDriverInfo() {
    return driverInfo;
  }

  public void setDriverInfo(DriverInfo driverInfo) {
    this.driverInfo = driverInfo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCodeName() {
    return this.codeName;
  }

  public void setCodeName(String codeName) {
    this.codeName = codeName;
  }

  public String getResizableBar() {
    return this.resizableBar;
  }

  public String getManufacturingProcess() {
    return manufacturingProcess;
  }

  public void setManufacturingProcess(String manufacturingProcess) {
    this.manufacturingProcess = manufacturingProcess;
  }

  public String getBusInterface() {
    return busInterface;
  }

  public GpuFeatureLevel getFeatureLevel() {
    return this.featureLevel;
  }

  public void setFeatureLevel(GpuFeatureLevel featureLevel) {
    this.featureLevel = featureLevel;
  }

  /**
   * Backed by the sli field; Jackson names this property multiGpuSetup after the accessors.
   */
  public void setMultiGpuSetup(boolean multiGpuSetup) {
    this.sli = multiGpuSetup;
  }

  public boolean isMultiGpuSetup() {
    return this.sli;
  }

  @ODataIgnore
  public ImmutableList<DisplayDevice> getDisplays() {
    // Returns an empty list instead of null, so callers can iterate over it without a check.
    if (displays == null) {
      return ImmutableList.of();
    }
    return displays;
  }

  public void setDisplays(ImmutableList<DisplayDevice> displays) {
    this.displays = displays;
  }

  public String toIdentifierString() {
    // String concatenation writes "null" for a missing name or code name, giving for example "Name
    // (null)".
    return getName() + " (" + getCodeName() + ")";
  }

  /**
   * Kept out of the JSON because the value is derived. It needs a non-null feature level and
   * D3dFeatureLevel; otherwise a NullPointerException is thrown.
   */
  @JsonIgnore
  public int getDxFeatureConstant() {
    return getFeatureLevel().getDxFeatureLevel().getDxConstant();
  }

  public int getAverageTemperature() {
    return averageTemperature;
  }

  public GpuType getGpuType() {
    return gpuType;
  }

  public void setGpuType(GpuType type) {
    this.gpuType = type;
  }

  public int getWddm() {
    return wddm;
  }

  /**
   * Returns the first LUID, or 0 if there is none.
   */
  public long getLuid() {
    // The element is unboxed, so a null first entry throws a NullPointerException; a null or empty
    // array gives 0.
    if (luids != null && luids.length > 0) {
      return luids[0];
    }

    return 0;
  }

  @JsonIgnore
  public boolean hasLuid(long luid) {
    boolean luidFound = false;
    if (luids != null) {
      // Scans every entry without stopping at a match. The result is true if any entry equals
      // luid, and false for a null array.
      for (long id : luids) {
        if (id == luid) {
          luidFound = true;
        }
      }
    }

    return luidFound;
  }
}
