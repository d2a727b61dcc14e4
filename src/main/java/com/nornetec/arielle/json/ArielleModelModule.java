/*
 * Bundles the Jackson customisations for the model types into one module. TestAndPresetType and
 * ResultType are written as their Java constant names and read back through TestDb lookups, both
 * as values and as map keys. Two abstract types are mapped to concrete classes. The constructor
 * fills four private registries, choosing strict or lenient deserializers by the flag, and
 * setupModule hands all four to the mapper when the module is registered.
 */
package com.nornetec.arielle.json;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.module.SimpleKeyDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.module.SimpleSerializers;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.impl.BenchmarkTestImpl;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;

public class ArielleModelModule extends SimpleModule {

  public static final ArielleModelModule INSTANCE = new ArielleModelModule(false);

  /**
   * Built with the flag set, so TestDb's find lookups are used instead of the get lookups; its
   * serializers are the same as INSTANCE's.
   */
  public static final ArielleModelModule INSTANCE_INGORE_ERRORS = new ArielleModelModule(true);

  /**
   * These registries are filled only in the constructor and read in setupModule, so they are
   * complete before any mapper sees them.
   */
  private final SimpleDeserializers deserializers = new SimpleDeserializers();
  private final SimpleSerializers serializers = new SimpleSerializers();
  private SimpleAbstractTypeResolver resolver = new SimpleAbstractTypeResolver();
  private SimpleKeyDeserializers keyDeserializers = new SimpleKeyDeserializers();

  public ArielleModelModule(boolean ignoreErrors) {
    super("ArielleModelModule", new Version(1, 0, 0, "", "", ""));

    if (ignoreErrors) {
      deserializers.addDeserializer(TestAndPresetType.class, TestTypeDeserializer.INSTANCE_IGNORE_ERRORS);
      deserializers.addDeserializer(ResultType.class, ResultTypeDeserializer.INSTANCE_IGNORE_ERRORS);

      keyDeserializers.addDeserializer(TestAndPresetType.class, TestTypeKeyDeserializer.INSTANCE_IGNORE_ERRORS);
      keyDeserializers.addDeserializer(ResultType.class, ResultTypeKeyDeserializer.INSTANCE_IGNORE_ERRORS);

    } else {
      deserializers.addDeserializer(TestAndPresetType.class, TestTypeDeserializer.INSTANCE);
      deserializers.addDeserializer(ResultType.class, ResultTypeDeserializer.INSTANCE);

      keyDeserializers.addDeserializer(TestAndPresetType.class, TestTypeKeyDeserializer.INSTANCE);
      keyDeserializers.addDeserializer(ResultType.class, ResultTypeKeyDeserializer.INSTANCE);
    }

    // Serializers do not depend on the flag: both modes write the constant name that the
    // deserializers look up again.
    serializers.addSerializer(TestAndPresetType.class, TestTypeSerializer.INSTANCE);
    serializers.addSerializer(ResultType.class, ResultTypeSerializer.INSTANCE);

    // JSON bound to the abstract BenchmarkTest or WorkloadSetType is built as BenchmarkTestImpl or
    // WorkloadSetTypeEnum.
    resolver.addMapping(BenchmarkTest.class, BenchmarkTestImpl.class);
    resolver.addMapping(WorkloadSetType.class, WorkloadSetTypeEnum.class);

  }

  /**
   * The superclass method is not called, so only these four private registries reach the mapper;
   * entries added through the inherited SimpleModule add methods would not be registered.
   */
  @Override
  public void setupModule(Module.SetupContext context) {
    context.addAbstractTypeResolver(resolver);
    context.addDeserializers(deserializers);
    context.addKeyDeserializers(keyDeserializers);
    context.addSerializers(serializers);
  }

}
