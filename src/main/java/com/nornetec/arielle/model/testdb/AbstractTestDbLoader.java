/*
 * Builds a TestDbImpl by loading benchmark test families and their result-type groups into a
 * DbImplBuilder, while subclasses decide how the family and result-type data is read.
 * getTestDbImpl drives the work: each family in newFamilies is read, remembered in a map, its
 * test-and-preset types are added to the builder and it is marked loaded, and the names of its
 * result-type resources are collected. Only after all families are done is each collected resource
 * read once and its groups added. The builder and newFamilies must both be set before
 * getTestDbImpl runs, either through the two-argument constructor or through setNewFamilies
 * followed by setOldTestDbIndices, since the no-argument constructor leaves both null.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.testdb.json.TestDbBmTestFamily;
import com.nornetec.arielle.model.testdb.json.TestDbResultType;
import com.nornetec.arielle.model.testdb.json.TestDbResultTypeGroup;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTestDbLoader {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The defaults combine to the roots "/testdb/bmtestfamilies/" and "/testdb/resulttypes/".
     */
    static final String TESTDB_RESOURCE_ROOT_DEFAULT = "/testdb/";
    static final String TESTDB_BENCHMARK_TEST_FAMILIES_ROOT_DEFAULT = "bmtestfamilies/";
    static final String TESTDB_RESULT_TYPES_ROOT_DEFAULT = "resulttypes/";

    protected final String testdbResourcesRoot;
    protected final String testDbBenchmarkTestFamiliesRoot;
    protected final String testDbResultTypesRoot;
    protected DbImplBuilder builder;

    protected ImmutableSet<BenchmarkTestFamily> newFamilies;

    /**
     * Filled during loadFamilies with the parsed data of each family, keyed by family, and exposed
     * live through its getter.
     */
    private final Map<BenchmarkTestFamily, TestDbBmTestFamily> familyDataForBenchmarkTestFamily;

    /**
     * A sorted set removes names shared by several families and fixes the loading order, so each
     * result-type resource is read once and in alphabetical order.
     */
    protected final TreeSet<String> resultTypeResourcesToLoad = new TreeSet<>();

    public AbstractTestDbLoader() {
        this.testdbResourcesRoot = TESTDB_RESOURCE_ROOT_DEFAULT;
        this.testDbBenchmarkTestFamiliesRoot = testdbResourcesRoot + TESTDB_BENCHMARK_TEST_FAMILIES_ROOT_DEFAULT;
        this.testDbResultTypesRoot = testdbResourcesRoot + TESTDB_RESULT_TYPES_ROOT_DEFAULT;
        familyDataForBenchmarkTestFamily = new HashMap<>();
    }

    /**
     * Rejects, with IllegalArgumentException, any family that the old database already lists as
     * loaded; with a null old database no check runs and null is handed to the builder.
     */
    public AbstractTestDbLoader(TestDbImpl oldTestDbIndices, ImmutableSet<BenchmarkTestFamily> newFamilies) {
        this();
        if (oldTestDbIndices != null) {
            Sets.SetView<BenchmarkTestFamily> collisions = Sets
                .intersection(oldTestDbIndices.loadedBenchmarkTestFamilies, newFamilies);
            Preconditions.checkArgument(collisions.size() == 0,
                "Set of data to be loaded contains some items that are already loaded: {}", collisions);
        }
        builder = new DbImplBuilder(oldTestDbIndices);
        this.newFamilies = newFamilies;
    }

    /**
     * Reads newFamilies for the collision check when the old database is non-null, so
     * setNewFamilies has to be called first or the intersection fails on null; the builder is
     * replaced each time.
     */
    public void setOldTestDbIndices(TestDbImpl oldTestDbIndices) {
        if (oldTestDbIndices != null) {
            Sets.SetView<BenchmarkTestFamily> collisions = Sets
                .intersection(oldTestDbIndices.loadedBenchmarkTestFamilies, newFamilies);
            Preconditions.checkArgument(collisions.size() == 0,
                "Set of data to be loaded contains some items that are already loaded: {}", collisions);
        }
        builder = new DbImplBuilder(oldTestDbIndices);
    }

    public void setNewFamilies(ImmutableSet<BenchmarkTestFamily> newFamilies) {
        this.newFamilies = newFamilies;
    }

    public TestDbImpl getTestDbImpl() {
        // Every call runs the whole loading pass over newFamilies again before building.
        loadFamilies();
        return builder.build();
    }

    private void loadFamilies() {
        long start;

        start = System.nanoTime();
        for (BenchmarkTestFamily family : newFamilies) {
            TestDbBmTestFamily familyData = readFamilyDataFromResource(family);
            familyDataForBenchmarkTestFamily.put(family, familyData);

            loadFamilyData(familyData, getFamilyDataResourcePath(family));
            builder.markTestFamilyLoaded(family);
        }
        // Nanoseconds are turned into milliseconds by integer division, so 2,500,000 ns is logged
        // as 2 ms.
        log.debug("loaded families in {}ms", (System.nanoTime() - start) / 1000000);

        start = System.nanoTime();
        // Must follow the family loop, because loading the families is what fills
        // resultTypeResourcesToLoad.
        loadResultTypesResources();
        log.debug("loaded result types in {}ms", (System.nanoTime() - start) / 1000000);
    }

    void loadFamilyData(TestDbBmTestFamily familyData, final String resourceId) {

        // A null result from the subclass reader, or JSON without the test-and-preset list, stops
        // loading with a RuntimeException naming the resource path.
        if (familyData == null || familyData.getTestAndPresetTypes() == null) {
            String suffix = " broken. Is testAndPresetTypes map missing from JSON?";
            throw new RuntimeException("Family data " + resourceId + suffix);
        }

        // Load all TestAndPresets
        for (TestAndPresetType test : familyData.getTestAndPresetTypes()) {
            try {
                builder.addTestAndPresetType(test);
            } catch (Exception e) {
                // Wraps any builder failure with the resource path and the offending test so the
                // bad entry can be found.
                throw new RuntimeException("Error reading resource " + resourceId + " and " + test, e);
            }
        }
        resultTypeResourcesToLoad.addAll(familyData.getResultTypesResources());
    }

    private void loadResultTypesResources() {
        for (String jsonFileBaseName : resultTypeResourcesToLoad) {

            for (final TestDbResultTypeGroup group : getResultTypeDataFromResource(jsonFileBaseName)) {

                // An empty test-and-preset list only logs a warning; the group's result types are
                // still added.
                if (group.getResultTypeGroupKey().getTestAndPresetTypes().isEmpty()) {
                    log.warn("No test and preset types defined for results in " + jsonFileBaseName
                            + " for preset group " + group.getResultTypeGroupKey().getPreset().name());
                }

                // The group key is set before adding this group's result types and cleared to null
                // afterwards, so each add call sees only its own group's key and none lingers into
                // the next group.
                builder.setTestDbResultTypeGroupKey(group.getResultTypeGroupKey());

                for (Map.Entry<String, TestDbResultType> javaNameAndResultType : group.getResultTypesByJavaConstantName().entrySet()) {
                    builder.add(javaNameAndResultType.getKey(), javaNameAndResultType.getValue());
                }
                builder.setTestDbResultTypeGroupKey(null);
            }
            // A resource is marked loaded only after all of its groups have been added.
            builder.markLoadedResultTypesResource(jsonFileBaseName);
        }
    }

    protected String getFamilyDataResourcePath(BenchmarkTestFamily family) {
        // A family whose camel-case name is "Disk" maps to "/testdb/bmtestfamilies/Disk.json".
        String jsonFileBaseName = family.getCamelCaseName();
        verifyResourceSyntax(jsonFileBaseName);
        return testDbBenchmarkTestFamiliesRoot + jsonFileBaseName + ".json";
    }

    protected void verifyResourceSyntax(String jsonFileBaseName) {
        // Throws IllegalStateException when the first character is neither upper case nor a digit;
        // an empty name fails earlier with StringIndexOutOfBoundsException from charAt(0).
        Preconditions.checkState(
            Character.isUpperCase(jsonFileBaseName.charAt(0)) || Character.isDigit(jsonFileBaseName.charAt(0)),
            "Resource name must start with upper case letter or number, not: " + jsonFileBaseName);
    }

    /**
     * Returning null here makes loadFamilyData throw for that family.
     */
    protected abstract TestDbBmTestFamily readFamilyDataFromResource(BenchmarkTestFamily family);

    protected abstract ImmutableList<TestDbResultTypeGroup> getResultTypeDataFromResource(final String jsonFileBaseName);

    /**
     * The next three getters return the live builder and collections, not copies.
     */
    public DbImplBuilder getBuilder() {
        return builder;
    }

    public TreeSet<String> getResultTypeResourcesToLoad() {
        return resultTypeResourcesToLoad;
    }

    public Map<BenchmarkTestFamily, TestDbBmTestFamily> getFamilyDataForBenchmarkTestFamily() {
        return familyDataForBenchmarkTestFamily;
    }
}
