/*
 * Converts chops manifests to and from JSON with Jackson. It keeps two mappers. The common one
 * handles every read and the writing of any manifest type other than VERSIONS. The versions mapper
 * has a registered module that hides the chopsFiles list of ChopsDlcManifest, and it is used when
 * writing manifests keyed as VERSIONS. Both mappers take their unknown-property strictness from
 * the config during construction, and read failures surface as RuntimeException carrying the
 * cause.
 */
package com.nornetec.chops.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.util.JacksonPrettyPrintingGenerator;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class JsonService {
  private final ObjectMapper commonMapper = JsonUtil.getCommonMapper();
  /**
   * Only this mapper gets VersionsModule in configureMappers; commonMapper is changed only by the
   * strictness setting.
   */
  private final ObjectMapper versionsMapper = JsonUtil.getCommonMapper();

  private static class VersionsModule extends SimpleModule {
    private static final long serialVersionUID = -4244059568744704703L;

    public VersionsModule() {
      super("JacksonChopsVersionsModule", new Version(1, 0, 0, "", "", ""));
    }

    /**
     * Mixin whose getChopsFiles is marked JsonIgnore, so that property is dropped when this mapper
     * serializes a ChopsDlcManifest.
     */
    @SuppressWarnings("unused")
    private class ChopsDlcManifestMixin {
      @JsonIgnore
      public ImmutableList<ChopsFile<?>> getChopsFiles() {
        return null;
      }
    }

    @Override
    public void setupModule(Module.SetupContext context) {
      // Attaches the ignore rule to ChopsDlcManifest without changing that class.
      context.setMixInAnnotations(ChopsDlcManifest.class, ChopsDlcManifestMixin.class);
    }
  }

  private final ChopsServiceConfig config;

  public JsonService(ChopsServiceConfig config) {
    this.config = config;
    // Must come after the config assignment, since configureMappers reads getStrictJson from it.
    configureMappers();
  }

  private void configureMappers() {
    // When strict, a JSON field with no matching property makes readValue throw; otherwise the
    // field is skipped.
    commonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, config.getStrictJson());

    versionsMapper.registerModule(new VersionsModule());
    versionsMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, config.getStrictJson());
  }

  @Deprecated
  public byte[] convertChopsManifestToJson(ChopsManifest chopsManifest) {
    ObjectMapper selectedMapper;
    // Manifests keyed as VERSIONS go through versionsMapper, so any ChopsDlcManifest written
    // during this call omits chopsFiles.
    if (chopsManifest.getKey().getType() == ChopsManifestKeyType.VERSIONS) {
      selectedMapper = versionsMapper;
    } else {
      selectedMapper = commonMapper;
    }

    // The generator is built without a stream here and its result is read back with toByteArray,
    // whereas writeChopsManifestAsJson hands it the caller's stream.
    JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(selectedMapper);
    generator.writeValue(chopsManifest);
    return generator.toByteArray();
  }

  public void writeChopsManifestAsJson(ChopsManifest chopsManifest, OutputStream outputStream) {
    ObjectMapper selectedMapper;
    if (chopsManifest.getKey().getType() == ChopsManifestKeyType.VERSIONS) {
      selectedMapper = versionsMapper;
    } else {
      selectedMapper = commonMapper;
    }

    JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(selectedMapper, outputStream);
    generator.writeValue(chopsManifest);
  }

  public ChopsProductManifest deserializeChopsProductManifest(byte[] json) {
    try {
      return commonMapper.readValue(json, ChopsProductManifest.class);
    } catch (IOException e) {
      try {
        // The message includes the whole input decoded as UTF-8, so the raw JSON appears in the
        // exception text.
        throw new RuntimeException("Failed to deserialize ChopsManifest " + new String(json, "UTF-8"), e);
      } catch (UnsupportedEncodingException e1) {
        // Every Java platform supports UTF-8, so this branch is not reached in practice; it still
        // rethrows the original parse error.
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsProductManifest deserializeChopsProductManifest(InputStream json) {
    try {
      return commonMapper.readValue(json, ChopsProductManifest.class);
    } catch (IOException e) {
      // A stream cannot be read a second time here, so this message leaves out the JSON text.
      throw new RuntimeException("Failed to deserialize ChopsManifest", e);
    }
  }

  public ChopsVersions deserializeChopsVersions(byte[] json) {
    try {
      return commonMapper.readValue(json, ChopsVersions.class);
    } catch (IOException e) {
      try {
        throw new RuntimeException("Failed to deserialize ChopsVersions " + new String(json, "UTF-8"), e);
      } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsDlcManifest<DisembodiedChunk> deserializeChopsDlcManifest(byte[] json) {
    try {
      // Giving Jackson the full generic type ChopsDlcManifest<DisembodiedChunk> makes it build
      // DisembodiedChunk objects for the chunk type parameter instead of plain maps.
      JavaType type = commonMapper.getTypeFactory().constructParametricType(ChopsDlcManifest.class,
          DisembodiedChunk.class);
      return commonMapper.readValue(json, type);
    } catch (IOException e) {
      try {
        throw new RuntimeException("Failed to deserialize ChopsDlc " + new String(json, "UTF-8"), e);
      } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsDlcManifest<DisembodiedChunk> deserializeChopsDlcManifest(InputStream json) {
    try {
      JavaType type = commonMapper.getTypeFactory().constructParametricType(ChopsDlcManifest.class,
          DisembodiedChunk.class);
      return commonMapper.readValue(json, type);
    } catch (IOException e) {
      throw new RuntimeException("Failed to deserialize ChopsDlc", e);
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends ChopsManifest> T deserializeChopsManifest(ChopsManifestKeyType type, byte[] manifestBytes) {
    // Dispatches on the key type. Because the cast is unchecked, the caller's T must match the
    // branch, or a ClassCastException appears where the result is assigned.
    switch (type) {
      case DLC:
        return (T) deserializeChopsDlcManifest(manifestBytes);
      case VERSIONS:
        return (T) deserializeChopsVersions(manifestBytes);
      case PRODUCT:
        return (T) deserializeChopsProductManifest(manifestBytes);
      default:
        throw new IllegalArgumentException("Unknown manifest type " + type);

    }
  }

  public byte[] getBytesFromManifest(ChopsManifest manifest) {
    ByteArrayOutputStream manifestBaos = new ByteArrayOutputStream();
    // Collects the writeChopsManifestAsJson output in a ByteArrayOutputStream, so VERSIONS
    // manifests get the same mapper choice as when streaming.
    writeChopsManifestAsJson(manifest, manifestBaos);
    return manifestBaos.toByteArray();
  }

}
