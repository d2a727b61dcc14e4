/*
 * Collects a processor's description (counts, names, frequencies, temperature, feature flags, and
 * lists of instruction sets, cores and caches) as a mutable bean that Jackson serializes.
 * Frequency and temperature values are stored as ints but written to JSON as strings through
 * formatted getters, which turn zero or negative values into empty strings. The three lists start
 * empty and are replaced wholesale, either by their setters or by the add methods, which copy the
 * current list and append one element.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.util.ODataIgnore;
import com.google.common.collect.ImmutableList;

/**
 * Class-level NON_DEFAULT makes Jackson omit properties whose values equal those of a newly
 * constructed instance, so unset counts, flags and strings, and the empty lists, are not written.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CentralProcessingUnit
{
  private int coreCount;
  private int threadCount;
  private String name;
  private String processorCodeName;
  private String modelIdentifier;
  private String processorPackage;
  private String processorSpecification;
  private String voltageId;
  private int manufacturingProcessNm;
  private int stockFrequencyMhz;
  private int maxFrequencyMhz;
  private int averageFrequencyMhz;
  private int averageTemperature;
  private boolean hyperThreadingCapable;
  private boolean hyperThreadingEnabled;
  private boolean virtualTechnologyCapable;
  private boolean virtualTechnologyEnabled;
  /**
   * Lists start as empty immutable lists rather than null, so the add methods can copy them on
   * first use.
   */
  private ImmutableList<InstructionSet> instructionSets = ImmutableList.of();
  private ImmutableList<CpuCore> cores= ImmutableList.of();
  private ImmutableList<Cache> caches= ImmutableList.of();
  /**
   * May stay null; no default is assigned.
   */
  private CpuRegistryIds registryIds;
  private CpuExtendedRegistryIds extendedRegistryIds;

  /**
   * Thread and core counts are stored as given; nothing ties them to the cores list or the
   * hyper-threading flags.
   */
  public int getThreadCount()
  {
    return threadCount;
  }

  public void setThreadCount(int threadCount)
  {
    this.threadCount = threadCount;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getProcessorCodeName()
  {
    return processorCodeName;
  }

  public void setProcessorCodeName(String processorCodeName)
  {
    this.processorCodeName = processorCodeName;
  }

  public String getModelIdentifier()
  {
    return modelIdentifier;
  }

  public void setModelIdentifier(String modelIdentifier)
  {
    this.modelIdentifier = modelIdentifier;
  }

  public String getProcessorPackage()
  {
    return processorPackage;
  }

  public void setProcessorPackage(String processorPackage)
  {
    this.processorPackage = processorPackage;
  }

  public String getVoltageId()
  {
    return voltageId;
  }

  public void setVoltageId(String voltageId)
  {
    this.voltageId = voltageId;
  }

  public int getManufacturingProcessNm() {
    return manufacturingProcessNm;
  }

  public void setManufacturingProcessNm(int manufacturingProcess) {
    this.manufacturingProcessNm = manufacturingProcess;
  }

  /**
   * Hidden from JSON so the formatted getter below supplies the stockFrequencyMhz property
   * instead.
   */
  @JsonIgnore
  public int getStockFrequencyMhz() {
    return stockFrequencyMhz;
  }

  @JsonProperty("stockFrequencyMhz")
  public String getFormattedStockFrequencyMhz() {
    // For example 3400 becomes "3400"; 0, the unset value, becomes "", which NON_DEFAULT then
    // leaves out.
    return stockFrequencyMhz > 0 ? String.format("%d", Integer.valueOf(stockFrequencyMhz)) : "";
  }

  public void setStockFrequencyMhz(int stockFrequencyMhz) {
    this.stockFrequencyMhz = stockFrequencyMhz;
  }

  /**
   * Like the stock value, the max frequency reaches JSON only as a string through its formatted
   * getter.
   */
  @JsonIgnore
  public int getMaxFrequencyMhz() {
    return maxFrequencyMhz;
  }

  @JsonProperty("maxFrequencyMhz")
  public String getFormattedMaxFrequencyMhz() {
    return maxFrequencyMhz > 0 ? String.format("%d", Integer.valueOf(maxFrequencyMhz)) : "";
  }

  /**
   * There is no plain int getter for the average values, so JSON sees only these string forms.
   */
  @JsonProperty("averageFrequencyMhz")
  public String getFormattedAverageFrequencyMhz() {
    return averageFrequencyMhz > 0 ? String.format("%d", Integer.valueOf(averageFrequencyMhz)) : "";
  }

  @JsonProperty("averageTemperature")
  public String getFormattedAverageTemperature() {
    return averageTemperature > 0 ? String.format("%d", Integer.valueOf(averageTemperature)) : "";
  }

  public void setAverageFrequencyMhz(int averageFrequencyMhz) {
    this.averageFrequencyMhz = averageFrequencyMhz;
  }

  public void setAverageTemperature(int averageTemperature) {
    this.averageTemperature = averageTemperature;
  }

  public void setMaxFrequencyMhz(int maxFrequencyMhz) {
    this.maxFrequencyMhz = maxFrequencyMhz;
  }

  /**
   * Capable and enabled flags are independent booleans; nothing stops enabled being true while
   * capable is false.
   */
  public boolean isHyperThreadingCapable()
  {
    return hyperThreadingCapable;
  }

  public void setHyperThreadingCapable(boolean hyperThreadingCapable)
  {
    this.hyperThreadingCapable = hyperThreadingCapable;
  }

  public boolean isHyperThreadingEnabled()
  {
    return hyperThreadingEnabled;
  }

  public void setHyperThreadingEnabled(boolean hyperThreadingEnabled)
  {
    this.hyperThreadingEnabled = hyperThreadingEnabled;
  }

  public boolean isVirtualTechnologyCapable()
  {
    return virtualTechnologyCapable;
  }

  public void setVirtualTechnologyCapable(boolean virtualTechnologyCapable)
  {
    this.virtualTechnologyCapable = virtualTechnologyCapable;
  }

  public boolean isVirtualTechnologyEnabled()
  {
    return virtualTechnologyEnabled;
  }

  public void setVirtualTechnologyEnabled(boolean virtualTechnologyEnabled)
  {
    this.virtualTechnologyEnabled = virtualTechnologyEnabled;
  }

  @ODataIgnore
  public ImmutableList<InstructionSet> getInstructionSets()
  {
    return instructionSets;
  }

  /**
   * Replaces the list outright; a later add call appends to whatever list was set here.
   */
  public void setInstructionSets(ImmutableList<InstructionSet> instructionSets)
  {
    this.instructionSets = instructionSets;
  }

  @ODataIgnore
  public ImmutableList<CpuCore> getCores()
  {
    return cores;
  }

  public void setCores(ImmutableList<CpuCore> cores)
  {
    this.cores = cores;
  }

  @ODataIgnore
  public ImmutableList<Cache> getCaches()
  {
    return caches;
  }

  public void setCaches(ImmutableList<Cache> caches)
  {
    this.caches = caches;
  }

  public int getCoreCount()
  {
    return coreCount;
  }

  public void setCoreCount(int coreCount)
  {
    this.coreCount = coreCount;
  }

  /**
   * Builds a new immutable list of the old elements plus the new one, keeping insertion order;
   * each call copies the whole list, and Guava's builder rejects a null element with an exception.
   */
  public void addInstructionSet(InstructionSet instructionSet)
  {
    ImmutableList.Builder<InstructionSet> sets = ImmutableList.builder();
    sets.addAll(this.instructionSets);
    sets.add(instructionSet);
    this.instructionSets = sets.build();
  }

  /**
   * Same copy-and-append pattern as addInstructionSet; a list passed earlier to setCaches is
   * replaced, not changed.
   */
  public void addCache(Cache cache)
  {
    ImmutableList.Builder<Cache> sets = ImmutableList.builder();
    sets.addAll(this.caches);
    sets.add(cache);
    this.caches = sets.build();
  }

  public void addCore(CpuCore core)
  {
    ImmutableList.Builder<CpuCore> sets = ImmutableList.builder();
    sets.addAll(this.cores);
    sets.add(core);
    this.cores = sets.build();
  }

  public String getProcessorSpecification()
  {
    return processorSpecification;
  }

  public void setProcessorSpecification(String processorSpecification)
  {
    this.processorSpecification = processorSpecification;
  }

  public CpuRegistryIds getRegistryIds() {
    return registryIds;
  }

  public void setRegistryIds(CpuRegistryIds registryIds) {
    this.registryIds = registryIds;
  }

  public CpuExtendedRegistryIds getExtendedRegistryIds() {
    return extendedRegistryIds;
  }

  public void setExtendedRegistryIds(CpuExtendedRegistryIds extendedRegistryIds) {
    this.extendedRegistryIds = extendedRegistryIds;
  }
}
