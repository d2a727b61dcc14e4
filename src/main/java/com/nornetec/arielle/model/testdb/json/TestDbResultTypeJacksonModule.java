/*
 * Jackson module that reads TestAndPresetType values as names resolved through a TestNameResolver.
 * It also applies the Preset and Product mixins so those types are read via valueOf.
 * TestDbJsonUtil.getResultTypeMapper registers one module per resolver.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;

public class TestDbResultTypeJacksonModule extends SimpleModule {
  private static final long serialVersionUID = -7023933588524631363L;
  /**
   * Marked transient so Java serialization of the module skips the resolver; a module restored
   * that way has a null resolver.
   */
  private final transient TestNameResolver testNameResolver;
  private final SimpleDeserializers deserializers = new SimpleDeserializers();

  public TestDbResultTypeJacksonModule(TestNameResolver testNameResolver) {
    super("TestDbResultTypeJacksonModule", new Version(1, 0, 0, "", "", ""));
    this.testNameResolver = testNameResolver;
  }

  @Override
  public void setupModule(Module.SetupContext context) {
    // Jackson runs setupModule when the module is registered, so the deserializer is bound to this
    // module's resolver at that point.
    deserializers.addDeserializer(TestAndPresetType.class, new TestTypeDeserializer(testNameResolver));
    context.setMixInAnnotations(Preset.class, PresetLongMixin.class);
    context.setMixInAnnotations(Product.class, ProductMixin.class);
    context.addDeserializers(deserializers);
  }
}
