/*
 * Serves benchmark definitions from JSON resources laid out as
 * /productdb/{shortName}/{major}.{minor}/..., each deserialized through JsonUtil and cached by
 * resource path in a static map shared by every instance. get narrows a family's settings file to
 * one test-and-preset template, and findScoreFormulas anchors a formula set to its folder.
 * loadFullDb walks the class path and feeds matching settings and DLC files through the same
 * cached readers into a ProductDb.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SettingsTemplate;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.structure.impl.BenchmarkTestImpl;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClasspathBenchmarkTestDefRepository implements BenchmarkTestDefRepository {
	private static final Logger logger = LoggerFactory.getLogger(ClasspathBenchmarkTestDefRepository.class);

	/**
	 * Keyed only by resource path, not by loader class or target type, so instances with different
	 * loader classes share entries and every caller of a path receives the same cached object.
	 */
	private static final Map<String, Object> resourceCache = new ConcurrentHashMap<>();

	private Class<?> loaderClass;

	public ClasspathBenchmarkTestDefRepository() {
		this(ClasspathBenchmarkTestDefRepository.class);
	}

	public ClasspathBenchmarkTestDefRepository(Class<?> loaderClass) {
		this.loaderClass = loaderClass;
	}

	@Override
	@Nonnull
	public ScoreFormulas findScoreFormulas(BenchmarkTestKey benchmarkTestKey) {
		// The formula file sits beside the family's settings.json. The directory handed on is the
		// path up to its last slash, e.g. /productdb/{shortName}/2.5/{family}/scoreFormulas.json
		// gives /productdb/{shortName}/2.5/{family} with no trailing slash.
		String resource = getTestScoreFormulasPath(benchmarkTestKey.getProductVersionKey(),
				benchmarkTestKey.getTestAndPresetType().getBenchmarkTestFamily());
		BenchmarkTestFamilyScoreFormulas formulas = readResourceAs(resource, BenchmarkTestFamilyScoreFormulas.class);
		ScoreFormulas scoreFormulas = formulas.getFormulas(benchmarkTestKey.getTestAndPresetType());
		scoreFormulas.applyDirectoryToRelativePaths(resource.substring(0, resource.lastIndexOf('/')));
		return scoreFormulas;
	}

	/**
	 * Reads the whole family file through the cache. It then returns a new BenchmarkTestImpl
	 * holding only the template for the key's test-and-preset type, or no templates if the family
	 * lacks it, plus the family's settings template; the cached object is not modified here.
	 */
	@Override
	public BenchmarkTest get(BenchmarkTestKey benchmarkTestKey) {
		String resource = getTestResourcePath(benchmarkTestKey.getProductVersionKey(),
				benchmarkTestKey.getTestAndPresetType().getBenchmarkTestFamily());
		BenchmarkTest benchmarkTestTemplate = readResourceAs(resource, BenchmarkTest.class);

		PresetTemplate template = benchmarkTestTemplate.getPresetTemplate(benchmarkTestKey.getTestAndPresetType());
		// The explicit null branch is needed because ImmutableMap.of rejects null values.
		ImmutableMap<TestAndPresetType, PresetTemplate> templates = template == null
				? ImmutableMap.of()
				: ImmutableMap.of(benchmarkTestKey.getTestAndPresetType(), template);
		BenchmarkTest prunedTemplate = new BenchmarkTestImpl(templates, benchmarkTestTemplate.getSettingsTemplate());

		return prunedTemplate;
	}

	@Override
	public SettingsTemplate getSettingsTemplate(String resource) {
		// The argument is both class path location and cache key, so a differently spelled path to
		// the same file is read and cached separately.
		SettingsTemplate settingsTemplate = readResourceAs(resource, SettingsTemplate.class);
		return settingsTemplate;
	}

	@Override
	public ImmutableList<DlcDefinition> findDlcDefinitions(ProductVersionKey productVersionKey) {
		String resource = getDlcDefinitionResourcePath(productVersionKey);
		// The array comes from the cache, so each call repeats deserializeCuratedSettings on the
		// same definition objects, using the version folder as base path.
		DlcDefinition[] definitions = readResourceAs(resource, DlcDefinition[].class);

		String basePath = getDbFolderResourcePath(productVersionKey);
		for (DlcDefinition definition : definitions) {
			for (DlcProvidedBenchmarkTest benchmarkTest : definition.getProvidedBenchmarkTests()) {
				benchmarkTest.deserializeCuratedSettings(basePath);
			}
		}

		return ImmutableList.copyOf(definitions);
	}

	/**
	 * Returns a cached object cast unchecked to T, so reading one path as two different classes
	 * fails with a ClassCastException at the caller. A missing resource or a deserialization
	 * failure leaves nothing cached.
	 */
	private <T> T readResourceAs(String resource, Class<T> clazz) {
		if (resourceCache.containsKey(resource)) {
			return (T) resourceCache.get(resource);
		}

		InputStream stream = loaderClass.getResourceAsStream(resource);
		if (stream == null) {
			throw new IllegalArgumentException("missing known product db setup for " + resource);
		}

		logger.trace("loading known product db setup from " + resource);

		try {
			T t = JsonUtil.deserializeOrThrow(stream, clazz);
			// Includes are resolved against the test's own resource path, with this repository for
			// further lookups, before caching, so cached tests already carry them.
			if (t instanceof BenchmarkTest) {
				BenchmarkTest benchmarkTest = (BenchmarkTest) t;
				for (WorkloadTemplate workloadTemplate : benchmarkTest.getWorkloadTemplates()) {
					workloadTemplate.resolveIncludes(resource, this);
				}
			}
			resourceCache.put(resource, t);
			return t;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				logger.error("Closing stream", e);
			}
		}
	}

	/**
	 * Returns the workload sets of the first preset template whose type equals the key's preset,
	 * or an empty list.
	 */
	@Override
	public ImmutableList<WorkloadSetTemplate> findWorkloadSetRuns(BenchmarkTestKey benchmarkTestKey) {
		BenchmarkTest benchmark = get(benchmarkTestKey);
		for (PresetTemplate run : benchmark.getPresetTemplates()) {
			if (run.getType() == benchmarkTestKey.getTestAndPresetType().getPreset()) {
				return run.getWorkloadSets();
			}
		}
		return ImmutableList.of();
	}

	@Override
	public PresetTemplate findPresetRuns(BenchmarkTestKey benchmarkTestKey) {
		BenchmarkTest benchmark = get(benchmarkTestKey);
		for (PresetTemplate run : benchmark.getPresetTemplates()) {
			if (run.getType() == benchmarkTestKey.getTestAndPresetType().getPreset()) {
				return run;
			}
		}
		return null;
	}

	/**
	 * Throws IllegalArgumentException for an invalid key. Only major and minor enter the folder
	 * name, with Locale.ROOT keeping the digits ASCII; e.g. version 2.5 gives
	 * /productdb/{shortName}/2.5.
	 */
	private static String getDbFolderResourcePath(ProductVersionKey productVersionKey) {
		Preconditions.checkArgument(productVersionKey.isValid());
		Version version = productVersionKey.getVersion();
		Product product = productVersionKey.getProduct();
		return String.format(Locale.ROOT, "/productdb/%s/%d.%d", product.getShortName(), version.getMajor(),
				version.getMinor());
	}

	private static String getDlcDefinitionResourcePath(ProductVersionKey productVersionKey) {
		return getDbFolderResourcePath(productVersionKey) + "/dlcs.json";
	}

	private String getTestResourcePath(ProductVersionKey versionKey, BenchmarkTestFamily bmTestKey) {
		String folderKey = getDbFolderResourcePath(versionKey);
		return String.format("%s/%s/settings.json", folderKey, bmTestKey.getCamelCaseName());
	}

	private String getTestScoreFormulasPath(ProductVersionKey versionKey, BenchmarkTestFamily bmTestKey) {
		String folderKey = getDbFolderResourcePath(versionKey);
		return String.format("%s/%s/scoreFormulas.json", folderKey, bmTestKey.getCamelCaseName());
	}

	/**
	 * Scans every resource visible to the runtime class's loader; these names have no leading
	 * slash, hence the productdb/ prefix test. One failing resource aborts the whole load, with
	 * its path in the message.
	 */
	@Override
	public ProductDb loadFullDb() {
		ProductDb db = new ProductDb();

		ClassPath classPath;
		try {
			classPath = ClassPath.from(getClass().getClassLoader());
		} catch (IOException e) {
			throw new RuntimeException("Loading full productdb", e);
		}

		for (ClassPath.ResourceInfo resourceInfo : classPath.getResources()) {
			String resourcePath = resourceInfo.getResourceName();

			if (resourcePath.startsWith("productdb/")) {
				try {
					loadProductDbResource(db, resourcePath);
				} catch (Exception e) {
					throw new RuntimeException("Loading productdb data from " + resourcePath, e);
				}
			}
		}

		return db;
	}

	private void loadProductDbResource(ProductDb db, String resourcePath) {
		List<String> parts = Splitter.on("/").splitToList(resourcePath);

		// Expected resource path structure:
		// productdb/{shortName}/{version}/dlcs.json
		// productdb/{shortName}/{version}/{benchmark}/settings.json

		// Ignore resources too shallow to be a file below a product version folder
		if (parts.size() <= 3) {
			return;
		}

		// Every file below a version folder must name a recognized product and version; otherwise
		// the IllegalStateException aborts loadFullDb, even for files that are then ignored.
		Product p = Product.parseShortName(parts.get(1));
		Version v = new Version(parts.get(2));
		ProductVersionKey pvk = new ProductVersionKey(p, v);
		if (!pvk.isValid()) {
			throw new IllegalStateException("Could not recognize product or version " + pvk);
		}

		// A five-part settings file rebuilds the leading-slash path that get uses, so both share
		// one cache entry, and adds every preset template to the version's entry. A four-part
		// dlcs.json sets that entry's DLC definitions through findDlcDefinitions, and any other
		// file is skipped.
		if (parts.size() == 5 && resourcePath.endsWith("/settings.json")) {
			// Ends with: {folder}/{benchmark}/{file}
			logger.info("loading {}", resourcePath);
			String resource = getTestResourcePath(pvk, BenchmarkTestFamily.tryParseCamelCaseName(parts.get(3)));
			BenchmarkTest data = readResourceAs(resource, BenchmarkTest.class);
			for (PresetTemplate benchmarkTestRunTemplate : data.getPresetTemplates()) {
				db.getOrCreateEntry(pvk).putBenchmarkTestRunTemplate(benchmarkTestRunTemplate);
			}
		} else if (parts.size() == 4 && resourcePath.endsWith("/dlcs.json")) {
			// Ends with: {folder}/{file}
			db.getOrCreateEntry(pvk).setDlcDefinitions(findDlcDefinitions(pvk));
		}
	}

}
