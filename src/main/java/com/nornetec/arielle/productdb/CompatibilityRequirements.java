/*
 * Holds the device requirements that a provided benchmark test declares. Jackson builds it from a
 * JSON object whose keys sdkVersion, minAndroidVersion, glesVersion, glesExtensions and
 * incompatibleGlesDrivers fill the five fields. Any field may be null when its key is absent. The
 * constructor stores each argument as given, and the getters return those same references.
 * DlcProvidedBenchmarkTest builds an all-null instance when a test lists no requirements.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;

import java.util.Set;

public class CompatibilityRequirements {

    private Integer minSdkVersion;
    private String minAndroidVersion;
    private Version minGlesVersion;
    /**
     * Set equality ignores order at both levels, so {{a,b}} equals {{b,a}}.
     */
    private Set<Set<String>> glesExtensions;
    private Set<String> incompatibleGlesDrivers;

    /**
     * A missing JSON key arrives here as null, and sdkVersion is boxed, so an absent value stays
     * distinct from 0.
     */
    @JsonCreator
    public CompatibilityRequirements(
            @JsonProperty("sdkVersion") Integer minSdkVersion,
            @JsonProperty("minAndroidVersion") String minAndroidVersion,
            @JsonProperty("glesVersion") Version minGlesVersion,
            @JsonProperty("glesExtensions") Set<Set<String>> glesExtensions,
            @JsonProperty("incompatibleGlesDrivers") Set<String> incompatibleGlesDrivers
    ) {
        this.minSdkVersion = minSdkVersion;
        this.minAndroidVersion = minAndroidVersion;
        this.minGlesVersion = minGlesVersion;
        this.glesExtensions = glesExtensions;
        this.incompatibleGlesDrivers = incompatibleGlesDrivers;
    }

    public Integer getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public Version getMinGlesVersion() {
        return minGlesVersion;
    }

    public Set<Set<String>> getGlesExtensions() {
        return glesExtensions;
    }

    public Set<String> getIncompatibleGlesDrivers() {
        return incompatibleGlesDrivers;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompatibilityRequirements that = (CompatibilityRequirements) o;

        // Each null-aware check treats two nulls as equal, and a null against a value as unequal.
        if (minSdkVersion != null ? !minSdkVersion.equals(that.minSdkVersion) : that.minSdkVersion != null)
            return false;
        if (minGlesVersion != null ? !minGlesVersion.equals(that.minGlesVersion) : that.minGlesVersion != null)
            return false;
        if (glesExtensions != null ? !glesExtensions.equals(that.glesExtensions) : that.glesExtensions != null)
            return false;
        return incompatibleGlesDrivers != null ? incompatibleGlesDrivers.equals(that.incompatibleGlesDrivers) : that.incompatibleGlesDrivers == null;

    }

    @Override
    public int hashCode() {
        // Combines the hashes of the fields equals compares, counting null as 0 and multiplying by
        // 31 at each step, so objects that compare equal hash alike.
        int result = minSdkVersion != null ? minSdkVersion.hashCode() : 0;
        result = 31 * result + (minGlesVersion != null ? minGlesVersion.hashCode() : 0);
        result = 31 * result + (glesExtensions != null ? glesExtensions.hashCode() : 0);
        result = 31 * result + (incompatibleGlesDrivers != null ? incompatibleGlesDrivers.hashCode() : 0);
        return result;
    }
}
