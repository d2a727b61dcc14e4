/*
 * Holds the whole state of one benchmark run: product and application info items, the selected
 * tests, the workload sets with their per-pass results, benchmark-level results, run errors,
 * execution state and battery samples. Collections are immutable Guava values that each add or
 * remove method rebuilds and reassigns, except the battery sample list. Workloads are reached
 * through a flattened list built from the sets in order, and the execution state's workload index
 * points into that list. Scores for a pass are taken from benchmark-level results first and then
 * from workload results. Each battery sample also rewrites the timing info items in the
 * application info.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.impl.CompoundResultTypeImpl;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.OpenclDeviceId;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.RunErrorUtil;
import com.nornetec.arielle.util.BenchmarkTestFamilyUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of full benchmark run. Benchmark test info, results, results and test
 * settings.
 *
 */
public class BenchmarkRunState extends AbstractWorkloadSettingSource {
  private static final Logger logger = LoggerFactory.getLogger(BenchmarkRunState.class);

  /**
   * Starts as UNKNOWN, which isEmpty uses as one of its emptiness tests; setProduct rejects null.
   */
  @JsonIgnore
  private Product product = Product.UNKNOWN;
  /**
   * Many derived values are read from this as string info items: product version, default-settings
   * flag, upgrade key and the battery timing counters.
   */
  private ApplicationInfo applicationInfo = new ApplicationInfo();

  /**
   * Source for every flattened workload lookup; getAllWorkloads concatenates the sets' workloads
   * in this list's order.
   */
  @JsonIgnore
  private ImmutableList<WorkloadSet> sets = ImmutableList.of();
  /**
   * Benchmark-level results, matched by the pair of result type and pass index; pass index -1 is
   * read as the benchmark-level pass by getScoresForPassIndex.
   */
  private ImmutableList<BenchmarkResult> results = ImmutableList.of();

  @JsonIgnore
  private ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems = ImmutableList.of();
  @JsonIgnore
  private ImmutableSet<WorkloadSetType> selectedWorkloadSetTypes = ImmutableSet.of();
  @JsonIgnore
  private ImmutableSet<InstalledWorkload> installedWorkloads = ImmutableSet.of();
  @JsonIgnore
  private ImmutableList<BenchmarkRunError> runErrors = ImmutableList.of();
  /**
   * Supplies the looping counter used as the pass index and the current workload index used by
   * integrateCurrentWorkloadResult.
   */
  @JsonIgnore
  private BmRunExecutionState bmRunExecutionState = BmRunExecutionState.INITIAL_FSM_STATE;

  @JsonIgnore
  private File tempDirectory = null;

  /**
   * Mutable list of battery percentages, one per addBatteryLevel call; getBatteryLevel hands out
   * this same list.
   */
  @JsonIgnore
  private List<Integer> batteryLevel = new ArrayList<>();
  // idle and running time are counted per added battery level sample
  @JsonIgnore
  private int idleTime = 0;
  /**
   * Per-pass counters; idleTime also acts as the mode flag, where -1 means samples count as
   * running time (set by setCollectingRunningTime(true)) and any value of 0 or more means samples
   * count as idle time.
   */
  @JsonIgnore
  private int runningTime = 0;
  /**
   * Run-wide totals; unlike the per-pass counters, setCollectingRunningTime never resets them.
   */
  @JsonIgnore
  private int totalIdleTime = 0;
  @JsonIgnore
  private int totalRunningTime = 0;

  /**
   * Every constructor chains here, so a null product fails at once with NullPointerException from
   * the precondition.
   */
  public BenchmarkRunState(Product product) {
    setProduct(product);
  }

  public BenchmarkRunState(Product product, Version productVersion) {
    this(product);
    setProductVersion(productVersion);
  }

  public BenchmarkRunState(Product product,
                           Version productVersion,
                           BenchmarkTestInfoItem benchmarkTestInfoItem) {
    this(product, productVersion);
    // The item goes through addBenchmarkTestInfoitem, so it lands at the front of the list.
    addBenchmarkTestInfoitem(benchmarkTestInfoItem);
  }

  public BenchmarkRunState(Product product,
                           Version productVersion,
                           BenchmarkTestInfoItem benchmarkTestInfoItem,
                           ImmutableList<ConcreteSetting> benchmarkSettings) {
    this(product, productVersion, benchmarkTestInfoItem);
    setSettings(benchmarkSettings);
  }

  /**
   * The new entry is placed before the existing ones; ImmutableSet keeps first-seen order and
   * drops an equal duplicate, so re-adding an equal entry moves it to the front.
   */
  public void addInstalledWorkload(WorkloadType workloadType, Version version) {
    ImmutableSet.Builder<InstalledWorkload> builder = ImmutableSet.builder();
    builder.add(new InstalledWorkload(workloadType, version));
    builder.addAll(installedWorkloads);
    installedWorkloads = builder.build();
  }

  /**
   * One entry per info item, in list order; unlike getSelectedTestAndPresetTypes it keeps
   * duplicates and ignores whether the test is selected.
   */
  public ImmutableList<TestAndPresetType> getTests() {
    ImmutableList.Builder<TestAndPresetType> types = ImmutableList.builder();
    for (BenchmarkTestInfoItem item : getBenchmarkTestInfoItems()) {
      types.add(item.getTestAndPresetType());
    }
    return types.build();
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    Preconditions.checkNotNull(product);
    this.product = product;
  }

  public ApplicationInfo getApplicationInfo() {
    return applicationInfo;
  }

  public void setApplicationInfo(ApplicationInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }

  /**
   * Prepends the new item, so the most recently added item is seen first by every list-order
   * lookup such as findFirstExplicitBenchmarkTestInfoitem and findBenchmarkTestInfoItem.
   */
  public void addBenchmarkTestInfoitem(BenchmarkTestInfoItem benchmarkTestInfoItem) {
    ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();
    builder.add(benchmarkTestInfoItem);
    builder.addAll(getBenchmarkTestInfoItems());
    setBenchmarkTestInfoItems(builder.build());
  }

  /**
   * Returns the first EXPLICIT item in list order; since adds prepend, after adding explicit items
   * A then B this returns B. An empty list or one with no EXPLICIT item throws
   * IllegalArgumentException.
   */
  public BenchmarkTestInfoItem findFirstExplicitBenchmarkTestInfoitem() {
    for (BenchmarkTestInfoItem bmTestInfoItem : getBenchmarkTestInfoItems()) {
      if (TestRunType.EXPLICIT == bmTestInfoItem.getTestRunType()) {
        return bmTestInfoItem;
      }
    }

    throw new IllegalArgumentException("BenchmarkRunState does not contain an EXPLICIT "
        + "BenchmarkTestInfoItem.");
  }

  public ImmutableList<BenchmarkTestInfoItem> getBenchmarkTestInfoItems() {
    return benchmarkTestInfoItems;
  }

  public void setBenchmarkTestInfoItems(ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems) {
    this.benchmarkTestInfoItems = benchmarkTestInfoItems;
  }

  /**
   * Throwing counterpart of findBenchmarkTestInfoItem for callers that require the item to exist.
   */
  public BenchmarkTestInfoItem getBenchmarkTestInfoItem(TestAndPresetType testAndPresetType) {
    BenchmarkTestInfoItem item = findBenchmarkTestInfoItem(testAndPresetType);
    if (item == null) {
      throw new IllegalArgumentException("BenchmarkRunState does not contain BenchmarkTestInfoItem for testAndPresetType:"
          + testAndPresetType);
    }

    return item;
  }

  /**
   * Matches by reference equality on the type taken from each item's test version; returns null
   * when nothing matches, including on an empty list.
   */
  public BenchmarkTestInfoItem findBenchmarkTestInfoItem(TestAndPresetType testAndPresetType) {
    for (BenchmarkTestInfoItem item : benchmarkTestInfoItems) {
      if (item.getBenchmarkTestVersion().getTestAndPresetType() == testAndPresetType) {
        return item;
      }
    }

    return null;
  }

  public ImmutableSet<WorkloadSetType> getSelectedWorkloadSetTypes() {
    return selectedWorkloadSetTypes;
  }

  public void setSelectedWorkloadSetTypes(ImmutableSet<WorkloadSetType> workloadSetTypes) {
    selectedWorkloadSetTypes = workloadSetTypes;
  }

  /**
   * Appends after the existing types; adding a type already present leaves the set unchanged.
   */
  public void addSelectedWorkloadSetType(WorkloadSetType workloadSetType) {
    ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
    builder.addAll(selectedWorkloadSetTypes);
    builder.add(workloadSetType);
    setSelectedWorkloadSetTypes(builder.build());
  }

  /**
   * Same lookup as findBenchmarkTestInfoItem but returns the version itself and throws
   * IllegalArgumentException instead of returning null.
   */
  public BenchmarkTestVersion getTestVersion(TestAndPresetType key) {
    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      BenchmarkTestVersion benchmarkTestVersion = testInfoItem.getBenchmarkTestVersion();
      if (benchmarkTestVersion.getTestAndPresetType() == key) {
        return benchmarkTestVersion;
      }
    }

    throw new IllegalArgumentException("No benchmark test version present in model for " + key);
  }

  public ImmutableList<WorkloadSet> getSets() {
    return sets;
  }

  public void setSets(ImmutableList<WorkloadSet> sets) {
    this.sets = sets;
  }

  /**
   * Appends at the end, which also places the new set's workloads last in the flattened workload
   * indexing.
   */
  public void addSet(WorkloadSet set) {
    ImmutableList.Builder<WorkloadSet> builder = ImmutableList.builder();
    builder.addAll(getSets());
    builder.add(set);
    setSets(builder.build());
  }

  /**
   * Rebuilt on every call by concatenating each set's workloads in set order; its positions are
   * the workload indexes used by getIndex, findByIndex, replaceWorkload and the execution state.
   */
  @JsonIgnore
  public ImmutableList<Workload> getAllWorkloads() {
    ImmutableList.Builder<Workload> builder = ImmutableList.builder();
    for (WorkloadSet set : getSets()) {
      builder.addAll(set.getWorkloads());
    }
    return builder.build();
  }

  /**
   * Sums each set's countWorkloads, so it should match the size of getAllWorkloads when the two
   * agree per set.
   */
  public int getWorkloadCount() {
    int count = 0;
    for (WorkloadSet set : getSets()) {
      count += set.countWorkloads();
    }
    return count;
  }

  public ImmutableList<BenchmarkResult> getResults() {
    return ImmutableList.copyOf(results);
  }

  public void setResults(ImmutableList<BenchmarkResult> results) {
    this.results = results;
  }

  /**
   * Appends even when a result with the same type and pass already exists; use addResultIfAbsent
   * or addResultUpdateIfExists to avoid duplicates.
   */
  public void addResult(BenchmarkResult result) {
    ImmutableList.Builder<BenchmarkResult> builder = ImmutableList.builder();
    builder.addAll(getResults());
    builder.add(result);
    setResults(builder.build());
  }

  /**
   * Adds if no result having same result type and pass index exists
   */
  public void addResultIfAbsent(BenchmarkResult benchmarkResult) {
    // Lookup uses the first match on type and pass, so any existing match, however many,
    // suppresses the add.
    BenchmarkResult result = getResult(benchmarkResult.getResultType(), benchmarkResult.getPassIndex());
    if (result != null) {
      return;
    }
    this.addResult(benchmarkResult);
  }

  /**
   * Adds result, if result having same resultType and passIndex doesn't exist. If
   * result with same resultType and pass index exists, it will be replaced.
   *
   * @param benchmarkResult
   */
  public void addResultUpdateIfExists(BenchmarkResult benchmarkResult) {
    // Keeps every result whose type or pass differs, then appends the new one; a replaced result
    // therefore moves to the end of the list, and all earlier duplicates of the same type and pass
    // are dropped.
    ImmutableList.Builder<BenchmarkResult> builder = ImmutableList.builder();
    for (BenchmarkResult result : getResults()) {
      if (!(result.getResultType() == benchmarkResult.getResultType() && result.getPassIndex() == benchmarkResult
          .getPassIndex())) {
        builder.add(result);
      }
    }
    builder.add(benchmarkResult);
    setResults(builder.build());
  }

  /**
   * Returns the first found result of specific type, regardless of pass.
   *
   * @param resultType Type to find from result list.
   * @return Result object or null
   */
  public BenchmarkResult getResult(ResultType resultType) {
    for (BenchmarkResult benchmarkResult : getResults()) {
      if (benchmarkResult.getResultType() == resultType) {
        return benchmarkResult;
      }
    }

    return null;
  }

  /**
   * Returns the first found result of specific type and pass.
   *
   * @param resultType Type to find from result list.
   * @param pass Pass index to match.
   * @return Result object or null
   */
  public BenchmarkResult getResult(ResultType resultType, int pass) {
    // Example: with results (T, pass 0) and (T, pass 1), asking for (T, 1) returns the second;
    // asking for (T, 2) returns null.
    for (BenchmarkResult benchmarkResult : getResults()) {
      if (benchmarkResult.getResultType() == resultType && benchmarkResult.getPassIndex() == pass) {
        return benchmarkResult;
      }
    }

    return null;
  }

  /**
   * Gets workload set by type
   *
   * @param type
   * @return Workload set or null, if not found.
   */
  public WorkloadSet getSet(WorkloadSetType type) {
    for (WorkloadSet set : getSets()) {
      // Compares with equals, while getWorkloadSet and hasWorkloadSet compare references.
      if (type.equals(set.getType())) {
        return set;
      }
    }
    return null;
  }

  @JsonIgnore
  public boolean isDefaultSettings() {
    InfoItem infoItem = this.getApplicationInfo().getInfoItem(InfoItemType.DEFAULT_SETTINGS);
    if (infoItem == null) {
      return false;
    }

    // Only the exact string "1" counts as default settings; a missing item gives false.
    return infoItem.getValue().equals("1");
  }

  @JsonIgnore
  public Version getProductVersion() {
    InfoItem infoItem = this.getApplicationInfo().getInfoItem(InfoItemType.APPLICATION_VERSION);
    if (infoItem == null) {
      // Falls back to version "0" when no application version info item is present.
      return new Version("0");
    }

    return new Version(infoItem.getValue());
  }

  @JsonIgnore
  public void setProductVersion(Version productVersion) {
    // Stored as the version's string form, which getProductVersion parses back into a Version.
    this.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION,
        productVersion.toString()));
  }

  @JsonIgnore
  public ImmutableList<InfoItem> getInfoItems() {
    // Returns null rather than an empty list when application info is absent.
    if (this.getApplicationInfo() != null) {
      return this.getApplicationInfo().getInfoItems();
    }
    return null;
  }

  @JsonIgnore
  public ImmutableList<FileInfoItem> getFileInfoItems() {
    if (this.getApplicationInfo() != null) {
      return this.getApplicationInfo().getFileInfoItems();
    }
    return null;
  }

  @JsonIgnore
  public String getRegistrationKey() {
    InfoItem infoItem = this.getApplicationInfo().getInfoItem(InfoItemType.UPGRADE_KEY);
    if (infoItem != null) {
      return infoItem.getValue();
    }

    // An absent upgrade key yields an empty string, not null.
    return "";
  }

  /**
   * Matches by workload type, not identity, so the index of the first workload of that type in the
   * flattened list is returned; no match throws IllegalArgumentException.
   */
  public int getIndex(Workload workload) {
    ImmutableList<Workload> allWorkloads = getAllWorkloads();
    for (int i = 0; i < allWorkloads.size(); ++i) {
      Workload wl = allWorkloads.get(i);
      if (wl.getType().equals(workload.getType())) {
        return i;
      }
    }
    throw new IllegalArgumentException("Workload " + workload.getType().getName()
        + "not found in context");
  }

  public Workload findByIndex(int index) {
    ImmutableList<Workload> allWorkloads = getAllWorkloads();
    // Out-of-range indexes, including negatives, give null instead of an exception.
    if (index < 0 || index >= allWorkloads.size()) {
      return null;
    }
    return allWorkloads.get(index);
  }

  /**
   * The list lookup uses equals while the replacement uses reference identity, so only the exact
   * instance at that index is swapped. When the index is out of range the old workload is null, no
   * set contains it, and nothing changes. Sets are updated in place through setWorkloads.
   */
  public void replaceWorkload(int index, Workload newWorkload) {
    Workload oldWorkload = findByIndex(index);

    for (WorkloadSet set : getSets()) {
      if (set.getWorkloads().contains(oldWorkload)) {
        ImmutableList.Builder<Workload> builder = ImmutableList.builder();
        for (Workload workload : set.getWorkloads()) {
          if (workload == oldWorkload) {
            builder.add(newWorkload);
          } else {
            builder.add(workload);
          }
        }
        set.setWorkloads(builder.build());
      }
    }
  }

  /**
   * Reference comparison on the set type; throws IllegalArgumentException when the set is missing,
   * whereas getSet returns null.
   */
  public WorkloadSet getWorkloadSet(WorkloadSetType type) {
    for (WorkloadSet set : getSets()) {
      if (set.getType() == type) {
        return set;
      }
    }

    throw new IllegalArgumentException("Model does not contain workload set " + type);
  }

  public boolean hasWorkloadSet(WorkloadSetType type) {
    for (WorkloadSet set : getSets()) {
      if (set.getType() == type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Considers only product, results, sets and local settings; test info, application info and
   * errors do not make a state non-empty.
   */
  public boolean isEmpty() {
    return this.product == Product.UNKNOWN && this.results.isEmpty() && this.sets.isEmpty()
        && getLocalSettings().isEmpty();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same eight values as equals, so installed workloads, run errors, temp directory and
    // battery data affect neither.
    result = prime * result + ((applicationInfo == null) ? 0 : applicationInfo.hashCode());
    result = prime * result
        + ((benchmarkTestInfoItems == null) ? 0 : benchmarkTestInfoItems.hashCode());
    result = prime * result + ((product == null) ? 0 : product.hashCode());
    result = prime * result + ((results == null) ? 0 : results.hashCode());
    result = prime * result + ((sets == null) ? 0 : sets.hashCode());
    result = prime * result + ((getLocalSettings() == null) ? 0 : getLocalSettings().hashCode());
    result = prime * result
        + ((selectedWorkloadSetTypes == null) ? 0 : selectedWorkloadSetTypes.hashCode());
    result = prime * result
        + ((getBmRunExecutionState() == null) ? 0 : getBmRunExecutionState().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BenchmarkRunState other = (BenchmarkRunState) obj;
    if (applicationInfo == null) {
      if (other.applicationInfo != null)
        return false;
    } else if (!applicationInfo.equals(other.applicationInfo))
      return false;
    if (benchmarkTestInfoItems == null) {
      if (other.benchmarkTestInfoItems != null)
        return false;
    } else if (!benchmarkTestInfoItems.equals(other.benchmarkTestInfoItems))
      return false;
    // Product is compared by reference, matching its treatment as an enum-like constant elsewhere.
    if (product != other.product)
      return false;
    if (results == null) {
      if (other.results != null)
        return false;
    } else if (!results.equals(other.results))
      return false;
    if (sets == null) {
      if (other.sets != null)
        return false;
    } else if (!sets.equals(other.sets))
      return false;
    if (getBmRunExecutionState() == null) {
      if (other.getBmRunExecutionState() != null)
        return false;
    } else if (!getBmRunExecutionState().equals(other.getBmRunExecutionState()))
      return false;
    if (getLocalSettings() == null) {
      if (other.getLocalSettings() != null)
        return false;
    } else if (!getLocalSettings().equals(other.getLocalSettings()))
      return false;
    if (selectedWorkloadSetTypes == null) {
      if (other.selectedWorkloadSetTypes != null)
        return false;
    } else if (!selectedWorkloadSetTypes.equals(other.selectedWorkloadSetTypes))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Collections that can be large are passed through StringUtils helpers instead of being
    // printed in full; product must be non-null here, which setProduct guarantees.
    return Objects.toStringHelper(this)
      .add("product", this.product.getShortName())
      .add("testInfo", this.benchmarkTestInfoItems)
      .add("executionState", this.bmRunExecutionState)
      .add("installedWorkloads", this.installedWorkloads)
      .add("selectedWorkloadSetTypes", this.selectedWorkloadSetTypes)
      .add("settings", StringUtils.countOrNull(this.getLocalSettings()))
      .add("sets", StringUtils.countOrNull(this.sets))
      .add("results", StringUtils.countOrNull(this.results))
      .add("applicationInfo", StringUtils.nullOrToString(this.applicationInfo))
      .toString();
  }

  /**
   * Only items selected to run are checked; one selected custom test makes the whole run custom.
   */
  public boolean isCustom() {
    for (BenchmarkTestInfoItem benchmarkTestInfoItem : getBenchmarkTestInfoItems()) {
      if (!benchmarkTestInfoItem.isSelectedToRun()) {
        continue;
      }
      TestAndPresetType testAndPresetType = benchmarkTestInfoItem.getTestAndPresetType();
      if (testAndPresetType.isCustom()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when at least one selected test uses the DEFAULT preset, so a run can be both default and
   * quick.
   */
  public boolean isDefault() {
    for (TestAndPresetType tpt : getSelectedTestAndPresetTypes()) {
      if (tpt.getPreset() == Preset.DEFAULT) {
        return true;
      }
    }

    return false;
  }

  public boolean isQuick() {
    for (TestAndPresetType tpt : getSelectedTestAndPresetTypes()) {
      if (tpt.getPreset() == Preset.QUICKRUN) {
        return true;
      }
    }

    return false;
  }

  /**
   * Any ERROR or CANCEL result in any workload counts, including errors in workloads allowed to
   * fail, unlike getBenchmarkRunStatus.
   */
  public boolean benchmarkWasCancelled() {
    for (Workload workload : getAllWorkloads()) {

      for (WorkloadResult result : workload.getResults()) {
        if (result.getStatus() == Status.ERROR || result.getStatus() == Status.CANCEL) {
          return true;
        }

      }

    }
    return false;
  }


  public WorkloadResult getFirstWorkloadResult(WorkloadSetType workloadSetType,
                                               WorkloadType workloadType) {
    // Uses the null-returning getSet, so the set type must exist or a NullPointerException
    // follows.
    return getSet(workloadSetType).getWorkloadByType(workloadType).getFirstResult();
  }

  /**
   * Gets benchmark level scores together with the compound scores of the workloads.
   */
  @JsonIgnore
  @Deprecated
  public ImmutableMap<ResultType, Score> getScoresPcm8Legacy() {
    ImmutableMap.Builder<ResultType, Score> builder = ImmutableMap.builder();

    // Add benchmark level scores
    builder.putAll(getScoresForPassIndex(-1));

    for (Workload workload : this.getAllWorkloads()) {
      CompoundResult compoundResult = workload.getCompoundResult();
      // Only workloads whose compound result is a CompoundResultTypeImpl contribute, and their
      // score is cast back to that type to receive sub-scores.
      if (compoundResult instanceof CompoundResultTypeImpl) {
        Score compoundScore = compoundResult.clone().getAsScore();
        // Keys must not repeat across workloads or collide with pass -1 result types, because
        // ImmutableMap.Builder rejects duplicate keys when build is called.
        builder.put(compoundScore.getScoreKey(), compoundScore);

        ImmutableList<WorkloadResult> workloadResults = workload.getResults();
        for (WorkloadResult result : workloadResults) {
          WorkloadResultItem primaryResultItem = result.getPrimaryResultItem();
          // Each typed primary result item, from every pass of the workload, is attached as a
          // sub-score of the compound score.
          if (primaryResultItem instanceof TypedWorkloadResultItem) {
            ((CompoundResultTypeImpl) compoundScore).addSubScore(primaryResultItem
                .getAsScore());
          }
        }
      }
    }

    return builder.build();
  }

  /**
   * @param passIndex Pass index from where we take the results
   * @return Scores for the given pass index
   */
  @JsonIgnore
  public ImmutableMap<ResultType, Score> getScoresForPassIndex(int passIndex) {
    ImmutableMap.Builder<ResultType, Score> builder = ImmutableMap.builder();
    // Tracks keys already put, because ImmutableMap.Builder fails at build time on a duplicate
    // key; the first result of each type wins.
    List<ResultType> resultTypesAdded = new ArrayList<>();

    ImmutableList<BenchmarkResult> benchmarkResults = getResults();
    for (BenchmarkResult result : benchmarkResults) {
      ResultType type = result.getResultType();
      // Result types whose constant name starts with the PCM85_OPENCL_ prefix are left out of the
      // score map; getOpenclDeviceUseForPass reports OpenCL device use separately.
      if (result.getPassIndex() == passIndex &&
          !(type.getJavaConstantName().startsWith("PCM85_OPENCL_")) &&
          !resultTypesAdded.contains(type)) {
        builder.put(type, result);
        resultTypesAdded.add(type);
      }
    }

    // Pass -1 returns only benchmark-level results, without looking at workloads.
    if (passIndex == -1) {
      return builder.build();
    }

    // Snapshot of the benchmark-level part, so a benchmark result always takes precedence over a
    // workload item of the same type.
    ImmutableMap<ResultType, Score> overallLevelScores = builder.build();

    for (Workload workload : getAllWorkloads()) {
      WorkloadResult workloadResult = workload.findResultForPassIndex(passIndex);
      if (workloadResult == null) {
        continue;
      }

      WorkloadResultItem primaryResultItem = workloadResult.getPrimaryResultItem();
      // A missing primary item is treated as UNKNOWN, which the following check then skips.
      ResultType primaryResult = primaryResultItem != null ? primaryResultItem.getResultType() : UnknownResultType.UNKNOWN;

      if (primaryResult != UnknownResultType.UNKNOWN &&
          !overallLevelScores.containsKey(primaryResult) &&
          !primaryResult.getJavaConstantName().startsWith("PCM85_OPENCL_") &&
          !resultTypesAdded.contains(primaryResult)) {
        builder.put(primaryResult, primaryResultItem.getAsScore());
        resultTypesAdded.add(primaryResult);
      }

      // Secondary items skip custom items and already present types, but are not filtered by the
      // OpenCL prefix. Example: a pass where workload A's primary type X is also a benchmark
      // result keeps the benchmark result for X, then A's secondaries add only types not yet seen.
      for (WorkloadResultItem resultItem : workloadResult.getSecondaryResultItems()) {
        if (!(resultItem instanceof CustomWorkloadResultItem) &&
            !overallLevelScores.containsKey(resultItem.getResultType()) &&
            !resultTypesAdded.contains(resultItem.getResultType())) {
          builder.put(resultItem.getResultType(), resultItem.getAsScore());
          resultTypesAdded.add(resultItem.getResultType());
        }
      }
    }

    return builder.build();
  }

  /**
   * Gets information, which are opencl devices used for calculating results
   *
   * @param passIndex Pass index to look for.
   * @return Result type, opencl device folder name combinations
   */
  public ImmutableList<Pair<ResultType, OpenclDeviceId>> getOpenclDeviceUseForPass(int passIndex) {
    // Yields one pair per workload that has a result for the pass, a known primary result type and
    // an OPENCL_DEVICE output; other workloads are skipped silently.
    ImmutableList.Builder<Pair<ResultType, OpenclDeviceId>> builder = ImmutableList.builder();

    for (Workload workload : getAllWorkloads()) {
      WorkloadResult workloadResult = workload.findResultForPassIndex(passIndex);
      if (workloadResult == null) {
        continue;
      }

      WorkloadResultItem primaryResultItem = workloadResult.getPrimaryResultItem();
      if (primaryResultItem != null &&
          !(primaryResultItem.getResultType() == UnknownResultType.UNKNOWN)) {
        WorkloadOutput output = workloadResult.findOutput(OutputItemType.OPENCL_DEVICE);
        if (output != null) {
          builder.add(Pair.makePair(primaryResultItem.getResultType(), new OpenclDeviceId(output.getValue())));
        }
      }
    }

    return builder.build();
  }

  public void setInstalledWorkloads(ImmutableSet<InstalledWorkload> installedWorkloads) {
    this.installedWorkloads = installedWorkloads;
  }

  public ImmutableSet<InstalledWorkload> getInstalledWorkloads() {
    return installedWorkloads;
  }

  /**
   * The looping counter doubles as the pass index assigned in integrateCurrentWorkloadResult.
   */
  public int getRunCount() {
    return getBmRunExecutionState().getLoopingCounter();
  }

  /**
   * Requires a non-null execution state; the initial FSM state is set at construction.
   */
  public BmRunExecutionFsmState getFsmState() {
    return bmRunExecutionState.getFsmState();
  }

  public BmRunExecutionState getBmRunExecutionState() {
    return bmRunExecutionState;
  }

  public void setBmRunExecutionState(BmRunExecutionState newBmRunExecutionState) {
    bmRunExecutionState = newBmRunExecutionState;
  }

  /**
   * Integrates a single WorkloadResult into the BenchmarkRunState context. Sets correct pass index
   * on the workload result.
   *
   * @param currentWorkloadResult
   */
  public void integrateCurrentWorkloadResult(WorkloadResult currentWorkloadResult) {
    // The pass index comes from the looping counter and the target workload from the current
    // workload index into the flattened list. Example: counter 2 and index 3 tag the result pass 2
    // and add it to the fourth workload across all sets. An index outside the list makes
    // findByIndex return null and the add fails with NullPointerException.
    BmRunExecutionState executionState = getBmRunExecutionState();
    int runIndex = executionState.getLoopingCounter();
    int workloadIndex = executionState.getCurrentWorkloadIndex();
    Workload workload = findByIndex(workloadIndex);

    currentWorkloadResult.setPassIndex(runIndex);
    workload.addResult(currentWorkloadResult);
  }

  public ImmutableList<BenchmarkRunError> getRunErrors() {
    return runErrors;
  }

  public void setRunErrors(ImmutableList<BenchmarkRunError> runErrors) {
    this.runErrors = runErrors;
  }

  /**
   * If present returns run error which has status CANCEL.
   *
   * @return first cancel error found or null.
   */
  public BenchmarkRunError findCancelError() {
    // Delegates to RunErrorUtil; the result is null when no CANCEL error is present.
    return RunErrorUtil.findCancelError(runErrors);
  }

  /**
   * Finds a single run error among the run errors of this state.
   *
   * @return the run error found
   */
  public BenchmarkRunError findSingleError() {
    return RunErrorUtil.findSingleError(runErrors);
  }

  /**
   * Appends, keeping earlier errors in order; errors are not part of equals or hashCode.
   */
  public void addRunError(BenchmarkRunError runError) {
    runErrors = ImmutableList.<BenchmarkRunError>builder()
        .addAll(runErrors)
        .add(runError)
        .build();
  }

  /**
   * Returns test and preset types for all selected tests.
   *
   * @return Unique test and preset types for selected tests.
   */
  @JsonIgnore
  public ImmutableSet<TestAndPresetType> getSelectedTestAndPresetTypes() {
    // Uses the run type's own selection flag, and the ImmutableSet collapses duplicates while
    // keeping first-seen order.
    ImmutableSet.Builder<TestAndPresetType> builder = ImmutableSet.builder();

    // Add all selected test preset types.
    for (BenchmarkTestInfoItem bmTestInfoItem : getBenchmarkTestInfoItems()) {
      if (bmTestInfoItem.getTestRunType().isSelectedToRun()) {
        builder.add(bmTestInfoItem.getTestAndPresetType());
      }
    }

    return builder.build();
  }

  /**
   * Convenience method: Convert test and preset types to benchmark test families.
   *
   * @return Family types for run model.
   */
  @JsonIgnore
  public ImmutableSet<BenchmarkTestFamily> getBenchmarkTestFamilies() {
    return BenchmarkTestFamilyUtil.getBenchmarkTestFamilies(getSelectedTestAndPresetTypes());
  }

  /**
   * Returns workloads and their types in immutable map.
   *
   * @return forementioned map.
   */
  public ImmutableMap<WorkloadType, Workload> getAllWorkloadsMap() {
    // Keeps the first workload of each type; the HashSet guard avoids the duplicate-key failure
    // ImmutableMap.Builder would raise when two sets hold the same workload type.
    ImmutableMap.Builder<WorkloadType, Workload> workloadBuilder = ImmutableMap.builder();
    Set<WorkloadType> workloadTypesAdded = new HashSet<>();
    for (Workload w : getAllWorkloads()) {
      if (workloadTypesAdded.add(w.getType())) {
        workloadBuilder.put(w.getType(), w);
      }
    }
    return workloadBuilder.build();
  }

  /**
   * Removes workload from workload set. If this is last workload in the set, removes the set
   * entirely and deselects set from tests.
   *
   * @param workload Workload to be removed.
   */
  public void removeWorkload(Workload workload) {
    // The owning set is found by the workload's parent type, so a workload whose parent set is not
    // in this state makes getWorkloadSet throw IllegalArgumentException.
    WorkloadSet workloadSet = getWorkloadSet(workload.getParentWorkload().getType());
    workloadSet.removeWorkload(workload);

    // Only an emptied set is removed, which also rewrites the selected set types.
    if (workloadSet.countWorkloads() == 0) {
      removeWorkloadSet(workloadSet);
    }
  }

  /**
   * Removes the workload set and selects the types of the remaining sets.
   *
   * @param workloadSet
   */
  private void removeWorkloadSet(WorkloadSet workloadSet) {
    // The selection is rebuilt from the surviving sets, replacing the previous selection rather
    // than only removing one type.
    ImmutableList.Builder<WorkloadSet> builder = ImmutableList.builder();
    ImmutableSet.Builder<WorkloadSetType> setTypeBuilder = ImmutableSet.builder();

    for (WorkloadSet set : getSets()) {
      if (set.equals(workloadSet)) {
        continue;
      }

      builder.add(set);
      setTypeBuilder.add(set.getType());
    }
    setSets(builder.build());
    selectedWorkloadSetTypes = setTypeBuilder.build();
  }

  public void removeWorkloadByType(WorkloadType workloadType) {
    // Iterates a freshly built list, so removals made through removeWorkload do not disturb the
    // loop, and every workload of the type is removed.
    for (Workload workload : this.getAllWorkloads()) {
      if (workload.getType() == workloadType) {
        removeWorkload(workload);
      }
    }
  }

  /**
   * Calculate run status based on workload result states. A cancelled result gives CANCEL, an
   * error in a workload not allowed to fail gives ERROR.
   *
   * @return run status
   */
  public Status getBenchmarkRunStatus() {
    // The first decisive result in workload and result order wins: an ERROR in a workload not
    // allowed to fail seen before a later CANCEL gives ERROR. ERROR results in workloads with
    // ALLOW_FAIL set to true are ignored.
    for (Workload workload : this.getAllWorkloads()) {
      for (WorkloadResult result : workload.getResults()) {
        if (result.getStatus() == Status.CANCEL) {
          return Status.CANCEL;
        } else if (result.getStatus() == Status.ERROR && !workload.getBooleanSetting(SettingType.ALLOW_FAIL, false)) {
          return Status.ERROR;
        }
      }
    }

    return Status.OK;
  }

  /**
   * Gets all distinct settings of all workloads in this run state, in workload order.
   *
   * @return list of settings the workloads contain.
   */
  @JsonIgnore
  public ImmutableList<ConcreteSetting> getSettingsFromWorkloads() {
    ImmutableList.Builder<ConcreteSetting> builder = new ImmutableList.Builder<>();

    // Distinct by equals, keeping the first occurrence in workload order; the builder is built
    // each time to check what has already been taken.
    for (Workload workload : getAllWorkloads()) {
      for (ConcreteSetting concreteSetting : workload.getSettings()) {
        if (builder.build().contains(concreteSetting)) {
          continue;
        }

        builder.add(concreteSetting);
      }
    }

    return builder.build();
  }

  /**
   * Get any setting value present within the workloads. Does not look from model's own setting
   * list.
   *
   * @param type Type to locate
   * @return Found setting or null
   */
  @JsonIgnore
  public ConcreteSetting getSettingsFromWorkloads(SettingType type) {
    // Returns the first distinct setting of the type in workload order, or null; settings held by
    // the state itself are not consulted.
    for (ConcreteSetting concreteSetting : getSettingsFromWorkloads()) {
      if (type.equals(concreteSetting.getType())) {
        return concreteSetting;
      }
    }

    return null;
  }

  @JsonIgnore
  public File getTempDirectory() {
    return tempDirectory;
  }

  @JsonIgnore
  public void setTempDirectory(File tempDirectory) {
    this.tempDirectory = tempDirectory;
  }

  @JsonIgnore
  public Boolean hasErrorWithStatus(Status status) {
    boolean found = false;

    // Stops at the first error with the given status; an empty error list gives false.
    for (BenchmarkRunError benchmarkRunError : getRunErrors()) {
      if (benchmarkRunError.getStatus() == status) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * The value should be non-null, since it is unboxed for the threshold test.
   */
  public void addBatteryLevel(Integer batteryLevelPercentage) {
    batteryLevel.add(batteryLevelPercentage);

    // idleTime of -1 selects running mode, set by setCollectingRunningTime(true); any other value
    // counts the sample as idle.
    if (idleTime > -1) {
      idleTime += 1;
      totalIdleTime += 1;
    } else {
      runningTime += 1;
      totalRunningTime += 1;
    }

    int timeOverCalculationValue = 0;
    // A sample above 90 percent increments the time-over-calculation counter info item by one; 90
    // itself does not.
    boolean addTimeOverCalculationLevel = batteryLevelPercentage > 90;
    ImmutableList.Builder<InfoItem> builder = ImmutableList.builder();
    ApplicationInfo applicationInfo = getApplicationInfo();
    if (applicationInfo != null) {
      for (InfoItem infoItem : applicationInfo.getInfoItems()) {
        if (infoItem.getType() == InfoItemType.TIME_OVER_CALCULATION_LEVEL) {
          // The existing counter must be a parseable integer or parseInt throws; it is dropped
          // here when a new value will be written below, and kept unchanged otherwise.
          timeOverCalculationValue = Integer.parseInt(infoItem.getValue());
          if (!addTimeOverCalculationLevel) {
            builder.add(infoItem);
          }
        } else if (infoItem.getType() != InfoItemType.IDLE_TIME &&
                infoItem.getType() != InfoItemType.RUN_TIME &&
                infoItem.getType() != InfoItemType.PASS_IDLE_TIME &&
                infoItem.getType() != InfoItemType.PASS_RUN_TIME) {
          builder.add(infoItem);
        }
      }
    } else {
      // With no application info, a new one is created and stored so the timing items have a home.
      applicationInfo = new ApplicationInfo();
      setApplicationInfo(applicationInfo);
    }
    builder.add(new InfoItemImpl(InfoItemType.IDLE_TIME, totalIdleTime + ""));
    builder.add(new InfoItemImpl(InfoItemType.RUN_TIME, totalRunningTime + ""));
    // Clamped at zero so running mode's -1 marker never appears as a pass idle time. Example:
    // running mode with three samples writes PASS_IDLE_TIME 0 and PASS_RUN_TIME 3.
    builder.add(new InfoItemImpl(InfoItemType.PASS_IDLE_TIME, Math.max(idleTime, 0) + ""));
    builder.add(new InfoItemImpl(InfoItemType.PASS_RUN_TIME, Math.max(runningTime, 0) + ""));

    if (addTimeOverCalculationLevel) {
      // Example: an existing counter of 4 and a sample of 95 write 5; with no earlier counter the
      // first sample above 90 writes 1.
      builder.add(new InfoItemImpl(InfoItemType.TIME_OVER_CALCULATION_LEVEL, (timeOverCalculationValue + 1) + ""));
    }

    applicationInfo.setInfoItems(builder.build());
  }

  /**
   * Clears only the samples; the time counters and the info items they wrote stay as they are.
   */
  public void resetBatteryLevel() {
    batteryLevel.clear();
  }

  public List<Integer> getBatteryLevel() {
    return batteryLevel;
  }

  public int countBatteryLevel() {
    return batteryLevel.size();
  }

  /**
   * Switching to running sets the idle mode flag and restarts the pass running count; switching
   * back restarts the pass idle count but leaves runningTime at its last value.
   */
  public void setCollectingRunningTime(boolean collectingRunningTime) {
    if (collectingRunningTime) {
      idleTime = -1;
      runningTime = 0;
    } else {
      idleTime = 0;
    }
  }

  public int getIdleTime() {
    // Returns -1 while running time is being collected, not an idle count.
    return idleTime;
  }

  public int getRunningTime() {
    return runningTime;
  }
}
