/*
 * Immutable pair of a workload type and a result position, used as the key of ResultTypeMapping's
 * multimap. Jackson builds it from the `workloadType` and `resultPosition` JSON properties, and
 * lookups build it directly. equals compares both fields by reference and hashCode combines both,
 * so separately built keys holding the same two instances find the same entry.
 */
package com.nornetec.arielle.quirks.plugins;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultPosition;
import com.nornetec.arielle.model.types.WorkloadType;

final class ResultTypeMappingKey {

    private final WorkloadType workloadType;

    private final ResultPosition resultPosition;

    @JsonCreator
    public ResultTypeMappingKey(@JsonProperty("workloadType") WorkloadType workloadType, @JsonProperty("resultPosition") ResultPosition resultPosition) {
        this.workloadType = workloadType;
        this.resultPosition = resultPosition;
    }

    @Override
    public String toString() {
        return "[" + workloadType + ", " + resultPosition + "]";
    }

    public WorkloadType getWorkloadType() {
        return workloadType;
    }

    public ResultPosition getResultPosition() {
        return resultPosition;
    }

    /**
     * Ignored by Jackson, so the derived preset is never read from or written to JSON as a
     * property.
     */
    @JsonIgnore
    public Preset getPreset() {
        return workloadType.getPreset();
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, so a key with both fields null hashes to 31 * (31 * 1 + 0) + 0 =
        // 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resultPosition == null) ? 0 : resultPosition.hashCode());
        result = prime * result + ((workloadType == null) ? 0 : workloadType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResultTypeMappingKey other = (ResultTypeMappingKey) obj;
        // Fields are compared with ==, so equal keys need the very same WorkloadType and
        // ResultPosition instances, not merely equal ones.
        if (resultPosition != other.resultPosition)
            return false;
        if (workloadType != other.workloadType)
            return false;
        return true;
    }

}
