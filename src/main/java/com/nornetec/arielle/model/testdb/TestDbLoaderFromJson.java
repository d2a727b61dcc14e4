/*
 * Reads test family files and result type group files from resources and turns their JSON into
 * TestDbBmTestFamily and TestDbResultTypeGroup objects for the inherited loader. Result type
 * groups go through an ObjectMapper made from the inherited builder, while family files use a
 * separate static deserializer. Every read failure is rethrown as a RuntimeException naming the
 * family or resource path.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.testdb.json.TestDbBmTestFamily;
import com.nornetec.arielle.model.testdb.json.TestDbJsonUtil;
import com.nornetec.arielle.model.testdb.json.TestDbResultTypeGroup;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.ResourceUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteSource;

public final class TestDbLoaderFromJson extends AbstractTestDbLoader {
	/**
	 * Runs after the superclass constructor returns, so the mapper is made from the builder as
	 * that constructor left it.
	 */
	private ObjectMapper resultTypeMapper = TestDbJsonUtil.getResultTypeMapper(builder);

	/**
	 * Built once at class initialization, from no previous indices and no families.
	 */
	public static final TestDbImpl EMPTY = new TestDbLoaderFromJson(null, ImmutableSet.of()).getTestDbImpl();

	public TestDbLoaderFromJson(TestDbImpl oldTestDbIndices, ImmutableSet<BenchmarkTestFamily> newFamilies) {
		super(oldTestDbIndices, newFamilies);
	}

	@Override
	public void setOldTestDbIndices(TestDbImpl oldTestDbIndices) {
		// The mapper is rebuilt after this super call so it uses the builder state the call leaves
		// behind.
		super.setOldTestDbIndices(oldTestDbIndices);
		// create new ObjectMapper from new builder
		resultTypeMapper = TestDbJsonUtil.getResultTypeMapper(builder);
	}

	@Override
	protected TestDbBmTestFamily readFamilyDataFromResource(BenchmarkTestFamily family) {
		try {
			ByteSource byteSource = getFamilyDataByteSource(family);
			// Failures from getFamilyDataFromResource arrive already wrapped with the resource
			// path, so the outer exception adds the family on top.
			TestDbBmTestFamily familyData = getFamilyDataFromResource(byteSource, getFamilyDataResourcePath(family));
			return familyData;
		} catch (Exception e) {
			throw new RuntimeException("Error reading family " + family, e);
		}
	}

	@Override
	public ImmutableList<TestDbResultTypeGroup> getResultTypeDataFromResource(String jsonFileBaseName) {
		verifyResourceSyntax(jsonFileBaseName);
		// A base name such as groups becomes testDbResultTypesRoot followed by groups.json.
		String resourcePath = testDbResultTypesRoot + jsonFileBaseName + ".json";
		log.debug("Loading result types from " + resourcePath);

		try {
			return deserializeResultTypes(ResourceUtil.getByteSource(resourcePath));
		} catch (Exception e) {
			throw new RuntimeException("Error reading ResultType data from TestDb resource file: " + resourcePath, e);
		}
	}

	/**
	 * The anonymous subclass keeps the generic list type at runtime, so Jackson can build an
	 * ImmutableList of groups instead of an untyped list.
	 */
	private static final TypeReference<ImmutableList<TestDbResultTypeGroup>> RESULT_TYPE_GROUP_TYPE_REF =
    new TypeReference<ImmutableList<TestDbResultTypeGroup>>() {};

	private ImmutableList<TestDbResultTypeGroup> deserializeResultTypes(ByteSource byteSource) {
		return JsonUtil.deserialize(resultTypeMapper, RESULT_TYPE_GROUP_TYPE_REF, byteSource);
	}

	protected TestDbBmTestFamily getFamilyDataFromResource(ByteSource byteSource, String resourceId) {
		try {
			return TestDbJsonUtil.deserializeTestFamily(byteSource);
		} catch (Exception e) {
			throw new RuntimeException("Error reading TestType data from TestDb resource file: " + resourceId, e);
		}
	}

	protected ByteSource getFamilyDataByteSource(BenchmarkTestFamily family) {
		String resourcePath = getFamilyDataResourcePath(family);
		log.debug("Loading test types from " + resourcePath);
		return ResourceUtil.getByteSource(resourcePath);
	}
}
