/*
 * Collects the lookup tables of a test database (tests and result types, each indexed by several
 * names, by product, by family and by test) and freezes them into a new TestDbImpl. When a
 * previous TestDbImpl is given, its tables are copied in first, and later additions skip entries
 * it already holds, so the new database extends the old one. Callers feed tests through
 * addTestAndPresetType and result types through add. Before calling add, they must call
 * setTestDbResultTypeGroupKey, because add reads the preset and the tests from that key. build()
 * then turns every builder into its immutable map.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.testdb.json.TestDbResultType;
import com.nornetec.arielle.model.testdb.json.TestDbResultTypeGroupKey;
import com.nornetec.arielle.model.testdb.json.TestNameResolver;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Also serves as the TestNameResolver while loading, answering name lookups from a mutable map
 * because Guava builders cannot be queried before they are built.
 */
public final class DbImplBuilder implements TestNameResolver{

    /**
     * The database being extended, or null on the first load; addTestAndPresetType and add use it
     * to skip entries it already contains.
     */
    public final TestDbImpl oldTestDbImpl;

    public final ImmutableSet.Builder<BenchmarkTestFamily> loadedBenchmarkTestFamilies = ImmutableSet.builder();

    /**
     * Base names of result-type JSON resources already read; kept as a HashSet so
     * isAlreadyLoadedResultTypesResource can query it during loading.
     */
    private final HashSet<String> loadedResultTypeResources = new HashSet<>();

    /**
     * The bimap builders reject a duplicate key or a duplicate value when built, so each name and
     * each ResultType may be put only once across the old and new data.
     */
    public final ImmutableBiMap.Builder<String, ResultType> resultTypeByJavaConstantName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, ResultType> resultTypeByCamelCaseName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, ResultType> resultTypeByShortName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, ResultType> resultTypeByUrlName = ImmutableBiMap.builder();

    public final ImmutableMultimap.Builder<BenchmarkTestAndBaseTypeKey, ResultType> resultTypeByTestAndBaseType = ImmutableMultimap.builder();

    public final ImmutableMap.Builder<TestAndPresetType, ImmutableBiMap<ResultBaseType, ResultType>> uniqueResultTypesByBaseType = ImmutableMap.builder();

    /**
     * Per test, collects the result types whose base type is unique in a single test, keyed by
     * that base type; entries are created lazily in add.
     */
    public final HashMap<TestAndPresetType, ImmutableBiMap.Builder<ResultBaseType, ResultType>> uniqueResultTypesByBaseTypeTemp = new HashMap<>();

    public final ImmutableMultimap.Builder<TestAndPresetType, ResultType> resultTypesByTest = ImmutableMultimap.builder();

    public final ImmutableBiMap.Builder<String, TestAndPresetType> testByJavaConstantName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, TestAndPresetType> testByXmlExportName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, TestAndPresetType> testByCamelCaseName = ImmutableBiMap.builder();

    public final ImmutableBiMap.Builder<String, TestAndPresetType> testByShortName = ImmutableBiMap.builder();

    /**
     * Built as a list multimap, so the tests under each product keep their insertion order, with
     * old entries first.
     */
    public final ImmutableMultimap.Builder<Product, TestAndPresetType> testsByProduct = ImmutableListMultimap.builder();

    public final ImmutableMultimap.Builder<BenchmarkTestFamily, TestAndPresetType> testByFamily = ImmutableMultimap.builder();

    // Mutable lookups that can be queried while the immutable builders are still being filled
    public final HashMap<String, TestAndPresetType> testByJavaConstantNameImmediate = new HashMap<>();

    /**
     * Lets add see whether a ResultType with a given constant name already exists, including those
     * copied from the old database, so the same object is reused instead of registered twice.
     */
    private final HashMap<String, ResultType> resultTypeByJavaConstantNameImmediate = new HashMap<>();

    /**
     * Context for the next add calls; stays null until setTestDbResultTypeGroupKey is called.
     */
    private TestDbResultTypeGroupKey testDbResultTypeGroupKey;

    public DbImplBuilder(TestDbImpl oldTestDbImpl) {
        this.oldTestDbImpl = oldTestDbImpl;

        // Null means a first load, so nothing is seeded.
        if(oldTestDbImpl != null) {
            loadedBenchmarkTestFamilies.addAll(oldTestDbImpl.loadedBenchmarkTestFamilies);
            loadedResultTypeResources.addAll(oldTestDbImpl.loadedResultTypeResources);
            resultTypeByJavaConstantName.putAll(oldTestDbImpl.resultTypeByJavaConstantName);
            // The immediate maps are seeded alongside the builders so lookups during loading also
            // find old entries.
            resultTypeByJavaConstantNameImmediate.putAll(oldTestDbImpl.resultTypeByJavaConstantName);
            resultTypeByCamelCaseName.putAll(oldTestDbImpl.resultTypeByCamelCaseName);
            resultTypeByShortName.putAll(oldTestDbImpl.resultTypeByShortName);
            resultTypeByUrlName.putAll(oldTestDbImpl.resultTypeByUrlName);
            resultTypeByTestAndBaseType.putAll(oldTestDbImpl.resultTypeByTestAndBaseType);
            resultTypesByTest.putAll(oldTestDbImpl.resultTypesByTest);
            testByJavaConstantName.putAll(oldTestDbImpl.testsByJavaConstantName);
            testByJavaConstantNameImmediate.putAll(oldTestDbImpl.testsByJavaConstantName);
            testByXmlExportName.putAll(oldTestDbImpl.testsByXmlExportName);
            testByCamelCaseName.putAll(oldTestDbImpl.testsByCamelCaseName);
            testByShortName.putAll(oldTestDbImpl.testsByShortName);
            testsByProduct.putAll(oldTestDbImpl.testsByProduct);
            testByFamily.putAll(oldTestDbImpl.testByFamily);
        }
    }

    public TestDbImpl build() {
        ImmutableSet<BenchmarkTestFamily> builtLoadedBenchmarkTestFamiliesBuilt = loadedBenchmarkTestFamilies.build();
        // Copies the mutable set, so resources marked after build() do not change the built
        // database.
        ImmutableSet<String> builtLoadedResultTypeResourcesBuilt = ImmutableSet.copyOf(loadedResultTypeResources);
        ImmutableBiMap<String, ResultType> builtResultTypeByJavaConstantName = resultTypeByJavaConstantName.build();
        ImmutableBiMap<String, ResultType> builtResultTypeByCamelCaseName = resultTypeByCamelCaseName.build();
        ImmutableBiMap<String, ResultType> builtResultTypeByShortName = resultTypeByShortName.build();
        ImmutableBiMap<String, ResultType> builtResultTypeByUrlName = resultTypeByUrlName.build();
        ImmutableMultimap<BenchmarkTestAndBaseTypeKey, ResultType> builtResultTypeByTestAndBaseType = resultTypeByTestAndBaseType.build();
        ImmutableMultimap<TestAndPresetType, ResultType> builtResultTypesByTest = resultTypesByTest.build();
        ImmutableBiMap<String, TestAndPresetType> builtTestByJavaConstantName = testByJavaConstantName.build();
        ImmutableBiMap<String, TestAndPresetType> builtTestByXmlExportName = testByXmlExportName.build();
        ImmutableBiMap<String, TestAndPresetType> builtTestByCamelCaseNameBuilt = testByCamelCaseName.build();
        ImmutableBiMap<String, TestAndPresetType> builtTestByShortName = testByShortName.build();
        ImmutableMultimap<Product, TestAndPresetType> builtTestsByProduct = testsByProduct.build();
        ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> builtTestByFamily = testByFamily.build();

        // The argument order must match the TestDbImpl constructor; several arguments share the
        // same map types, so a swap would still compile.
        return new TestDbImpl(builtLoadedBenchmarkTestFamiliesBuilt,
                builtLoadedResultTypeResourcesBuilt,
                builtResultTypeByJavaConstantName,
                builtResultTypeByCamelCaseName,
                builtResultTypeByShortName,
                builtResultTypeByUrlName,
                builtResultTypeByTestAndBaseType,
                builtResultTypesByTest,
                builtTestByJavaConstantName,
                builtTestByXmlExportName,
                builtTestByCamelCaseNameBuilt,
                builtTestByShortName,
                builtTestsByProduct,
                builtTestByFamily);
    }

    public void markTestFamilyLoaded(BenchmarkTestFamily benchmarkTestFamily) {
        this.loadedBenchmarkTestFamilies.add(benchmarkTestFamily);
    }

    public void addTestAndPresetType(TestAndPresetType testAndPresetType) {
        boolean firstRun = this.oldTestDbImpl == null;
        // Short-circuits when there is no old database, so isLoaded is never called on null; tests
        // already in the old database are skipped because re-adding them would put duplicate keys
        // and values into the seeded bimaps.
        boolean notAlreadyLoaded = firstRun || !this.oldTestDbImpl.isLoaded(testAndPresetType);
        if (notAlreadyLoaded) {
            this.testByCamelCaseName.put(testAndPresetType.getCamelCaseName(), testAndPresetType);
            this.testByShortName.put(testAndPresetType.getShortName(), testAndPresetType);
            this.testByJavaConstantName.put(testAndPresetType.getJavaConstantName(), testAndPresetType);
            this.testByXmlExportName.put(testAndPresetType.getXmlExportName(), testAndPresetType);
            // Mirrors testByJavaConstantName so findTestByJavaConstantNameOrNull can resolve this
            // test immediately.
            this.testByJavaConstantNameImmediate.put(testAndPresetType.getJavaConstantName(), testAndPresetType);

            // A test with several products is listed under each; one with none is absent from
            // testsByProduct.
            for (Product product : testAndPresetType.getProducts()) {
                this.testsByProduct.put(product, testAndPresetType);
            }
            this.testByFamily.put(testAndPresetType.getBenchmarkTestFamily(), testAndPresetType);
        }
    }

    public void setTestDbResultTypeGroupKey(TestDbResultTypeGroupKey testDbResultTypeGroupKey) {
        this.testDbResultTypeGroupKey = testDbResultTypeGroupKey;
    }

    public void add(String javaConstantName, TestDbResultType testDbResultType) {
        ResultType resultType;
        // Reuses a known ResultType, so repeated names only add per-test mappings. For example, if
        // add("X", t) runs under a key for test A and then again under a key for test B, the first
        // call creates the ResultType and registers it in the four bimaps and for A; the second
        // finds it here and only links it to B.
        if(this.resultTypeByJavaConstantNameImmediate.containsKey(javaConstantName)) {
            resultType = this.resultTypeByJavaConstantNameImmediate.get(javaConstantName);
        } else {
            // A JSON entry without a camel-case name uses the shorter ResultType constructor,
            // which takes only the preset, base type, ordering priority and formatter; otherwise
            // all names come from the JSON.
            if(testDbResultType.getCamelCaseName() == null) {
                resultType = new ResultType(javaConstantName,
                        testDbResultTypeGroupKey.getPreset(),
                        testDbResultType.getResultBaseType(),
                        testDbResultType.getOrderingPriority(),
                        testDbResultType.getFormatter());
            } else {
                resultType = constructResultRealType(javaConstantName, testDbResultType);
            }

            // Registered before the loop so a later add with the same name takes the reuse branch.
            this.resultTypeByJavaConstantNameImmediate.put(javaConstantName, resultType);

            this.resultTypeByJavaConstantName.put(javaConstantName, resultType);
            this.resultTypeByCamelCaseName.put(resultType.getCamelCaseName(), resultType);
            this.resultTypeByShortName.put(resultType.getShortName(), resultType);
            this.resultTypeByUrlName.put(resultType.getUrlName(), resultType);
        }

        // Every test of the current group key gets this result type, except pairs the old database
        // already holds; this avoids duplicate entries in the seeded list multimaps.
        for(TestAndPresetType testAndPresetType : testDbResultTypeGroupKey.getTestAndPresetTypes()) {
            if(oldTestDbImpl == null || !oldTestDbImpl.testContainsResult(resultType, testAndPresetType)) {
                this.resultTypesByTest.put(testAndPresetType, resultType);
                this.resultTypeByTestAndBaseType.put(new BenchmarkTestAndBaseTypeKey(testAndPresetType, resultType.getResultBaseType()), resultType);
                if(resultType.getResultBaseType().isUniqueInSingleTest()) {
                    // Creates the per-test builder on the first unique-in-test result type for
                    // that test.
                    if(!this.uniqueResultTypesByBaseTypeTemp.containsKey(testAndPresetType)) {
                        this.uniqueResultTypesByBaseTypeTemp.put(testAndPresetType, ImmutableBiMap.builder());
                    }
                    // Because this is a bimap builder, two different result types with the same
                    // unique base type for one test would be rejected when it is built.
                    this.uniqueResultTypesByBaseTypeTemp.get(testAndPresetType).put(resultType.getResultBaseType(), resultType);
                }
            }
        }
    }

    /**
     * Builds a ResultType with every name taken from the JSON entry and the preset taken from the
     * current group key.
     */
    private ResultType constructResultRealType(String javaConstantName, TestDbResultType testDbResultType) {
        return new ResultType(javaConstantName,
                testDbResultTypeGroupKey.getPreset(),
                testDbResultType.getXmlExportName(),
                testDbResultType.getUiName(),
                testDbResultType.getCamelCaseName(),
                testDbResultType.getResultBaseType(),
                testDbResultType.getShortName(),
                testDbResultType.getUrlName(),
                testDbResultType.getOrderingPriority(),
                testDbResultType.getFormatter());
    }

    /**
     * Lets loaders skip a result-type resource already read in this build or in the old database.
     */
    public boolean isAlreadyLoadedResultTypesResource(String jsonFileBaseName) {
        return this.loadedResultTypeResources.contains(jsonFileBaseName);
    }

    public void markLoadedResultTypesResource(String jsonFileBaseName) {
        this.loadedResultTypeResources.add(jsonFileBaseName);
    }

    /**
     * Returns null for an unknown name; the lookup also covers tests from the old database,
     * because the map is seeded in the constructor.
     */
    @Override
    public TestAndPresetType findTestByJavaConstantNameOrNull(String javaConstantNameString) {
        return this.testByJavaConstantNameImmediate.get(javaConstantNameString);
    }
}
