/*
 * Renames workload-set and test names in a benchmark result document. Sets chosen with the custom
 * preset get a custom suffix, and a fixed list of names without a preset letter get a trailing P.
 * handleQuirk first reads the custom selections from application_info/selected_workloads into a
 * map. It then passes that one map to four passes: test_version attributes, set and workload
 * names, selected_workload attributes and result names. The number of renames from all passes is
 * summed for the debug log. Every rename goes through either the static REMAPPED_NAMES table or
 * getCustomPresetName, which replaces or appends a trailing preset letter.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("boxing")
@QuirkConfig(Product.DM)
public class WorkloadSetNames3dmWinNoPOrCQuirkPlugin extends AbstractQuirkPlugin {

  private final static Logger log = LoggerFactory.getLogger(WorkloadSetNames3dmWinNoPOrCQuirkPlugin.class);

  /**
   * Compared case-sensitively with each selected_workload's preset attribute; only an exact match
   * marks that workload as custom.
   */
  private static final String PRESET_CUSTOM = "custom";

  /**
   * Filled by the static block below and used to build REMAPPED_NAMES; it is already initialized
   * when that block runs because its declaration comes first in the source.
   */
  private static ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();

  /**
   * Maps names that lack a preset letter to the same name with a trailing P, for example ArkanGt1
   * to ArkanGt1P; its keys are exactly what fixName accepts.
   */
  private static final ImmutableMap<String, String> REMAPPED_NAMES;

  /**
   * Inverse of REMAPPED_NAMES, for example ArkanGt1P back to ArkanGt1.
   */
  public static final ImmutableMap<String, String> REVERSE_REMAPPED_NAMES;

  @Override
  public void handleQuirk(Document xmldoc, Product product) {
    log.debug("XML Quirk: <{}>", "sets");
    int updateCount = 0;
    Element benchmarkNode = XmlUtil.getRootElement(xmldoc, "benchmark");
    if (benchmarkNode != null) {
      // The map must be built before updateSelectedSets runs, because that pass rewrites the very
      // name attributes the map is keyed on; every later pass matches against the original names.
      Map<String, String> customWorkloads = collectCustomWorkloads(benchmarkNode);
      updateCount = updateTestVersions(benchmarkNode, customWorkloads);
      updateCount += updateSets(benchmarkNode, customWorkloads);
      updateCount += updateSelectedSets(benchmarkNode, customWorkloads);
      updateCount += updateResults(benchmarkNode, customWorkloads);
    }
    if (updateCount > 0) {
      log.debug("XML Quirk: <{}> updated <{}> names", "sets", updateCount);
    } else {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }
  }

  /**
   * Keys and values are both the selected workload name, so callers may iterate either side. When
   * application_info or selected_workloads is absent the map is empty, and only the REMAPPED_NAMES
   * renames and the SkyDiver rule in updateResults can still apply.
   */
  private Map<String, String> collectCustomWorkloads(Element benchmarkNode) {
    Map<String, String> customWorkloads = new HashMap<String, String>();

    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element selectedSetsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "selected_workloads");
      if (selectedSetsNode != null) {
        List<Element> selectedSetNodes = XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");
        for (Element selectedSetNode : selectedSetNodes) {
          String preset = selectedSetNode.getAttribute("preset");
          String name = selectedSetNode.getAttribute("name");
          if (preset.equals(PRESET_CUSTOM)) {
            customWorkloads.put(name, name);
          }
        }
      }
    }
    return customWorkloads;
  }

  /**
   * Rewrites a test_version's test attribute only when getNewTestName reports a custom workload
   * set mapped to that test; all other attributes stay as they are.
   */
  private int updateTestVersions(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element testVersionsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "test_versions");
      if (testVersionsNode != null) {
        List<Element> testVersionNodes = XmlUtil.getElementChildren(testVersionsNode, "test_version");
        for (Element testVersionNode : testVersionNodes) {
          String name = testVersionNode.getAttribute("test");
          String newName = getNewTestName(name, customWorkloads);
          if (newName != null) {
            updateCount++;
            testVersionNode.setAttribute("test", newName);
          }
        }
      }
    }
    return updateCount;
  }

  /**
   * A result name that TestDb does not recognise is given the full custom preset name only if it
   * starts with the SKY_DIVER family name, whether or not any custom workload exists. A recognised
   * name is renamed when some custom workload set maps to one of the tests behind that result
   * type.
   */
  private int updateResults(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");
    if (resultsNode != null) {
      List<Element> resultNodes = XmlUtil.getElementChildren(resultsNode, "result");
      for (Element resultNode : resultNodes) {
        Element nameNode = XmlUtil.findSingleChildElement(resultNode, "name");
        String name = nameNode.getTextContent();
        ResultType resultType = TestDb.findResultTypeByCamelCaseName(name);
        if (resultType == UnknownResultType.UNKNOWN) {
          if (name.startsWith(BenchmarkTestFamily.SKY_DIVER.getCamelCaseName())) {
            updateCount++;
            nameNode.setTextContent(getCustomPresetName(name, Preset.CUSTOM.getName()));
          }
        } else {
          // Each match rewrites the node from the original name, so the final text is the same
          // however many workloads match, but the count rises once per match.
          for (String orginalWorkloadName : customWorkloads.keySet()) {
            String workloadName = orginalWorkloadName;
            // Workload names are brought to their P-suffixed form first because the workload set
            // lookup below expects the remapped name.
            if (fixName(workloadName)) {
              workloadName = REMAPPED_NAMES.get(workloadName);
            }
            WorkloadSetType workloadSet = WorkloadSetTypeUtil.getByName(workloadName);
            if (workloadSet == WorkloadSetTypeEnum.UNKNOWN) {
              continue;
            }
            ImmutableCollection<TestAndPresetType> tests = TestDb.getTests(resultType);
            TestAndPresetType testByWorkloadSet = WorkloadSetToTestMapping.findTestAndPresetType(workloadSet);
            if (tests.contains(testByWorkloadSet)) {
              updateCount++;
              nameNode.setTextContent(getCustomPresetName(name, Preset.CUSTOM.getName()));
            }
          }
        }
      }
    }
    return updateCount;
  }

  /**
   * Custom selections get the custom short name, names in REMAPPED_NAMES get their P form, and all
   * others are left untouched.
   */
  private int updateSelectedSets(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element selectedSetsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "selected_workloads");
      if (selectedSetsNode != null) {
        List<Element> selectedSetNodes = XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");
        for (Element selectedSetNode : selectedSetNodes) {
          String name = selectedSetNode.getAttribute("name");
          String newName = getNewName(name, customWorkloads);
          if (newName != null) {
            updateCount++;
            selectedSetNode.setAttribute("name", newName);
          }
        }
      }
    }
    return updateCount;
  }


  /**
   * Returns null unless some custom workload maps to the same test as originalName. A bare
   * "CloudGate" is first turned into "CloudGateP" so the test lookup finds it and the suffix step
   * has a preset letter to replace. Each workload name is passed through getNewName with a null
   * map, which applies only the REMAPPED_NAMES table. Every match yields the same value, since the
   * result depends only on fixedName.
   */
  private String getNewTestName(final String originalName, Map<String, String> customWorkloads) {
    String fixedName = originalName;
    if ("CloudGate".equals(fixedName)) {
      fixedName = "CloudGateP";
    }
    String newName = null;
    TestAndPresetType testType = TestDb.findTestByCamelCaseName(fixedName);
    if (testType == UnknownTestAndPresetType.UNKNOWN) {
      log.error("unknown BenchmarkTest {} ", fixedName);
    } else {
      for (String workloadName : customWorkloads.values()) {
        String fixedWlName = getNewName(workloadName, null);
        if (fixedWlName == null) {
          fixedWlName = workloadName;
        }
        WorkloadSetType wlSetType = WorkloadSetTypeUtil.findByName(fixedWlName);
        TestAndPresetType testByWorkloadSetType = WorkloadSetToTestMapping.findTestAndPresetType(wlSetType);

        // A workload set with no mapped test is logged and does not affect the result.
        if (testByWorkloadSetType == UnknownTestAndPresetType.UNKNOWN) {
          log.error("unknown WorkloadSetType {} ", workloadName);
        } else if (testType == testByWorkloadSetType) {
          newName = getCustomPresetName(fixedName, Preset.CUSTOM.getShortName());
        }
      }
    }
    return newName;
  }

  /**
   * Custom membership is checked first, so a name that is both custom and in the static table gets
   * the custom suffix rather than its P form. A null map turns the custom check off, and a null
   * return means no rename.
   */
  private String getNewName(final String originalName, Map<String, String> customWorkloads) {
    String newName = null;
    if (customWorkloads != null && customWorkloads.containsKey(originalName)) {
      newName = getCustomPresetName(originalName, Preset.CUSTOM.getShortName());
    } else if (fixName(originalName)) {
      newName = REMAPPED_NAMES.get(originalName);
    }
    return newName;
  }

  /**
   * The name counts as ending in a preset when it ends with the short name of any preset other
   * than DEFAULT. In that case exactly one trailing character is dropped before customPresetName
   * is added. Example: if a non-default preset has short name P, "CloudGateP" with suffix X
   * becomes "CloudGateX". A name ending in no short name just gets X appended.
   */
  private String getCustomPresetName(final String originalName, final String customPresetName) {
    String fixedName = null;
    boolean lastLetterIsPreset = false;
    for (Preset preset : Preset.values()) {
      if (preset == Preset.DEFAULT) {
        continue;
      }
      if (originalName.endsWith(preset.getShortName())) {
        lastLetterIsPreset = true;
      }
    }
    if (lastLetterIsPreset) {
      fixedName = originalName.substring(0, originalName.length() - 1) + customPresetName;
    } else {
      fixedName = originalName + customPresetName;
    }
    return fixedName;
  }

  /**
   * Nested workload names are rewritten only for sets whose own name changed, and only the set
   * renames add to the count.
   */
  private int updateSets(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
    if (setsNode != null) {
      List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");
      for (Element setNode : setNodes) {
        Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
        String name = nameNode.getTextContent();
        String newName = getNewName(name, customWorkloads);
        if (newName != null) {
          updateCount++;
          nameNode.setTextContent(newName);

          Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
          if (workloadsNode != null) {
            List<Element> workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");
            for (Element workloadNode : workloadNodes) {
              Element subNameNode = XmlUtil.findSingleChildElement(workloadNode, "name");
              String subName = subNameNode.getTextContent();
              newName = getNewName(subName, customWorkloads);
              if (newName != null) {
                subNameNode.setTextContent(newName);
              }
            }
          }
        }
      }
    }
    return updateCount;
  }

  private boolean fixName(final String name) {
    return REMAPPED_NAMES.containsKey(name);
  }

  /**
   * ImmutableMap.Builder.build rejects duplicate keys, so the values of mappedNames must be
   * distinct for this inversion to succeed.
   */
  private static ImmutableMap<String, String> buildReverseMapping(ImmutableMap<String, String> mappedNames) {
    ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    for (String key : mappedNames.keySet()) {
      builder.put(mappedNames.get(key), key);
    }
    return builder.build();
  }

  static {
    builder.put("CloudGateGt1", "CloudGateGt1P");
    builder.put("CloudGateGt2", "CloudGateGt2P");
    builder.put("CloudGatePhysics", "CloudGatePhysicsP");
    builder.put("CloudGateDemo", "CloudGateDemoP");
    builder.put("ArkanGt1", "ArkanGt1P");
    builder.put("ArkanGt2", "ArkanGt2P");
    builder.put("ArkanPhysics", "ArkanPhysicsP");
    builder.put("ArkanDemo", "ArkanDemoP");
    // REMAPPED_NAMES has to be built before the reverse map, which reads it.
    REMAPPED_NAMES = builder.build();

    REVERSE_REMAPPED_NAMES = buildReverseMapping(REMAPPED_NAMES);
  }
}
