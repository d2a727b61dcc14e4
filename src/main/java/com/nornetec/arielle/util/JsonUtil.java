/*
 * Builds Jackson ObjectMappers with lenient parsing, Guava and Joda support and the Arielle model
 * and SettingTemplate modules, and wraps them in helpers that turn objects into JSON strings or
 * bytes and read them back from strings, streams, ByteSources and files. Two shared mappers are
 * created once when the class loads: one sorts map entries by key, the other keeps their iteration
 * order. The helpers differ in how they fail: serialize and the String-based deserialize log and
 * return "{}" or null, while the stream, ByteSource, file and serializeObjectTo* variants wrap the
 * IOException in a RuntimeException.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.nornetec.arielle.json.ArielleModelModule;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.SimpleSettingTemplate;
import com.google.common.io.ByteSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {
    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Used by almost every helper here, so the JSON it writes has map keys in sorted order and is
     * the same for equal maps whatever order their entries were added in.
     */
    private static final ObjectMapper mapperInstance = getCommonMapper(false);

    /**
     * Used only by serializeRetainOrder; map entries come out in the map's own iteration order.
     */
    private static final ObjectMapper orderRetainingMapperInstance = getCommonMapper(true);

    /**
     * Gets the common CommonModule ObjectMapper ordering map entries by name
     */
    public static ObjectMapper getCommonCommonMapper() {
        return getCommonCommonMapper(false);
    }

    /**
     * Each call returns a new mapper, so a caller may change its configuration without affecting
     * the two shared instances. findAndRegisterModules also registers any Jackson modules that the
     * service loader finds on the classpath, in addition to the two added explicitly.
     */
    private static ObjectMapper getCommonCommonMapper(boolean retainOrder) {
        ObjectMapper commonMapper = new ObjectMapper();
        commonMapper.registerModule(new GuavaModule());
        commonMapper.registerModule(new JodaModule());
        commonMapper.findAndRegisterModules();
        // The three parser features let input carry comments, single-quoted strings and unquoted
        // field names, which strict JSON rejects.
        commonMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        commonMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        commonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        if (!retainOrder) {
            commonMapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        }
        // Dates are written as text rather than as numeric epoch values.
        commonMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        return commonMapper;
    }

    /**
     * Gets the common Arielle ObjectMapper ordering map entries by name
     */
    public static ObjectMapper getCommonMapper() {
        return getCommonMapper(false);
    }

    private static ObjectMapper getCommonMapper(boolean retainOrder) {
        // The Arielle modules are layered on top of the base configuration, so this mapper parses
        // as leniently as the base one.
        ObjectMapper commonMapper = getCommonCommonMapper(retainOrder);
        commonMapper.registerModule(ArielleModelModule.INSTANCE);
        commonMapper.registerModule(SettingTemplate.getDeserializationModule());
        commonMapper.registerModule(SettingTemplate.getSerializationModule());
        commonMapper.registerModule(SimpleSettingTemplate.getSerializationModule());
        return commonMapper;
    }

    /**
     * Gets the common Arielle ObjectMapper that silently ignores model deserialization errors.
     */
    public static ObjectMapper getCommonIgnoreErrorsMapper() {
        // Starts from the sorted-key base mapper and registers only
        // ArielleModelModule.INSTANCE_INGORE_ERRORS, in place of INSTANCE and without the
        // SettingTemplate modules.
        ObjectMapper commonMapper = getCommonCommonMapper();
        commonMapper.registerModule(ArielleModelModule.INSTANCE_INGORE_ERRORS);
        return commonMapper;
    }

    public static String serialize(Object sourceObject) {
        try {
            return mapperInstance.writeValueAsString(sourceObject);
        } catch (IOException ioe) {
            log.error("serialize failed: {}", ioe);
        }
        // A write failure is logged and the caller gets "{}" instead of an exception.
        return "{}";
    }

    public static String serializeRetainOrder(Object sourceObject) {
        try {
            return orderRetainingMapperInstance.writeValueAsString(sourceObject);
        } catch (IOException ioe) {
            log.error("serialize failed: {}", ioe);
        }
        return "{}";
    }

    public static <T> T deserialize(String sourceString, Class<T> typeReference) {
        try {
            return mapperInstance.readValue(sourceString, typeReference);
        } catch (IOException ioe) {
            // Only a prefix of the input is logged, for example the first 100 characters of a
            // 250-character string, or all of it when it is shorter.
            log.error("deserialize of " + typeReference + "  failed: {}", sourceString.substring(0, Math.min(100, sourceString.length())), ioe);
        }
        return null;
    }

    public static <T> T deserialize(String sourceString, TypeReference<T> typeReference) {
        try {
            return mapperInstance.readValue(sourceString, typeReference);
        } catch (IOException ioe) {
            // Unlike the Class overload, this one logs the whole input string on failure.
            log.error("deserialize of " + typeReference + " failed from " + sourceString, ioe);
        }
        return null;
    }

    public static <T> T deserializeOrThrow(InputStream stream, Class<T> typeReference) {
        try {
            return mapperInstance.readValue(stream, typeReference);
        } catch (IOException ioe) {
            // The message includes the stream's toString, not its contents.
            throw new RuntimeException("deserialize of " + typeReference + " failed from " + stream, ioe);
        }
    }

    public static <T> T deserializeOrThrow(InputStream stream, TypeReference<T> typeReference) {
        try {
            return mapperInstance.readValue(stream, typeReference);
        } catch (IOException ioe) {
            throw new RuntimeException("deserialize of " + typeReference + " failed from " + stream, ioe);
        }
    }

    public static class OffsetDateTimeSerializer extends JsonSerializer<DateTime> {

        @Override
        public void serialize(DateTime dt, JsonGenerator generator, SerializerProvider serializer) throws IOException, JsonProcessingException {
            // Writes the DateTime as a string using the RFC 3339 formatter in FormatUtil, which
            // keeps the time zone offset in the text.
            generator.writeString(FormatUtil.DATE_TIME_TZ_FORMATTER_RFC_3339.print(dt));

        }
    }

    public static class OffsetDateTimeDeserializer extends JsonDeserializer<DateTime> {

        @Override
        public DateTime deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Parses the current token's text with the same formatter used by
            // OffsetDateTimeSerializer, so values written by that class read back here.
            return FormatUtil.DATE_TIME_TZ_FORMATTER_RFC_3339.parseDateTime(jp.getText());
        }
    }

    public static String serializeObjectToPrettyJsonString(Object object) {
        return serializeObjectToPrettyJsonString(mapperInstance, object);
    }

    public static byte[] serializeObjectToPrettyJsonBytes(Object object) {
        return serializeObjectToPrettyJsonBytes(mapperInstance, object);
    }

    public static String serializeObjectToPrettyJsonString(ObjectMapper objectMapper, Object object) {
        // The pretty-printed bytes are decoded as UTF-8.
        return new String(serializeObjectToPrettyJsonBytes(objectMapper, object), StandardCharsets.UTF_8);
    }

    public static byte[] serializeObjectToPrettyJsonBytes(ObjectMapper objectMapper, Object object) {
        // All output is buffered in memory and then returned as one array.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(objectMapper, outputStream);
        generator.writeValue(object);
        return outputStream.toByteArray();
    }

    public static String serializeObjectToJsonString(Object object) {
        try {
            return mapperInstance.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // Unlike serialize, this method throws rather than returning "{}", and the message
            // carries the object's toString.
            throw new RuntimeException("Failed to generate JSON from " + object, e);
        }
    }

    public static byte[] serializeObjectToJsonBytes(Object object) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Writes straight into the byte buffer, skipping the intermediate String.
            mapperInstance.writeValue(outputStream, object);
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to generate JSON from " + object, e);
        }
    }

    public static <T> T deserialize(Class<T> resultClass, ByteSource byteSource) {
        return deserialize(mapperInstance, resultClass, byteSource);
    }

    public static <T> T deserialize(ObjectMapper mapper, Class<T> resultClass, ByteSource byteSource) {
        // The stream is closed by try-with-resources whether or not parsing succeeds.
        try (InputStream is = byteSource.openBufferedStream()) {
            return mapper.readValue(is, resultClass);
        } catch (IOException e) {
            throw new RuntimeException("Reading " + resultClass + " json from " + byteSource, e);
        }
    }

    public static <T> T deserialize(TypeReference<T> typeRef, ByteSource byteSource) {
        return deserialize(mapperInstance, typeRef, byteSource);
    }

    public static <T> T deserialize(ObjectMapper mapper, TypeReference<T> typeRef, ByteSource byteSource) {
        try (InputStream is = byteSource.openBufferedStream()) {
            return mapper.readValue(is, typeRef);
        } catch (IOException e) {
            // The format "%1.40s" cuts the ByteSource's toString to at most 40 characters in the
            // message.
            throw new RuntimeException("Reading " + typeRef + String.format(" json from %1.40s...", byteSource), e);
        }
    }

    public static <T> T deserialize(Class<T> clazz, File file) {
        try {
            return mapperInstance.readValue(file, clazz);
        } catch (IOException e) {
            throw new RuntimeException("Reading " + clazz + " json from " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Compares two JSON strings for equality by reading both into maps and comparing the maps.
     */
    public static boolean equals(String jsonA, String jsonB) {
        try {
            // Both inputs are read into untyped maps, so whitespace and key order do not affect
            // the result: {"a":1,"b":2} equals {"b":2,"a":1}. Input whose top level is not an
            // object fails to map to Map, and that error is rethrown as a RuntimeException.
            Map mapA = mapperInstance.readValue(jsonA, Map.class);
            Map mapB = mapperInstance.readValue(jsonB, Map.class);
            return mapA.equals(mapB);
        } catch (IOException e) {
            throw new RuntimeException("Comparing two JSON strings failed: ", e);
        }
    }

    public static final String JSON_FILE_SUFFIX = ".json";

}
