/*
 * Builds and uses the ObjectMappers for test-database JSON. Each method starts from a mapper taken
 * from JsonUtil and layers mixins or a module on top. The test mapper reads test families. The
 * result-type mapper resolves tests by name. serialize writes pretty JSON with the Preset and
 * Product mixins.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.io.ByteSource;

public final class TestDbJsonUtil {
  /**
   * Set up once during class initialization and shared by every deserializeTestFamily call.
   */
  private static final ObjectMapper testMapper = getTestMapper();

  public static final ObjectMapper getTestMapper() {
    ObjectMapper testMapper = JsonUtil.getCommonCommonMapper();
    testMapper.addMixInAnnotations(Preset.class, PresetLongMixin.class);
    testMapper.addMixInAnnotations(Product.class, ProductMixin.class);
    testMapper.addMixInAnnotations(TestAndPresetType.class, TestAndPresetTypeMixin.class);
    testMapper.addMixInAnnotations(TestAndPresetType.class, TestAndPresetTypeMixin.class);
    return testMapper;
  }

  /**
   * Tests are resolved by name through the module rather than built from the JSON. A name the
   * resolver cannot find becomes null, and TestDbResultTypeGroupKey later drops it.
   */
  public static ObjectMapper getResultTypeMapper(TestNameResolver testNameResolver) {
    ObjectMapper resultTypeMapper = JsonUtil.getCommonCommonMapper();
    resultTypeMapper.registerModule(new TestDbResultTypeJacksonModule(testNameResolver));
    return resultTypeMapper;
  }

  /**
   * Uses getCommonMapper rather than getCommonCommonMapper and adds only the Preset and Product
   * mixins, so those values are written as name() strings that the readers' valueOf creators
   * accept.
   */
  public static String serialize(Object object) {
    ObjectMapper serializerMapper = JsonUtil.getCommonMapper();
    serializerMapper.addMixInAnnotations(Preset.class, PresetLongMixin.class);
    serializerMapper.addMixInAnnotations(Product.class, ProductMixin.class);
    return JsonUtil.serializeObjectToPrettyJsonString(serializerMapper, object);
  }

  public static TestDbBmTestFamily deserializeTestFamily(ByteSource byteSource) {
    return JsonUtil.deserialize(testMapper, TestDbBmTestFamily.class, byteSource);
  }

}
