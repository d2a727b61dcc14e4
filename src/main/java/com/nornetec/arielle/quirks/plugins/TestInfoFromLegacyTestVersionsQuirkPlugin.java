/*
 * Upgrades a full benchmark result XML from the legacy format by normalizing the benchmark_test
 * names under test_info, working out which tests ran explicitly or implicitly, and giving each
 * benchmark_test version, name and test_run_type attributes. handleQuirk drives the flow. Fixed
 * names feed the parsed test list, and extractLegacyTestVersionsAppInfoNode reads the legacy
 * test_versions application info and deletes it. The product then decides whether run tests come
 * from the listed tests, from the selected workload sets, or, for PCMARK_8, from usersetting_test_
 * infos and result values. patchBenchmarkTests reuses existing benchmark_test elements through a
 * map keyed by test type and creates missing ones, and addBenchmarkTestNode never overwrites an
 * attribute that is already set.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.Pcm8QuirksUtil;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.WordUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The plugin runs for all these products, but handleQuirk branches only on DM, PCMARK_8 and
 * PCMARK_10 and treats the rest alike.
 */
@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM, Product.VRMARK, Product.PCMARK_10,
        Product.SERVERMARK_VDI, Product.SERVERMARK_MT})
public class TestInfoFromLegacyTestVersionsQuirkPlugin extends AbstractQuirkPlugin {

    // Used as a suffix, not a prefix: a family named X gets its battery family by looking up the
    // camel-case name XBattery.
    private static final String TEST_NAME_PREFIX_BATTERY = "Battery";
    // Compared as text: a result whose value equals VALUE_OFF is skipped, and a usersetting_test_
    // info equal to VALUE_ON marks the chosen test.
    private static final String VALUE_OFF = "0";
    private static final String VALUE_ON = "1";
    // These three values are written to test_run_type; NONE is used when the test is in neither
    // run list.
    private static final String TEST_RUN_TYPE_EXPLICIT = "EXPLICIT";
    private static final String TEST_RUN_TYPE_IMPLICIT = "IMPLICIT";
    private static final String TEST_RUN_TYPE_NONE = "NONE";
    // A result with this status is treated as not run in detectPcm8RunTests.
    private static final String STATUS_NOT_AVAILABLE = "N/A";
    private static final String ATTRIBUTE_NAME = "name";

    private static final Logger log = LoggerFactory.getLogger(
            TestInfoFromLegacyTestVersionsQuirkPlugin.class);


    // Edits the DOM in place and returns without change for documents whose root is not benchmark,
    // and for DM files whose application_version is not below 2.0.0.0. The order of steps matters:
    // names are fixed before the test lists are built, and test_versions is read and removed
    // before patching.
    @Override
    public void handleQuirk(Document document, Product product) {

        // Only decides whether the closing "Did nothing" debug line is logged; the method returns
        // nothing.
        boolean didSomething = false;

        // A partial document with another root needs no test_info at all.
        if (!XmlUtil.isRootElement(document, "benchmark")) {
            log.debug("XML Quirk: <{}>, not full xml, test info node not required",
                    "test_versions");
            return;
        }

        log.debug("XML Quirk: <{}>", "test_versions");


        Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
        // XPath picks the value of the info whose name is application_version; when it is absent
        // the result is null and the DM version gate below is skipped.
        Element applicationVersion = XmlUtil.findSingleOrNoElementXpath(document, "benchmark/application_info/info[name/text()='application_version']/value");

        if(applicationVersion != null && product == Product.DM){
            Version version = new Version(applicationVersion.getTextContent());
            if(!new Version(2,0,0,0).isGreaterThan(version)){
                log.debug("XML Quirk: <{}> -- new file, did nothing", "test_versions");
                return;
            }
        }

        // initialize test info if needed
        didSomething |= QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode);

        Element testInfoNode =
                XmlUtil.getSingleChildElement(benchmarkNode, "test_info");

        Element testInfoBmTestsNode =
                XmlUtil.getSingleChildElement(testInfoNode, "benchmark_tests");

        // Fix <benchmark_tests>/<benchmark_test> name values
        ImmutableList<Element> origBmTestNodes = XmlUtil.getElementChildren(
                testInfoBmTestsNode, "benchmark_test");
        // Holds one resolved type per original benchmark_test, in document order; it becomes the
        // explicit list for every product except PCMARK_8.
        ImmutableList.Builder<TestAndPresetType> parsed = ImmutableList.builder();

        for (Element origBmTestNode : origBmTestNodes) {
            String testAndPresetAttrValue = origBmTestNode.getAttribute(ATTRIBUTE_NAME);
            // The lookup signals failure with the UNKNOWN sentinel rather than null, which is what
            // the check below compares against.
            TestAndPresetType parsedTestAndPresetType = TestDb.findTestByCamelCaseName(testAndPresetAttrValue);
            // Only a name that does not resolve directly is passed through the legacy parser.
            if (parsedTestAndPresetType == UnknownTestAndPresetType.UNKNOWN) {
                // The legacy parser either resolves the name or throws SerializationException, and
                // the throw aborts the quirk after earlier nodes may already have been renamed.
                TestAndPresetType fixedTestAndPresetType = parseLegacyTestAndPresetType(testAndPresetAttrValue);
                // The attribute is rewritten so that TestDb.getTestByCamelCaseName in
                // patchBenchmarkTests later maps this element to the right test type.
                origBmTestNode.setAttribute(ATTRIBUTE_NAME, fixedTestAndPresetType.getCamelCaseName());
                log.debug("XML Quirk: test_info benchmark_test node test name <{}> "
                                + "converted to <{}>",
                        testAndPresetAttrValue, fixedTestAndPresetType.getCamelCaseName());
                didSomething = true;
                parsedTestAndPresetType = fixedTestAndPresetType;
            }
            parsed.add(parsedTestAndPresetType);
        }

        // Reading also deletes the test_versions node, so a second run of this quirk on the same
        // document finds an empty map and takes the no-versions path.
        ImmutableMap<TestAndPresetType, Version> legacyTestVersions =
                extractLegacyTestVersionsAppInfoNode(benchmarkNode, product);

        // Workload sets only matter as a fallback when no benchmark_test was listed.
        ImmutableSet<WorkloadSetType> selectedWorkloadSets =
                getSelectedWorkloadSetsFromTestInfo(testInfoNode);

        List<TestAndPresetType> implicitlyRunTests = new ArrayList<>();
        List<TestAndPresetType> explicitlyRunTests = new ArrayList<>();

        // For PCMARK_8 the listed benchmark_test names are ignored, and both lists come from
        // application_info and the results.
        if (product == Product.PCMARK_8) {
            // Detection returns null when no usersetting_test_ info is set to 1; null is not added.
            TestAndPresetType pcm8ExplicitlyRunTest = detectPcm8ExplicitlyRunTest(benchmarkNode);
            if (pcm8ExplicitlyRunTest != null) {
                explicitlyRunTests.add(pcm8ExplicitlyRunTest);
            }
            // This replaces the empty list created above with the tests inferred from non-zero
            // results.
            implicitlyRunTests = detectPcm8RunTests(benchmarkNode);
        } else   if (product == Product.PCMARK_10) {
            // Example: parsed [A, B, C] becomes [A, C] after the removal below, and a single entry
            // [A] is kept as is.
            explicitlyRunTests.addAll(parsed.build());
            if (explicitlyRunTests.size() > 1) {
                // Drop the second listed test, keeping the first one
                explicitlyRunTests.remove(1);
            }

            if (explicitlyRunTests.size() == 0){
                // With no listed tests, every known test behind a selected workload set counts as
                // explicitly run.
                explicitlyRunTests.addAll(getTestsRunByWorkloadSets(selectedWorkloadSets));
            }

        } else {
            explicitlyRunTests.addAll(parsed.build());
            if (explicitlyRunTests.size() == 0){
                explicitlyRunTests.addAll(getTestsRunByWorkloadSets(selectedWorkloadSets));
            }
        }

        // Only PCMARK_8 fills the implicit list, so only it can reach this; when no
        // usersetting_test_ info is 1, the first test seen in the results is promoted to explicit,
        // and guessTestRunType then reports it as EXPLICIT because that list is checked first.
        if(implicitlyRunTests.size() > 0 && explicitlyRunTests.size() == 0)
        {
            explicitlyRunTests.add(implicitlyRunTests.get(0));
        }

        didSomething |= patchBenchmarkTests(testInfoBmTestsNode, legacyTestVersions, explicitlyRunTests, implicitlyRunTests);

        // This runs after the PCMARK_8 detectors above, which call getPcm8ComputeModePreset on the
        // same benchmark node.
        didSomething |= Pcm8QuirksUtil.removePcm8ComputeModeAppInfo(log, benchmarkNode);

        if (!didSomething) {
            log.debug("XML Quirk: <{}> - Did nothing",
                    "test_versions");
        }
    }

    // Maps each workload_set name attribute through WorkloadSetTypeUtil; repeated names collapse
    // into one entry, and the ImmutableSet keeps first-seen order.
    public static ImmutableSet<WorkloadSetType> getSelectedWorkloadSetsFromTestInfo(Element testInfoNode) {
        ImmutableSet.Builder<WorkloadSetType> selectedWorkloadSetsFromTestInfoBuilder = new ImmutableSet.Builder<>();
        Element workloadSetsNode = XmlUtil.getSingleChildElement(testInfoNode, "workload_sets");

        for(Element element : XmlUtil.getElementChildren(workloadSetsNode, "workload_set")) {
            String workloadSetName = element.getAttribute(ATTRIBUTE_NAME);
            WorkloadSetType workloadSetType = getWorkloadSetTypeByName(workloadSetName);
            selectedWorkloadSetsFromTestInfoBuilder.add(workloadSetType);
        }

        return selectedWorkloadSetsFromTestInfoBuilder.build();
    }

    // Works in two modes. Without legacy versions, only the explicit tests get nodes, each at
    // version 0.0. With legacy versions, every preset of each listed non-battery family gets a
    // node, plus the battery counterpart where one exists. The return value is true only when the
    // second mode added or patched something.
    private boolean patchBenchmarkTests(
            Element benchmarkTestsNode,
            ImmutableMap<TestAndPresetType, Version> testVersions,
            List<TestAndPresetType> explicitlyRunTests,
            List<TestAndPresetType> implicitlyRunTests) {

        boolean didSomething = false;

        // Maps each existing element to its resolved test type, with a later element of the same
        // type replacing an earlier one; nodes created later are added too, so a test reached
        // twice gets only one node.
        HashMap<TestAndPresetType, Element> origElementMap = new HashMap<>();

        for (Element origElement : XmlUtil.getElementChildren(benchmarkTestsNode)) {
            String name = origElement.getAttribute(ATTRIBUTE_NAME);
            origElementMap.put(TestDb.getTestByCamelCaseName(name), origElement);
        }

        if (testVersions.isEmpty()) {
            for (TestAndPresetType explicitlyRunTest : explicitlyRunTests) {
                if (explicitlyRunTest == null) {
                    continue;
                }
                // Without legacy versions, each explicit test gets version 0.0, and only if its
                // node has no version yet.
                Version version = new Version("0.0");
                // Only explicitly run test node needed
                addBenchmarkTestNode(benchmarkTestsNode, origElementMap, explicitlyRunTest, version,
                        TEST_RUN_TYPE_EXPLICIT);
            }
        } else {
            // Iterates in the order the entries were put into the builder, which is the document
            // order of the test_version elements.
            for (TestAndPresetType testAndPresetTypeLegacy : testVersions.keySet()) {

                BenchmarkTestFamily bmTestFamily =
                        testAndPresetTypeLegacy.getBenchmarkTestFamily();
                // The listed entry's version applies to all presets of its family unless a preset
                // has its own entry: if only family F with preset P1 is listed at 1.2, preset P2
                // of F also gets 1.2.
                Version firstVersionAsDefault = testVersions.get(testAndPresetTypeLegacy);

                // Battery families are never used as keys here; their nodes come from the base
                // family's loop below, using the base entry's version.
                if (BenchmarkTestFamily.BATTERY_TESTS.contains(bmTestFamily)) {
                    // Battery tests are added from the normal tests
                    continue;
                }

                // Each preset gets a node even if it did not run, in which case its test_run_type
                // is NONE.
                for (Preset preset : bmTestFamily.getPresets()) {
                    TestAndPresetType testAndPresetType =
                            TestDb.getTest(bmTestFamily, preset);

                    String testRunType =
                            guessTestRunType(explicitlyRunTests, implicitlyRunTests,
                                    testAndPresetType);

                    // Is there a specified version for this specific test and preset combination?
                    Version version = firstVersionAsDefault;
                    if (testVersions.containsKey(testAndPresetType)) {
                        version = testVersions.get(testAndPresetType);
                    }

                    addBenchmarkTestNode(benchmarkTestsNode, origElementMap, testAndPresetType,
                            version, testRunType);

                    didSomething = true;

                    // If there is a Battery mode for this test, add it now
                    if (runModeCanBeBattery(bmTestFamily)) {
                        // Example: a family whose camel-case name is X looks up the family
                        // XBattery.
                        String batteryTestName = bmTestFamily.getCamelCaseName()
                                + TEST_NAME_PREFIX_BATTERY;
                        BenchmarkTestFamily batteryTestFamily =
                                BenchmarkTestFamily.tryParseCamelCaseName(batteryTestName);

                        // Every family accepted by runModeCanBeBattery must have such a battery
                        // family, or the whole quirk fails with this exception.
                        if (batteryTestFamily == BenchmarkTestFamily.UNKNOWN) {
                            throw new RuntimeException(
                                    "No battery bmTestFamily " + batteryTestName);
                        }

                        TestAndPresetType testAndPresetTypeBattery =
                                TestDb.getTest(batteryTestFamily, preset);

                        String testRunTypeBattery =
                                guessTestRunType(explicitlyRunTests, implicitlyRunTests,
                                        testAndPresetTypeBattery);

                        // The battery node always takes the family's listed version, not a
                        // per-preset override from the map.
                        addBenchmarkTestNode(benchmarkTestsNode, origElementMap,
                                testAndPresetTypeBattery, firstVersionAsDefault,
                                testRunTypeBattery);

                        didSomething = true;
                    }
                }
            }
        }
        return didSomething;
    }

    // A test in both lists is EXPLICIT, because the explicit list is checked first; a test in
    // neither list is NONE.
    private String guessTestRunType(List<TestAndPresetType> explicitlyRunTest,
                                    List<TestAndPresetType> runTests,
                                    TestAndPresetType testAndPresetType) {

        String testRunType = TEST_RUN_TYPE_NONE;
        if(explicitlyRunTest.contains(testAndPresetType)){
            testRunType = TEST_RUN_TYPE_EXPLICIT;
        }else if (runTests.contains(testAndPresetType)) {
            testRunType = TEST_RUN_TYPE_IMPLICIT;
        }
        return testRunType;
    }

    // Finds the node for the test through the shared map or appends a new one, then sets only the
    // attributes that are missing; a missing name is filled silently and does not count toward the
    // debug message.
    private void addBenchmarkTestNode(Element benchmarkTestsNode,
                                      Map<TestAndPresetType, Element> origElementMap,
                                      TestAndPresetType test,
                                      Version version,
                                      String testRunType) {

        boolean fix = false;
        String message;
        Element testNode;

        if (origElementMap.containsKey(test)) {
            // Already in origin
            message = "Patching benchmark_test for " + test.getCamelCaseName();
            testNode = origElementMap.get(test);
        } else {
            message = "Creating benchmark_test for " + test.getCamelCaseName();
            fix = true;
            testNode =
                    benchmarkTestsNode.getOwnerDocument().createElement(
                            "benchmark_test");
            benchmarkTestsNode.appendChild(testNode);
            // Recording the new node lets a later call for the same test reuse it instead of
            // appending a duplicate.
            origElementMap.put(test, testNode);
        }

        if (!testNode.hasAttribute("version")) {
            testNode.setAttribute("version", version.toString());
            fix = true;
            message += " version " + version;
        }

        if (!testNode.hasAttribute(ATTRIBUTE_NAME)) {
            testNode.setAttribute(ATTRIBUTE_NAME, test.getCamelCaseName());
        }

        if (!testNode.hasAttribute("test_run_type")) {
            testNode.setAttribute("test_run_type", testRunType);
            fix = true;
            message += " test run type " + testRunType;
        }

        if (fix) {
            log.debug("XML Quirk: <{}>", message);
        }
    }


    /** Creates a test/preset name from the basic or battery version of the test.
     * @param baseName     name without battery suffix and without compute mode suffix
     * @param isBatteryMode whether battery mode is used or not
     * @param addPreset    whether preset is used or not
     * @param computeMode  compute mode appended to the name
     * @return TestAndPresetType or null if baseName is null
     * */
    private TestAndPresetType createTestNameFromBaseName(String baseName, boolean isBatteryMode,
                                                         boolean addPreset, String computeMode) {

        // A null baseName means no usersetting_test_ info was 1, and the null is passed back to
        // handleQuirk, which then adds nothing.
        String testName = baseName;
        if (testName == null) {
            return null;
        }

        // Example: baseName B with battery mode and preset M becomes the lookup name BBatteryM,
        // and without either flag it stays B.
        if (isBatteryMode) {
            testName = testName + "Battery";
        }

        if (addPreset) {
            testName = testName + computeMode;
        }

        return TestDb.getTestByCamelCaseName(testName);
    }

    // Each result whose value is not 0 and whose status is not N/A maps through its result type to
    // test families. It is used only when exactly one non-battery family is found.
    // Accelerated-capable families get the compute-mode suffix before the name is parsed. The list
    // may hold the same test several times, which is harmless because it is only queried with
    // contains.
    private List<TestAndPresetType> detectPcm8RunTests(Element benchmarkNode) {

        final Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");
        final String computeMode = Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
        final List<TestAndPresetType> detectedRunTests = new ArrayList<>();
        final List<Element> resultNodes = XmlUtil.getElementChildren(resultsNode, "result");

        for (Element resultNode : resultNodes) {

            final String name = XmlUtil.findSingleChildElement(resultNode, "name").getTextContent();
            final String status = XmlUtil.findSingleChildElement(resultNode, "status").getTextContent();
            final String value = XmlUtil.findSingleChildElement(resultNode, "value").getTextContent();

            // A zero value or an N/A status means the result was not produced, so it implies no
            // test.
            if (value.equals(VALUE_OFF) || status.equals(STATUS_NOT_AVAILABLE))
                continue;

            // This lookup reports failure with null, unlike the test lookups that return UNKNOWN.
            final ResultType resultType = TestDb.findResultTypeByCamelCaseName(name);
            if (resultType != null) {

                final ImmutableSet<BenchmarkTestFamily> tests = TestDb.getTestFamilies(resultType);

                // Skip result types that are associated with more than one test
                // Skip result types that are associated with battery life
                if (tests.size() == 1)
                {
                    for (BenchmarkTestFamily testType : tests)
                    {
                        if (BenchmarkTestFamily.PCM8_BATTERY_TESTS.contains(testType) ||
                                testType.equals(BenchmarkTestFamily.PCM8_BATTERY_TEST))
                        {
                            continue;
                        }
                        String testName = testType.getCamelCaseName();
                        boolean addPreset = testCanBeRunAccelerated(testName);

                        if (addPreset) {
                            testName = testName + computeMode;
                        }

                        // The legacy parser can throw SerializationException if the suffixed name
                        // resolves neither as a test nor as a family.
                        TestAndPresetType testAndPresetType = parseLegacyTestAndPresetType(testName);
                        detectedRunTests.add(testAndPresetType);
                    }
                }
            }
            else
            {
                // Unknown result names are logged and skipped rather than failing the quirk.
                log.info("no resulttype found for result " + name);
            }
        }

        return detectedRunTests;
    }

    // Matches the camel-case names of five families; a null name returns false, which keeps
    // createTestNameFromBaseName from appending the compute mode when no test was chosen.
    private boolean testCanBeRunAccelerated(String testType) {
        return (testType != null && (testType.equals
                (BenchmarkTestFamily.PCM85_HOME_TEST.getCamelCaseName())
                || testType.equals(BenchmarkTestFamily.PCM85_WORK_TEST.getCamelCaseName())
                || testType.equals(BenchmarkTestFamily.PCM85_CREATIVE_TEST.getCamelCaseName())

                // PCMark 8 tests that can be accelerated:
                || testType.equals(BenchmarkTestFamily.PCM8_HOME_TEST.getCamelCaseName())
                || testType.equals(BenchmarkTestFamily.PCM8_CREATIVE_TEST.getCamelCaseName())));
    }

    // Scans the usersetting_test_ infos whose value is 1; if several are set, the last one in
    // document order wins. The name is then extended with the battery suffix and the compute mode
    // as needed.
    private TestAndPresetType detectPcm8ExplicitlyRunTest(Element benchmarkNode) {

        final Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
        // Battery mode is on only when the run mode read by getRunMode is exactly battery_life.
        final boolean isBatteryMode = getRunMode(XmlUtil.findSingleChildElement(benchmarkNode, "application_info")).equals("battery_life");
        final String computeMode = Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
        String baseName = null;

        // The run test is indicated in the application_info by a
        // "usersetting_test_<name>" info whose value is 1.
        final List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
        for (Element infoNode : infoNodes){
            final Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
            final String name = nameNode.getTextContent();

            // Match test name, allow usersetting_test_xxx and exclude usersetting_test_partial_xxx
            if (name.startsWith("usersetting_test_") && !name.startsWith("usersetting_test_partial_")) {
                Element valueNode = XmlUtil.findSingleChildElement(infoNode, "value");
                final String modeValue = valueNode.getTextContent();
                if (modeValue.equals(VALUE_ON))
                {
                    // Example: usersetting_test_X yields the base name X.
                    baseName = name.substring("usersetting_test_".length());
                }
            }
        }

        return createTestNameFromBaseName(baseName, isBatteryMode, testCanBeRunAccelerated(baseName), computeMode);
    }

    // Lists eight families whose battery variant is looked up in patchBenchmarkTests; each needs a
    // matching family with the Battery suffix.
    private boolean runModeCanBeBattery(BenchmarkTestFamily testType) {
        return (testType == BenchmarkTestFamily.PCM85_CREATIVE_TEST
                || testType == BenchmarkTestFamily.PCM85_WORK_TEST
                || testType == BenchmarkTestFamily.PCM85_HOME_TEST

                // PCMark 8 tests that can be run as battery:
                || testType == BenchmarkTestFamily.PCM8_WORK_TEST
                || testType == BenchmarkTestFamily.PCM8_HOME_TEST
                || testType == BenchmarkTestFamily.PCM8_CREATIVE_TEST
                || testType == BenchmarkTestFamily.PCM8_ADOBE_TEST
                || testType == BenchmarkTestFamily.PCM8_OFFICE_TEST);
    }

    // Returns benchmark when no usersetting_run_mode info exists; if several exist, the last one's
    // value wins.
    public static String getRunMode(Element applicationInfoNode) {
        String mode = "benchmark";
        final List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
        for (Element infoNode : infoNodes){
            Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
            String name = nameNode.getTextContent();

            if (name.equals("usersetting_run_mode"))
            {
                Element valueNode = XmlUtil.findSingleChildElement(infoNode, "value");
                mode = valueNode.getTextContent();
            }
        }
        return mode;
    }

    public static WorkloadSetType getWorkloadSetTypeByName(String name) {
        return WorkloadSetTypeUtil.getByName(name);
    }

    // Workload sets with no known test are logged and dropped, and two sets that map to the same
    // test yield one entry.
    private ImmutableSet<TestAndPresetType> getTestsRunByWorkloadSets(
            Collection<WorkloadSetType> selectedWorkloads) {
        ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<>();

        for (WorkloadSetType setType : selectedWorkloads) {
            TestAndPresetType testType =
                    WorkloadSetToTestMapping.findTestAndPresetType(setType);
            if (testType != UnknownTestAndPresetType.UNKNOWN) {
                builder.add(WorkloadSetToTestMapping.findTestAndPresetType(setType));
            } else {
                log.warn("TestAndPresetType not known for workload set type " + setType);
            }
        }
        return builder.build();
    }

    // Tries the name as is, then with its first letter capitalized, then the literal iceStorm as
    // ICE_STORM with PERFORMANCE, and finally the name as a family with a default preset. Any name
    // that still does not resolve throws SerializationException.
    private static TestAndPresetType parseLegacyTestAndPresetType(String testString) {
        TestAndPresetType parsedTestAndPresetType =
                TestDb.findTestByCamelCaseName(testString);

        // The capitalized retry is skipped when capitalizing leaves the string unchanged, since it
        // would repeat the same lookup.
        if (parsedTestAndPresetType == UnknownTestAndPresetType.UNKNOWN
                && !WordUtils.capitalize(testString).equals(testString)) {
            // Retry with the first letter capitalized
            parsedTestAndPresetType =
                    TestDb.findTestByCamelCaseName(WordUtils.capitalize(testString));
        }

        // Checked only after the capitalized retry fails, so this maps the exact lowercase
        // spelling when IceStorm does not resolve either.
        if (parsedTestAndPresetType == UnknownTestAndPresetType.UNKNOWN && testString.equals("iceStorm")) {
            parsedTestAndPresetType = TestDb.getTest(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE);
        }

        if (parsedTestAndPresetType == UnknownTestAndPresetType.UNKNOWN) {
            BenchmarkTestFamily testFamily = BenchmarkTestFamily.tryParseCamelCaseName(testString);
            if (testFamily == BenchmarkTestFamily.UNKNOWN) {
                throw new SerializationException(
                        "Legacy test_versions application info element contains undecipherable test name "
                                + testString);
            }

            Preset defaultPreset;

            // Preset choice: PERFORMANCE if the family is hosted on any DM platform, otherwise
            // ACCELERATED if offered, otherwise DEFAULT, and an exception if the family offers
            // none of these.
            if (!Sets.intersection(testFamily.getHostProducts(), Product.DM_ALL_PLATFORMS_SET)
                    .isEmpty()) {
                // Take performance preset for 3DMark tests
                defaultPreset = Preset.PERFORMANCE;
            } else if (testFamily.getPresets().contains(Preset.ACCELERATED)) {
                defaultPreset = Preset.ACCELERATED;
            } else if (testFamily.getPresets().contains(Preset.DEFAULT)) {
                defaultPreset = Preset.DEFAULT;
            } else {
                throw new SerializationException(
                        "Legacy test_versions application info element contains undecipherable test name "
                                + testString + ". Could not decide what preset it refers to.");
            }

            parsedTestAndPresetType = TestDb.getTest(testFamily, defaultPreset);
        }

        return parsedTestAndPresetType;
    }


    /**
     * Extracts the legacy <code>test_versions</code> app info node from the XML document. If the
     * node exists, it is removed. If not, an empty ImmutableMap is returned.
     */
    private static ImmutableMap<TestAndPresetType, Version> extractLegacyTestVersionsAppInfoNode(
            Element benchmarkNode, Product product) {
        // A missing application_info or test_versions yields an empty map, which sends
        // patchBenchmarkTests down its explicit-tests-only path.
        final Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
        if (appInfoNode == null) {
            return ImmutableMap.of();
        }

        final Element testVersionsNode =
                XmlUtil.findSingleChildElement(appInfoNode, "test_versions");
        if (testVersionsNode == null) {
            return ImmutableMap.of();
        }

        ImmutableMap.Builder<TestAndPresetType, Version> builder = new ImmutableMap.Builder<>();
        List<Element> testVersionElements =
                XmlUtil.getElementChildren(testVersionsNode, "test_version");

        for (Element testVersionElement : testVersionElements) {
            // A test_version without a test attribute fails the whole quirk, and the legacy node
            // is then left in place.
            Attr testAttr = testVersionElement.getAttributeNode("test");
            if (testAttr == null) {
                throw new SerializationException(
                        "Legacy test_versions application info element "
                                + " is missing test name?");
            }

            String testString = testAttr.getValue();

            TestAndPresetType parsedTestAndPresetType = parseLegacyTestAndPresetType(testString);

            // The name is parsed before this check, so an unreadable DM-hosted name still throws
            // even for PCMARK_8.
            if (product == Product.PCMARK_8
                    && parsedTestAndPresetType.getBenchmarkTestFamily().getHostProducts()
                    .contains(Product.DM)) {
                // 3DMark tests listed in PCMark 8 test versions are ignored
                log.debug("Ignoring weird 3DMark test in legacy PCMark 8 test versions element " + testString);
                continue;
            }

            Attr versionAttr = testVersionElement.getAttributeNode("version");
            if (versionAttr == null) {
                throw new SerializationException(
                        "Legacy test_versions application info element "
                                + "is missing version attribute.");
            }

            // Two entries that resolve to the same test make build() throw
            // IllegalArgumentException, because the Guava builder rejects duplicate keys.
            builder.put(parsedTestAndPresetType, new Version(versionAttr.getValue()));
        }

        // Finally remove the legacy node
        appInfoNode.removeChild(testVersionsNode);
        log.debug("XML Quirk: removed legacy <{}> from app infos", "test_versions");

        return builder.build();
    }
}
