/*
 * Holds a group, key and value, and supplies a Jackson module whose serializer writes them as one
 * JSON object. The key becomes the field name rather than a fixed label. Register the module
 * returned by getSerializationModule on a mapper so that instances are written this way.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class SimpleSettingTemplate implements
    UiSettingTemplate
{

  private final String group;
  private final String key;
  private final String value;

  public SimpleSettingTemplate(
      String group, String key, String value)
  {
    this.group = group;
    this.key = key;
    this.value = value;
  }

  /**
   * These getters are private, but the nested serializer can still call them because it is
   * declared inside this class.
   */
  private String getGroup()
  {
    return group;
  }

  private String getKey()
  {
    return key;
  }

  private String getValue()
  {
    return value;
  }

  private static class SimpleSettingSerializer extends
      StdSerializer<SimpleSettingTemplate>
  {

    private static final long serialVersionUID = 2176031833222898164L;

    SimpleSettingSerializer()
    {
      super(SimpleSettingTemplate.class);
    }

    @Override
    public void serialize(
        SimpleSettingTemplate value, JsonGenerator jgen,
        SerializerProvider provider) throws IOException,
        JsonGenerationException
    {
      jgen.writeStartObject();
      // The key string is the field name, so key "fps", value "60" and group "video" give
      // {"fps":"60","group":"video"}.
      jgen.writeStringField(value.getKey(), value.getValue());
      jgen.writeStringField("group", value.getGroup());
      jgen.writeEndObject();
    }
  }

  public static Module getSerializationModule()
  {
    // The module name and version are only labels for the module; the serializer added below is
    // what takes effect.
    SimpleModule module = new SimpleModule(
        "PolymorphicSettingSerializerModule", new Version(1, 0, 0, "", "", ""));
    module.addSerializer(SimpleSettingTemplate.class, new SimpleSettingSerializer());
    return module;
  }
}
