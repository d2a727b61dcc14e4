/*
 * Maps a workload type and result position to a result type, using a JSON list of key/value
 * entries read from a classpath resource once, during class initialisation. The entries fill an
 * immutable multimap from ResultTypeMappingKey to mappings that each hold only a result type's
 * Java constant name. Lookups turn that name into a ResultType through TestDb, falling back to
 * UnknownResultType.UNKNOWN for absent keys. getWorkloadType runs the inverse direction and needs
 * a single workload type. Equality of mappings rests on the constant name alone, which lets a
 * freshly built mapping act as a lookup probe in the inverse multimap.
 */
package com.nornetec.arielle.quirks.plugins;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultPosition;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.io.InputStream;
import java.util.AbstractMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResultTypeMapping {

    /**
     * A key may carry several mappings; getMapping uses the first one, in the order the entries
     * appear in the resource.
     */
    static final ImmutableMultimap<ResultTypeMappingKey, ResultTypeMapping> instances;

    // Getters hidden: Jackson then fills an entry through the creator alone and does not reach into
    // the JDK's private entry fields, which Java 17 refuses.
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class MyEntry extends AbstractMap.SimpleEntry<ResultTypeMappingKey, ResultTypeMapping> {

        /**
         * Each JSON entry is read as an object with `key` and `value` properties, bound here to
         * the key and mapping types.
         */
        @JsonCreator
        public MyEntry(
                @JsonProperty("key") ResultTypeMappingKey key,
                @JsonProperty("value") ResultTypeMapping value) {
            super(key, value);
        }

    }

    /**
     * The anonymous subclass keeps the generic element type ImmutableList<MyEntry> available to
     * Jackson at run time.
     */
    private static final TypeReference<ImmutableList<MyEntry>> MAPPING_ENTRIES = new TypeReference<ImmutableList<MyEntry>>() {
    };

    private static final String MAPPING_RESOURCE_PATH = "/com/nornetec/arielle/quirks/plugins/WorkloadTypeToResultTypeMapping.json";

    static {
        ImmutableMultimap.Builder<ResultTypeMappingKey, ResultTypeMapping> instancesBuilder = new ImmutableMultimap.Builder<>();

        // This runs in the static initialiser, so an exception while reading or parsing the
        // resource aborts class initialisation and every later use of the class fails.
        InputStream stream = ResultTypeMapping.class.getResourceAsStream(MAPPING_RESOURCE_PATH);
        ImmutableList<MyEntry> entries = JsonUtil.deserializeOrThrow(stream, MAPPING_ENTRIES);

        for (MyEntry entry : entries) {

            instancesBuilder.put(entry);
        }

        instances = instancesBuilder.build();
    }

    private static final Logger log = LoggerFactory.getLogger(ResultTypeMapping.class);

    /**
     * Private: instances come only from Jackson and from the probe built in getWorkloadType.
     */
    @JsonCreator
    private ResultTypeMapping(@JsonProperty("resultType") String resultTypeJavaConstantName) {
        this.resultTypeJavaConstantName = resultTypeJavaConstantName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultTypeMapping that = (ResultTypeMapping) o;

        // Two mappings are equal when their constant names are equal or both null, which keeps
        // equals consistent with hashCode below.
        if (resultTypeJavaConstantName != null ? !resultTypeJavaConstantName.equals(that.resultTypeJavaConstantName) : that.resultTypeJavaConstantName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return resultTypeJavaConstantName != null ? resultTypeJavaConstantName.hashCode() : 0;
    }

    public static synchronized ImmutableCollection<ResultTypeMapping> getAll() {
        return instances.values();
    }

    private final String resultTypeJavaConstantName;

    @Override
    public String toString() {
        return "[resultType=" + resultTypeJavaConstantName + "]";
    }

    /**
     * For a present key, the first mapping's constant name is resolved through TestDb. An absent
     * key yields UnknownResultType.UNKNOWN instead of null.
     */
    public static synchronized ResultType getResultType(ResultTypeMappingKey key) {
        if (instances.containsKey(key)) {
            return getMapping(key).getResultType();
        }
        return UnknownResultType.UNKNOWN;
    }

    /**
     * Returns null for a key with no mapping; find passes that null straight to its caller.
     */
    private static ResultTypeMapping getMapping(ResultTypeMappingKey key) {
        ImmutableCollection<ResultTypeMapping> collection = instances.get(key);
        if (collection.size() == 0) {
            return null;
        }
        return collection.iterator().next();
    }

    public static synchronized ResultTypeMapping find(ResultTypeMappingKey key) {
        return getMapping(key);
    }

    @JsonProperty("resultType")
    public String getResultTypeJavaConstantName() {
        return resultTypeJavaConstantName;
    }

    @JsonIgnore
    public ResultType getResultType() {
        // The name is resolved through TestDb on each call; the result is not cached.
        return TestDb.getResultTypeByJavaConstantName(resultTypeJavaConstantName);
    }

    public static ResultType getResultType(WorkloadType wlType, ResultPosition resultPosition) {
        return getResultType(new ResultTypeMappingKey(wlType, resultPosition));
    }

    @JsonIgnore
    public static WorkloadType getWorkloadType(ResultType resultType) {
        // In the inverse multimap each mapping points to every key that maps to it.
        ImmutableMultimap<ResultTypeMapping, ResultTypeMappingKey> inverse = instances.inverse();

        // find mapping with matching resulttype
        ImmutableCollection<ResultTypeMappingKey> result = inverse.get(new ResultTypeMapping(resultType.getJavaConstantName()));

        // The keys' workload types are collected in a set, so several positions of the same
        // workload collapse into one. For example, (W1, primary) and (W1, compound) give {W1} and
        // return W1; adding (W2, primary) throws; no keys at all give WorkloadType.UNKNOWN.
        HashSet<WorkloadType> workloadTypes = new HashSet<>();

        for (ResultTypeMappingKey resultTypeMappingKey : result) {
            workloadTypes.add(resultTypeMappingKey.getWorkloadType());
        }

        if (workloadTypes.size() > 1) {
            throw new RuntimeException("Can't determine single " + result);
        } else if (workloadTypes.size() == 0) {
            return WorkloadType.UNKNOWN;
        }
        return workloadTypes.iterator().next();
    }
}
