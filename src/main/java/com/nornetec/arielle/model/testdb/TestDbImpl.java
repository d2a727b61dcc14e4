/*
 * Holds the read-only lookup indexes of loaded tests and result types and answers queries against
 * them: by name, by family and preset, by product, by result level, and by test and base type.
 * Lookups come in pairs. The get methods throw TestDbItemNotFoundException or
 * IllegalArgumentException when nothing matches. The find methods instead return an empty
 * collection or the UNKNOWN test or result type. The constructor stores the indexes it is given
 * and derives only the result-type-to-tests index itself, and no state changes afterwards. Find
 * methods that fall back to the unknown test reach it through getTest on the UNKNOWN family, so
 * they still throw unless that family is loaded with an UNKNOWN preset test.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Unmodifiable. Indexes generated when TestDb is loaded.
 */
@Immutable
public final class TestDbImpl {
	/**
	 * Families whose data has been loaded. A family listed here but absent from testByFamily
	 * counts as loaded but empty rather than missing.
	 */
	@Nonnull
	public final ImmutableSet<BenchmarkTestFamily> loadedBenchmarkTestFamilies;
	@Nonnull
	/* package */ final ImmutableSet<String> loadedResultTypeResources;

	/**
	 * An ImmutableBiMap cannot hold duplicate keys or duplicate values, so every name and every
	 * ResultType appears at most once in each of these four maps.
	 */
	@Nonnull
	/* package */ final ImmutableBiMap<String, ResultType> resultTypeByJavaConstantName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, ResultType> resultTypeByCamelCaseName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, ResultType> resultTypeByShortName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, ResultType> resultTypeByUrlName;

	/**
	 * Several result types may share one test-and-base-type key; getResultTypeByTestAndBaseType
	 * accepts only keys holding exactly one.
	 */
	@Nonnull
	/* package */ final ImmutableMultimap<BenchmarkTestAndBaseTypeKey, ResultType> resultTypeByTestAndBaseType;

	/**
	 * Same one-to-one rule as the result type maps: each TestAndPresetType has at most one name
	 * per map.
	 */
	@Nonnull
	/* package */ final ImmutableBiMap<String, TestAndPresetType> testsByJavaConstantName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, TestAndPresetType> testsByXmlExportName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, TestAndPresetType> testsByCamelCaseName;

	@Nonnull
	/* package */ final ImmutableBiMap<String, TestAndPresetType> testsByShortName;

	@Nonnull
	/* package */ final ImmutableMultimap<Product, TestAndPresetType> testsByProduct;

	@Nonnull
	/* package */ final ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> testByFamily;

	/**
	 * Primary test-to-result-types index; testsByResultType is its inverse.
	 */
	@Nonnull
	/* package */ final ImmutableMultimap<TestAndPresetType, ResultType> resultTypesByTest;

	/**
	 * Derived in the constructor, never passed in.
	 */
	@Nonnull
	/* package */ final ImmutableMultimap<ResultType, TestAndPresetType> testsByResultType;

	/* package */ TestDbImpl(
    ImmutableSet<BenchmarkTestFamily> loadedBenchmarkTestFamilies,
    ImmutableSet<String> loadedResultTypeResources,
    ImmutableBiMap<String, ResultType> resultTypeByJavaConstantName,
    ImmutableBiMap<String, ResultType> resultTypeByCamelCaseName,
    ImmutableBiMap<String, ResultType> resultTypeByShortName,
    ImmutableBiMap<String, ResultType> resultTypeByUrlName,
    ImmutableMultimap<BenchmarkTestAndBaseTypeKey, ResultType> resultTypeByTestAndBaseType,
    ImmutableMultimap<TestAndPresetType, ResultType> resultTypesByTest,
    ImmutableBiMap<String, TestAndPresetType> testsByJavaConstantName,
    ImmutableBiMap<String, TestAndPresetType> testsByXmlExportName,
    ImmutableBiMap<String, TestAndPresetType> testsByCamelCaseName,
    ImmutableBiMap<String, TestAndPresetType> testsByShortName,
    ImmutableMultimap<Product,TestAndPresetType> testsByProduct,
    ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> testByFamily) {
		// Many parameters share the same map type, and resultTypesByTest sits between the result
		// type maps and the test name maps. A caller that swaps two arguments still compiles, so
		// call order must match this list exactly.
		this.loadedBenchmarkTestFamilies = loadedBenchmarkTestFamilies;
		this.loadedResultTypeResources = loadedResultTypeResources;
		this.resultTypeByJavaConstantName = resultTypeByJavaConstantName;
		this.resultTypeByCamelCaseName = resultTypeByCamelCaseName;
		this.resultTypeByShortName = resultTypeByShortName;
		this.resultTypeByUrlName = resultTypeByUrlName;
		this.resultTypeByTestAndBaseType = resultTypeByTestAndBaseType;
		this.resultTypesByTest = resultTypesByTest;
		// Inverted once here so result-type-to-tests lookups need no scan; it always agrees with
		// resultTypesByTest.
		this.testsByResultType = resultTypesByTest.inverse();
		this.testsByJavaConstantName = testsByJavaConstantName;
		this.testsByXmlExportName = testsByXmlExportName;
		this.testsByCamelCaseName = testsByCamelCaseName;
		this.testsByShortName = testsByShortName;
		this.testsByProduct = testsByProduct;
		this.testByFamily = testByFamily;
	}

    public ImmutableSet<BenchmarkTestFamily> getLoadedBenchmarkTestFamilies() {
		return loadedBenchmarkTestFamilies;
	}

	/**
	 * Each test appears once as a BiMap value, so the copy holds every test that has a camel case
	 * name.
	 */
	public ImmutableSet<TestAndPresetType> getTests() {
		return ImmutableSet.copyOf(testsByCamelCaseName.values());
	}

	/**
	 * Unlike findTests, a result type with no tests throws instead of yielding the empty
	 * collection an ImmutableMultimap returns for an absent key.
	 */
	public ImmutableCollection<TestAndPresetType> getTests(ResultType resultType) {
		if(!testsByResultType.containsKey(resultType)) {
			throw new TestDbItemNotFoundException("Tests for result type not found. Is correct section of TestDb loaded? resultType:" + resultType);
		}
		return testsByResultType.get(resultType);
	}

	public ImmutableCollection<TestAndPresetType> findTests(ResultType resultType) {
		return testsByResultType.get(resultType);
	}

	public ImmutableCollection<ResultType> findResultTypes(TestAndPresetType test) {
		return resultTypesByTest.get(test);
	}

	public ImmutableCollection<ResultType> getResultTypes(TestAndPresetType test) {
		if(!resultTypesByTest.containsKey(test)) {
			throw new TestDbItemNotFoundException("ResultTypes for test not found. Is correct section of TestDb loaded? test:" + test);
		}
		return resultTypesByTest.get(test);
	}

	/**
	 * Throws for unknown names; findResultTypeByJavaConstantName is the non-throwing twin.
	 */
	public ResultType getResultTypeByJavaConstantName(String javaConstantName) {
		if (!resultTypeByJavaConstantName.containsKey(javaConstantName)) {
			throw new TestDbItemNotFoundException(
					"ResultType with javaConstantName " + javaConstantName + " not found! TestDb.load needed?");
		}
		return resultTypeByJavaConstantName.get(javaConstantName);
	}

	/**
	 * Helper that returns the same ResultType it is given.
	 */
	@Deprecated
	public ResultType getResultTypeByLegacy(ResultType resultTypeLegacy) {
		return resultTypeLegacy;
	}

	public ResultType findResultTypeByJavaConstantName(String javaConstantName) {
		if (!resultTypeByJavaConstantName.containsKey(javaConstantName)) {
			return getUnknownResultType();
		}
		return resultTypeByJavaConstantName.get(javaConstantName);
	}

	public TestAndPresetType findTestByJavaConstantName(String javaConstantName) {
		if(!testsByJavaConstantName.containsKey(javaConstantName)) {
			return getUnknownTest();
		}
		return testsByJavaConstantName.get(javaConstantName);
	}

	public TestAndPresetType getTestByJavaConstantName(String javaConstantName) {
		if(!testsByJavaConstantName.containsKey(javaConstantName)) {
			throw new TestDbItemNotFoundException(
          "TestAndPresetType '" + javaConstantName + "' not found. Is TestDb json up to date? Is correct section of TestDb loaded? javaConstantName:" + javaConstantName);
		}
		return testsByJavaConstantName.get(javaConstantName);
	}

	/**
	 * Counts entries of the Java constant name map, not the camel case map that getTests() reads.
	 */
	public int testTypesSize() {
		return testsByJavaConstantName.size();
	}

	public int resultTypesSize() {
		return resultTypeByJavaConstantName.size();
	}

	/**
	 * Values of a BiMap, so each ResultType appears once.
	 */
	public ImmutableCollection<ResultType> getResultTypes() {
		return this.resultTypeByJavaConstantName.values();
	}

	/**
	 * Scans the family's tests and returns the first whose preset is the same object as the one
	 * given. getTestsByFamily throws first if the family is not loaded, and a loaded family
	 * without that preset throws here.
	 */
	public TestAndPresetType getTest(BenchmarkTestFamily benchmarkTestFamily, Preset preset) {
		for(TestAndPresetType testAndPresetType : getTestsByFamily(benchmarkTestFamily)){
			if(testAndPresetType.getPreset() == preset) {
				return testAndPresetType;
			}
		}
		throw new TestDbItemNotFoundException("TestAndPresetType not found (family found, but preset missing). Is TestDb json up to date? family:" + benchmarkTestFamily + " preset:" + preset);
	}

	/**
	 * Not fully non-throwing: an unloaded family still throws from getTestsByFamily. A miss calls
	 * getUnknownTest, which throws if the UNKNOWN family lacks an UNKNOWN preset test.
	 */
	public TestAndPresetType findTest(BenchmarkTestFamily benchmarkTestFamily, Preset preset) {
		for(TestAndPresetType testAndPresetType : getTestsByFamily(benchmarkTestFamily)){
			if(testAndPresetType.getPreset() == preset) {
				return testAndPresetType;
			}
		}
		return getUnknownTest();
	}


	public TestAndPresetType getTestByCamelCaseName(String camelCaseName) {
		if(!testsByCamelCaseName.containsKey(camelCaseName)) {
			throw new TestDbItemNotFoundException("TestAndPresetType not found. Did you load correct TestDb? camelCaseName:" + camelCaseName);
		}
		return testsByCamelCaseName.get(camelCaseName);
	}

	public TestAndPresetType findTestByCamelCaseName(String camelCaseName) {
		if(!testsByCamelCaseName.containsKey(camelCaseName)) {
			return getUnknownTest();
		}
		return testsByCamelCaseName.get(camelCaseName);
	}

	/**
	 * Resolves the placeholder through this instance's own indexes, so it depends on the UNKNOWN
	 * family being loaded with an UNKNOWN preset test.
	 */
	private TestAndPresetType getUnknownTest() {
		return getTest(BenchmarkTestFamily.UNKNOWN, Preset.UNKNOWN);
	}

	/**
	 * Unlike getUnknownTest, this goes through the static TestDb lookup rather than this
	 * instance's result type map.
	 */
	private ResultType getUnknownResultType() {
		return TestDb.getResultTypeByJavaConstantName("UNKNOWN");
	}

	public TestAndPresetType findTestByShortName(String testShortName ) {
		if(!testsByShortName.containsKey(testShortName)) {
			return getUnknownTest();
		}
		return testsByShortName.get(testShortName);
	}

	public TestAndPresetType getTestByShortName(String testShortName) {
		if(!testsByShortName.containsKey(testShortName)) {
			throw new TestDbItemNotFoundException("TestAndPresetType not found. Did you load correct TestDb? camelCaseName:" + testShortName);
		}
		return testsByShortName.get(testShortName);
	}

	/**
	 * Throws for a product that has no tests indexed.
	 */
	public ImmutableCollection<TestAndPresetType> getTestsByProduct(Product product) {
		if(!testsByProduct.containsKey(product)) {
			throw new TestDbItemNotFoundException("TestAndPresetTypes not found. Did you load correct TestDb? product:" + product);
		}
		return testsByProduct.get(product);
	}

	/**
	 * Three outcomes: an indexed family returns its tests, a loaded family with no tests returns
	 * an empty set, and a family never loaded throws.
	 */
	public ImmutableCollection<TestAndPresetType> getTestsByFamily(BenchmarkTestFamily benchmarkTestFamily) {
        if(!testByFamily.containsKey(benchmarkTestFamily)) {
        	if(loadedBenchmarkTestFamilies.contains(benchmarkTestFamily)) {
        		// family is loaded but does not have tests
				return ImmutableSet.of();
			}
			throw new TestDbItemNotFoundException("TestAndPresetType not found. Did you load correct TestDb? benchmarkTestFamily:" + benchmarkTestFamily);
		}
		return testByFamily.get(benchmarkTestFamily);
	}


	/**
	 * Looks up the test with the same preset in each family that BenchmarkTestFamily names as
	 * complementary, and keeps it unless it is the unknown placeholder. Families without that
	 * preset are dropped, so the result may be empty.
	 */
	public ImmutableSet<TestAndPresetType> findComplementaryTestBaseTests(TestAndPresetType test) {
		Preset preset = test.getPreset();
		BenchmarkTestFamily benchmarkTestFamily = test.getBenchmarkTestFamily();
		ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<>();
		ImmutableSet<BenchmarkTestFamily> complementaryFamilies = BenchmarkTestFamily
				.findComplementaryTestBaseTests(benchmarkTestFamily);
		for(BenchmarkTestFamily complementaryFamily : complementaryFamilies){
			TestAndPresetType found = findTest(complementaryFamily, preset);
			if(!found.isUnknown()){
				builder.add(found);
			}
		}
		return builder.build();
	}

	/**
	 * Checks the family only, so a test counts as loaded whenever its family is, whether or not
	 * this instance indexes that test.
	 */
	public boolean isLoaded(TestAndPresetType type) {
		return loadedBenchmarkTestFamilies.contains(type.getBenchmarkTestFamily());
	}

	/**
	 * True only if this exact test-result pair is indexed; an unindexed test gives false instead
	 * of throwing.
	 */
	public boolean testContainsResult(ResultType resultType, TestAndPresetType testAndPresetType) {
		return resultTypesByTest.containsEntry(testAndPresetType, resultType);
	}

	/**
	 * Empty collection for a family that is absent or loaded without tests; unlike
	 * getTestsByFamily it does not throw.
	 */
	public ImmutableCollection<TestAndPresetType> findTestsByFamily(BenchmarkTestFamily benchmarkTestFamily) {
		return testByFamily.get(benchmarkTestFamily);
	}

	/**
	 * Same filtering as findComplementaryTestBaseTests, but the families come from
	 * BenchmarkTestFamily.findComplementaryTests and matches are dropped by identity with the
	 * unknown test.
	 */
	public ImmutableSet<TestAndPresetType> findComplementaryTests(TestAndPresetType leafTest) {
		ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<>();

		ImmutableSet<BenchmarkTestFamily> complementaryFamilies =
        BenchmarkTestFamily.findComplementaryTests(leafTest.getBenchmarkTestFamily());

		// Fetched once before the loop so every identity check below compares against one
		// instance.
		TestAndPresetType unknown = getUnknownTest();

		for(BenchmarkTestFamily complementaryFamily : complementaryFamilies){
			TestAndPresetType found = findTest(complementaryFamily, leafTest.getPreset());
			if(found != unknown){
				builder.add(found);
			}
		}

		return builder.build();
	}

	/**
	 * Returns the same family's test at targetPreset, or the unknown test when the family lacks
	 * that preset.
	 */
	public TestAndPresetType changePreset(TestAndPresetType sourceTestType, Preset targetPreset) {
		return findTest(sourceTestType.getBenchmarkTestFamily(), targetPreset);
	}
	/**
	 * Returns the first test producing the result type whose family has a test at targetPreset.
	 * Example: if tests A and B both produce it and only B's family has targetPreset, B's variant
	 * is returned. If none qualifies, the first test is returned with its preset unchanged;
	 * getTests already throws when there are no tests, so the list is never empty here.
	 */
	public TestAndPresetType changePreset(ResultType sourceResultType, Preset targetPreset) {
		ImmutableCollection<TestAndPresetType> tests = this.getTests(sourceResultType);
		for(TestAndPresetType testAndPresetType : tests) {
			TestAndPresetType changedTest = this.changePreset(testAndPresetType, targetPreset);
			if(changedTest != this.getUnknownTest()) {
				return changedTest;
			}
		}
		return tests.iterator().next();
	}

	/**
	 * Same as findTests: an unindexed result type gives an empty collection, not an exception.
	 */
	public ImmutableCollection<TestAndPresetType> getTestsByResultType(ResultType resultType) {
		return testsByResultType.get(resultType);
	}

	public ResultType findResultTypeByCamelCaseName(String camelCaseName) {
		if (resultTypeByCamelCaseName.containsKey(camelCaseName)) {
			return resultTypeByCamelCaseName.get(camelCaseName);
		} else {
		  return getUnknownResultType();
		}
	}

	public ResultType getResultTypeByCamelCaseName(String camelCaseName) {
		if (resultTypeByCamelCaseName.containsKey(camelCaseName)) {
			return resultTypeByCamelCaseName.get(camelCaseName);
		} else {
			throw new TestDbItemNotFoundException("ResultType with camelCaseName " + camelCaseName + " not found! TestDb.load needed?");
		}
	}

	/**
	 * The key is built before the check so it can appear in the failure message. Base types not
	 * marked unique in a single test are rejected up front with IllegalArgumentException.
	 */
	public ResultType getResultTypeByTestAndBaseType(TestAndPresetType testType, ResultBaseType baseType) {
		BenchmarkTestAndBaseTypeKey key = new BenchmarkTestAndBaseTypeKey(testType, baseType);
		Preconditions.checkArgument(baseType.isUniqueInSingleTest(), "ResultBaseType %s does not support looking up single ResultType in a test by base type. Search key: %s", baseType, key);

		// Zero matches means the pair is not indexed; more than one contradicts the uniqueness
		// flag. Both throw rather than pick one.
		ImmutableCollection<ResultType> found = resultTypeByTestAndBaseType.get(key);
		if (found.size() == 0) {
			throw new IllegalArgumentException("Nothing found for search " + key + ". TestDb.load needed?");
		} else if (found.size() == 1) {
			return found.iterator().next();
		} else {
			throw new IllegalArgumentException("Database data is broken. baseType.isUniqueInSingleTest() true, but multiple result types found for test and result base type combo: " + key + found);
		}
	}

	/**
	 * Throws on the first result type of the test whose base type is not unique per test; a test
	 * with no indexed result types passes silently.
	 */
	public void ensureResultTypesUniqueByTestAndBaseType(TestAndPresetType testType) {
		for (ResultType resultType : resultTypesByTest.get(testType)) {
			if (!resultType.getResultBaseType().isUniqueInSingleTest()) {
				throw new IllegalArgumentException("Result type " + resultType + " is not unique by its result base type " + resultType.getResultBaseType() +
            " in test " + testType);
			}
		}
	}

	/**
	 * Find all ResultTypes in Test whose ResultLevelType is one of the given ones, skipping quirks hack types.
	 */
	public ImmutableSet<ResultType> getResultTypesByTestAndLevel(TestAndPresetType testType,
																 Collection<ResultLevelType> resultLevelTypes) {
		// The builder keeps first-seen order from the multimap and drops duplicates; result types
		// whose base type is a quirks hack are always excluded.
		ImmutableSet.Builder<ResultType> builder = new ImmutableSet.Builder<>();
		for (ResultType resultType : resultTypesByTest.get(testType)) {
			if (resultLevelTypes.contains(resultType.getResultLevelType()) && !resultType.getResultBaseType().isQuirksHack()) {
				builder.add(resultType);
			}
		}
		return builder.build();
	}

	/**
	 * Returns the unknown ResultType when nothing matches.
	 */
	public ResultType findResultTypeByTestAndLevel(TestAndPresetType testType, ResultLevelType resultLevelType) {
		// Only the empty case is softened: two or more matches still throw
		// IllegalArgumentException, as in getResultTypeByTestAndLevel.
		ImmutableSet<ResultType> found = getResultTypesByTestAndLevel(testType, resultLevelType);
		if (found.size() == 0) {
			return getUnknownResultType();
		} else if (found.size() == 1) {
			return found.iterator().next();
		} else {
			throw new IllegalArgumentException("Test " + testType + " and level " + resultLevelType +
        " do not uniquely identify a ResultType. possibilities: " + found);
		}
	}

	/**
	 * Throwing twin of findResultTypeByTestAndLevel: both zero and multiple matches throw
	 * IllegalArgumentException.
	 */
	public ResultType getResultTypeByTestAndLevel(TestAndPresetType testType, ResultLevelType resultLevelType) {
		ImmutableSet<ResultType> found = getResultTypesByTestAndLevel(testType, resultLevelType);
		if (found.size() == 0) {
			throw new IllegalArgumentException("Nothing found for " + testType + " and " + resultLevelType + ". TestDb.load needed?");
		} else if (found.size() == 1) {
			return found.iterator().next();
		} else {
			throw new IllegalArgumentException("Test " + testType + "and level " + resultLevelType +
        " do not uniquely identify a ResultType. possibilities: " + found);
		}
	}

	/**
	 * Find all ResultTypes in Test that has certain ResultLevelType.
	 */
	public ImmutableSet<ResultType> getResultTypesByTestAndLevel(TestAndPresetType testType,
			ResultLevelType resultLevelType) {
		// Wraps the single level in a one-element set and delegates, so the quirks hack filter
		// applies here too.
		return getResultTypesByTestAndLevel(testType, ImmutableSet.of(resultLevelType));
	}

	public ImmutableCollection<TestAndPresetType> findTestsByProduct(Product product) {
		return testsByProduct.get(product);
	}

	/**
	 * Inverts the product-to-tests index and reads the test's entry; a test listed under no
	 * product gets an empty collection.
	 */
	public ImmutableCollection<Product> findProductsByTest(TestAndPresetType testType) {
		return testsByProduct.inverse().get(testType);
	}

	public ResultType getResultTypeByShortName(String shortName) {
		if (resultTypeByShortName.containsKey(shortName)) {
			return resultTypeByShortName.get(shortName);
		} else{
			throw new TestDbItemNotFoundException("ResultType with shortName " + shortName + " not found! TestDb.load needed?");
		}
	}

	/**
	 * Union of each test's result types with duplicates collapsed; tests with no entry add
	 * nothing.
	 */
	public ImmutableSet<ResultType> getResultTypesByTests(Collection<TestAndPresetType> tests) {
		ImmutableSet.Builder<ResultType> result = new ImmutableSet.Builder<>();
		for (TestAndPresetType test: tests) {
			result.addAll(resultTypesByTest.get(test));
		}
		return result.build();
	}

	/**
	 * Throws for names missing from the XML export index.
	 */
	public TestAndPresetType getTestByXmlExportName(String testXmlExportName) {
		if(testsByXmlExportName.containsKey(testXmlExportName)) {
			return testsByXmlExportName.get(testXmlExportName);
		} else {
			throw new TestDbItemNotFoundException("Test with xml export name" + testXmlExportName + " not found! TestDb.load needed?");
		}
	}
}
