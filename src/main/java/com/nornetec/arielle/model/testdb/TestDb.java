/*
 * Keeps one process-wide TestDbImpl in a volatile static field and forwards almost every query to
 * it, so each call reads whichever implementation was published last. Loading builds a new
 * implementation through an AbstractTestDbLoader, which is given the previous implementation and
 * only the families not yet present; the field is then replaced in a single write inside a lock on
 * the class. The first exception thrown while loading is latched, and from then on every load call
 * fails through checkFatalError. A separately injected ResultFormatterProvider is held alongside
 * it, and a few methods such as changePreset and isDependentOn combine several lookups instead of
 * just forwarding.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultFormatterProvider;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultTargetSubsystem;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestTypeUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static interface class for easier access to {@link TestDbImpl} methods. For JavaDoc-descriptions of methods and a lot
 * of other methods and information look at {@link TestDbImpl} as this class only redirects method calls there.
 * <p>
 * NEVER add stateful non-threadsafe methods here! This must always be safe to use from any thread at any time.
 */
public final class TestDb {

	private static final Logger log = LoggerFactory.getLogger(TestDb.class);

	/**
	 * Package-private and volatile, so readers see either null or a fully published
	 * implementation; it stays null until the first successful load, and clear replaces it with an
	 * empty one.
	 */
	static volatile TestDbImpl testDbImpl;

	/**
	 * Set once, to the first exception caught in load; nothing shown here resets it.
	 */
	private static volatile Exception fatalError = null;

	/**
	 * Written by injectFormatterProvider and returned as is by getResultFormatterProvider; it is
	 * null until something is injected.
	 */
	@Nullable private static ResultFormatterProvider resultFormatterProvider;

	/**
	 * A null loaderClass selects TestDbLoaderFromJson; otherwise the class is created through its
	 * no-argument constructor and then given the new families and the old implementation before
	 * getTestDbImpl is called.
	 */
	public static void load(Collection<BenchmarkTestFamily> newFamilies,
		Class<? extends AbstractTestDbLoader> loaderClass) {
		checkFatalError();
		// Read testDbImpl once for the already-loaded check; the loader below reads it again inside
		// the lock.
		final TestDbImpl oldTestDbImpl = testDbImpl; // To ensure consistency in this method.
		// Fast path without the lock: if the published implementation already contains every
		// requested family, nothing happens. Example: with {A, B} loaded, a request for {B}
		// returns here, while a request for {B, C} goes on to the lock.
		if (oldTestDbImpl != null && oldTestDbImpl.getLoadedBenchmarkTestFamilies().containsAll(newFamilies)) {
			log.debug("Data for required items already loaded " + newFamilies + ". Ignoring load request.");
			return;
		}
		//Synchronize on TestDb.class so that in practice there can be only one loader at a time.
		synchronized (TestDb.class) {
			try {
				final long nanosAtStart = System.nanoTime();
				final TestDbImpl currentTestDbImpl = testDbImpl;

				// Requested minus loaded, computed against the implementation read inside the
				// lock, so families another thread loaded in the meantime drop out. Copying to an
				// immutable set freezes this view, which would otherwise follow later changes of
				// the underlying sets.
				final Set<BenchmarkTestFamily> overlap =
					Sets.difference(ImmutableSet.copyOf(newFamilies), getLoadedBenchmarkTestFamilies());
				final ImmutableSet<BenchmarkTestFamily> newToBeLoaded = ImmutableSet.copyOf(overlap);

				// The set is empty when a concurrent call has already loaded everything; in that
				// case the field keeps its current value.
				if (newToBeLoaded.size() > 0) {
					final AbstractTestDbLoader testDbLoader;
					if (loaderClass == null) {
						// The loader receives the previous implementation so the new one can
						// include both the old and the new families. The base is read inside the
						// lock, so a load finished by another thread in between is included.
						testDbLoader = new TestDbLoaderFromJson(currentTestDbImpl, newToBeLoaded);
					} else {
						testDbLoader = loaderClass.newInstance();
						testDbLoader.setNewFamilies(newToBeLoaded);
						testDbLoader.setOldTestDbIndices(currentTestDbImpl);
					}
					// A single volatile write publishes the new implementation; callers that
					// already read the old one keep using it for that call.
					testDbImpl = testDbLoader.getTestDbImpl();
					// Elapsed nanoseconds are converted to whole milliseconds, truncating, only
					// for the trace log.
					final long msUsed =
						TimeUnit.MILLISECONDS.convert(System.nanoTime() - nanosAtStart, TimeUnit.NANOSECONDS);
					log.trace("TestDb loader used {}ms loading {}", msUsed, newToBeLoaded);
				}
			} catch (Exception e) {
				// Only the first failure is kept, so later errors never replace the cause that
				// checkFatalError reports; the current caller still gets its own exception,
				// wrapped.
				if (fatalError == null) {
					fatalError = e;
				}
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Whenever a load has failed before, this throws a RuntimeException with the latched error as
	 * its cause. load calls it first, so no further loading is attempted after a failure.
	 */
	public static void checkFatalError() {
		if (fatalError != null) {
			final String fatalErrorMessage = "TestDb already broken. Throwing old error: " + fatalError.getMessage();
			log.error(fatalErrorMessage);
			throw new RuntimeException(fatalErrorMessage, fatalError);
		}
	}

	/**
	 * Use this with care!
	 */
	public static synchronized void clear() {
		log.warn("TestDB cleared! (see javadoc)");
		// The method is synchronized on TestDb.class, like the block in load, so it cannot
		// interleave with a running load. The empty implementation makes
		// getLoadedBenchmarkTestFamilies report nothing, so the next load treats every requested
		// family as new.
		testDbImpl = TestDbLoaderFromJson.EMPTY;
	}

	public static void loadAllBenchmarkTests() {
		// Requests every BenchmarkTestFamily constant through the default JSON loader; if all of
		// them are already present, it returns early.
		TestDb.load(ImmutableSet.copyOf(BenchmarkTestFamily.values()));
	}

	public static void load(BenchmarkTestFamily family) {
		load(ImmutableSet.of(family), null);
	}

	public static void load(BenchmarkTestFamily family, Class<? extends AbstractTestDbLoader> loaderClass) {
		load(ImmutableSet.of(family), loaderClass);
	}

	public static void load(Collection<BenchmarkTestFamily> families) {
		load(families, null);
	}

	public static void injectFormatterProvider(@Nullable ResultFormatterProvider resultFormatterProvider) {
		TestDb.resultFormatterProvider = resultFormatterProvider;
	}

	@Nullable
	public static ResultFormatterProvider getResultFormatterProvider() {
		return resultFormatterProvider;
	}

	public static ImmutableCollection<TestAndPresetType> getTests(ResultType resultType) {
		return testDbImpl.getTests(resultType);
	}

	public static ImmutableSet<BenchmarkTestFamily> getTestFamilies(ResultType resultType) {
		// The set builder drops duplicates, so two presets of one family that share the result
		// type yield that family once.
		final ImmutableSet.Builder<BenchmarkTestFamily> builder = new ImmutableSet.Builder<BenchmarkTestFamily>();
		for (final TestAndPresetType test : testDbImpl.getTests(resultType)) {
			builder.add(test.getBenchmarkTestFamily());
		}
		return builder.build();
	}

	public static ImmutableCollection<TestAndPresetType> findTests(ResultType resultType) {
		return testDbImpl.findTests(resultType);
	}

	public static ResultType getResultTypeByJavaConstantName(String name) {
		return testDbImpl.getResultTypeByJavaConstantName(name);
	}

	public static ResultType findResultTypeByJavaConstantName(String name) {
		return testDbImpl.findResultTypeByJavaConstantName(name);
	}

	public static ImmutableSet<BenchmarkTestFamily> getLoadedBenchmarkTestFamilies() {
		// The field is null before the first load; returning an empty set lets load compute its
		// difference without having loaded anything.
		if (testDbImpl == null) {
			return ImmutableSet.of();
		} else {
			return testDbImpl.getLoadedBenchmarkTestFamilies();
		}
	}

	public static ImmutableCollection<ResultType> getResultTypes() {
		return testDbImpl.getResultTypes();
	}

	public static int testTypesSize() {
		return testDbImpl.testTypesSize();
	}

	public static int resultTypesSize() {
		return testDbImpl.resultTypesSize();
	}

	public static ImmutableSet<TestAndPresetType> getTests() {
		return testDbImpl.getTests();
	}

	public static TestAndPresetType findTest(BenchmarkTestFamily family, Preset preset) {
		return testDbImpl.findTest(family, preset);
	}

	public static TestAndPresetType getTest(BenchmarkTestFamily family, Preset preset) {
		return testDbImpl.getTest(family, preset);
	}

	public static TestAndPresetType findTestByCamelCaseName(String name) {
		return testDbImpl.findTestByCamelCaseName(name);
	}

	public static TestAndPresetType getTestByCamelCaseName(String name) {
		return testDbImpl.getTestByCamelCaseName(name);
	}

	public static TestAndPresetType findTestByShortName(String name) {
		return testDbImpl.findTestByShortName(name);
	}

	public static TestAndPresetType getTestByShortName(String name) {
		return testDbImpl.getTestByShortName(name);
	}

	public static ImmutableCollection<TestAndPresetType> getTestsByProduct(Product product) {
		return testDbImpl.getTestsByProduct(product);
	}

	public static ImmutableCollection<TestAndPresetType> getTestsByFamily(BenchmarkTestFamily family) {
		return testDbImpl.getTestsByFamily(family);
	}

	public static ImmutableCollection<TestAndPresetType> findComplementaryTestBaseTests(TestAndPresetType test) {
		return testDbImpl.findComplementaryTestBaseTests(test);
	}

	public static TestAndPresetType getTestByJavaConstantName(String name) {
		return testDbImpl.getTestByJavaConstantName(name);
	}

	public static TestAndPresetType findTestByJavaConstantName(String name) {
		return testDbImpl.findTestByJavaConstantName(name);
	}

	public static TestAndPresetType changeTestPreset(TestAndPresetType test, Preset targetPreset) {
		// Both changeTestPreset and changePreset(TestAndPresetType, Preset) forward to the same
		// implementation method.
		return testDbImpl.changePreset(test, targetPreset);
	}

	public static ImmutableSet<TestAndPresetType> findComplementaryTests(TestAndPresetType test) {
		return testDbImpl.findComplementaryTests(test);
	}

	public static TestAndPresetType changePreset(TestAndPresetType test, Preset preset) {
		return testDbImpl.changePreset(test, preset);
	}

	public static ImmutableCollection<TestAndPresetType> findTestsByFamily(BenchmarkTestFamily family) {
		return testDbImpl.findTestsByFamily(family);
	}

	public static ImmutableCollection<ResultType> findResultTypes(TestAndPresetType test) {
		return testDbImpl.findResultTypes(test);
	}

	public static ImmutableCollection<TestAndPresetType> getTestsByResultType(ResultType resultType) {
		return testDbImpl.getTestsByResultType(resultType);
	}

	public static ResultType findResultTypeByCamelCaseName(String name) {
		return testDbImpl.findResultTypeByCamelCaseName(name);
	}

	public static ResultType getResultTypeByCamelCaseName(String name) {
		return testDbImpl.getResultTypeByCamelCaseName(name);
	}

	public static TestAndPresetType pickSingleTestAndPreseType(ResultType resultType) {
		// Returns whichever test the collection's iterator yields first, so the order is up to
		// TestDbImpl. An empty collection makes next() throw NoSuchElementException.
		return getTests(resultType).iterator().next();
	}

	public static ResultType getResultTypeByTestAndBaseType(TestAndPresetType test, ResultBaseType baseType) {
		return testDbImpl.getResultTypeByTestAndBaseType(test, baseType);
	}

	public static ResultType changePreset(TestAndPresetType targetTest, ResultType inputScore) {
		// Maps inputScore to the matching result type of targetTest, checking in this order: the
		// target's family must be among the families of the tests that carry inputScore; a custom
		// test with a custom input returns the input; a custom preset is rejected unless the input
		// requires one; an equal preset returns the input; otherwise the lookup is done by test
		// and base type.
		final ImmutableCollection<BenchmarkTestFamily> supportedTests =
			TestTypeUtil.getFamilies(getTests(inputScore));
		final Preset preset = targetTest.getPreset();
		if (!supportedTests.contains(targetTest.getBenchmarkTestFamily())) {
			throw new IllegalArgumentException("ResultType " + inputScore + " does not belong to test: "
				+ targetTest
				+ ". Possible tests:" + supportedTests);
		}

		// Do not accept attempts for 'CUSTOM' custom tests for example.
		if (targetTest.isCustom() && inputScore.isCustom()) {

			// It should not have a corresponding mapping into target test in that case.
			// But return it.
			return inputScore;
		}

		// The preset is taken from targetTest, so a custom target test whose input is not custom
		// falls through to here and is rejected unless inputScore needs a custom preset.
		if (!inputScore.isCustomPresetRequired() && preset.isCustom()) {
			throw new IllegalArgumentException("Input ResultType " + inputScore
				+ " should not have corresponding custom preset, but " + targetTest + " was requested.");
		}

		// Example: if inputScore already has targetTest's preset, no lookup happens and the same
		// instance is returned.
		if (inputScore.getPreset() == preset) {
			return inputScore;
		}
		//rather do do some fancy switching back here, and cause recursion problems, do the getResultType method directly and call it a day.
		return getResultTypeByTestAndBaseType(targetTest, inputScore.getResultBaseType());
	}

	public static ResultType changePreset(ResultType inputScore, Preset targetPreset) {
		// First asks the implementation which test inputScore's test becomes under targetPreset,
		// then passes that test to the overload above, which validates it and resolves the
		// matching result type.
		return changePreset(testDbImpl.changePreset(inputScore, targetPreset), inputScore);
	}

	public static ResultType changePresetToCustom(ResultType inputScore) {
		// With Preset.CUSTOM the overload throws IllegalArgumentException unless the resulting
		// test and inputScore are both custom, or inputScore requires a custom preset.
		return changePreset(inputScore, Preset.CUSTOM);
	}

	@VisibleForTesting
		/* default */ static TestDbImpl getUnderlyingDbImpl() {
		return testDbImpl;
	}

	public static ResultType getResultTypeByTestAndLevel(TestAndPresetType test, ResultLevelType resultLevelType) {
		return testDbImpl.getResultTypeByTestAndLevel(test, resultLevelType);
	}

	public static ResultType findResultTypeByTestAndLevel(TestAndPresetType test, ResultLevelType resultLevelType) {
		return testDbImpl.findResultTypeByTestAndLevel(test, resultLevelType);
	}

	public static ImmutableSet<ResultType> getResultTypesByTestAndLevels(TestAndPresetType test,
		Collection<ResultLevelType> resultLevelTypes) {
		return testDbImpl.getResultTypesByTestAndLevel(test, resultLevelTypes);
	}

	public static boolean isDependentOn(TestAndPresetType testType, ResultTargetSubsystem targetSubSystem) {
		// The OVERALL-level result type stands for the whole test, and its target subsystem
		// collection is what gets checked. Whatever getResultTypeByTestAndLevel does when no such
		// type exists applies here too.
		final ResultType score = getResultTypeByTestAndLevel(testType, ResultLevelType.OVERALL);
		return score.getTargetSubsystem().contains(targetSubSystem);
	}

	/*CHECKSTYLE:OFF*/
	public static ImmutableCollection<TestAndPresetType> findTestsByProduct(Product product) { /*CHECKSTYLE:ON*/
		return testDbImpl.findTestsByProduct(product);
	}

	/*CHECKSTYLE:OFF*/
	public static ImmutableCollection<Product> findProductsByTest(TestAndPresetType testType) {/*CHECKSTYLE:ON*/
		return testDbImpl.findProductsByTest(testType);
	}

	/*CHECKSTYLE:OFF*/
	public static ResultType getResultTypeByShortName(String shortName) { /*CHECKSTYLE:ON*/
		return testDbImpl.getResultTypeByShortName(shortName);
	}

	/*CHECKSTYLE:OFF*/
	public static void ensureResultTypesUniqueByTestAndBaseType(TestAndPresetType testAndPresetType) { /*CHECKSTYLE:ON*/
		testDbImpl.ensureResultTypesUniqueByTestAndBaseType(testAndPresetType);
	}

	public static ImmutableSet<ResultType> getResultTypesByTests(Collection<TestAndPresetType> tests) {
		// The whole collection goes to the implementation in one call and comes back as one
		// immutable set.
		return testDbImpl.getResultTypesByTests(tests);
	}

	public static TestAndPresetType getTestByXmlExportName(String testXmlExportName) {
		return testDbImpl.getTestByXmlExportName(testXmlExportName);
	}
}
