/*
 * Describes one downloadable content package read from JSON: its name, an optional size, the
 * benchmark tests it provides and a set of DlcFlag values. The constructors leave no collection
 * null, so every getter except getSize returns a value. getBenchmarkTests projects the provided
 * tests down to their TestAndPresetType, keeping list order. Value equality covers all four
 * fields.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * A downloadable content package, read from JSON. dlcName must not be null. A null test list
 * or flag set becomes empty.
 */
public class DlcDefinition {

    /**
     * Never null, so equals and hashCode call its methods directly.
     */
    private final String dlcName;
    /**
     * Stays null when the JSON has no size, and it is compared null-aware.
     */
    private final Integer size;
    private final ImmutableList<DlcProvidedBenchmarkTest> providedBenchmarkTests;
    private final ImmutableSet<DlcFlag> flags;

    @JsonCreator
    public DlcDefinition(
            @JsonProperty("dlcName") String dlcName,
            @JsonProperty("size") Integer size,
            @JsonProperty("providedBenchmarkTests") ImmutableList<DlcProvidedBenchmarkTest> providedBenchmarkTests,
            @JsonProperty("flags") ImmutableSet<DlcFlag> flags
    ) {
        // Throws NullPointerException before any field is set, so Jackson's read of a nameless
        // entry fails.
        Preconditions.checkNotNull(dlcName);
        this.size = size;
        this.dlcName = dlcName;
        // A JSON entry without "flags" gets an empty set, so equals, hashCode and callers of
        // getFlags need no null check.
        this.flags = flags == null ? ImmutableSet.of() : flags;
        if (providedBenchmarkTests == null) {
            this.providedBenchmarkTests = ImmutableList.of();
        } else {
            this.providedBenchmarkTests = providedBenchmarkTests;
        }
    }

    /**
     * Gives a package with only a name: size null, no tests and no flags.
     */
    public DlcDefinition(String dlcName) {
        this(dlcName, null, ImmutableList.of(), ImmutableSet.of());
    }

    public String getDlcName() {
        return dlcName;
    }

    public Integer getSize() {
        return size;
    }

    public ImmutableList<DlcProvidedBenchmarkTest> getProvidedBenchmarkTests() {
        return providedBenchmarkTests;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("dlcName", dlcName)
                .add("flags",flags)
                .add("providedBmTests",providedBenchmarkTests)
                .toString();
    }

    public ImmutableSet<DlcFlag> getFlags() {
        return flags;
    }

    @JsonIgnore
    public ImmutableList<TestAndPresetType> getBenchmarkTests(){
        ImmutableList.Builder<TestAndPresetType> b = new ImmutableList.Builder<TestAndPresetType>();
        for(DlcProvidedBenchmarkTest providedBenchmarkTest : providedBenchmarkTests){
            b.add(providedBenchmarkTest.getBenchmarkTest());
        }
        return b.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DlcDefinition that = (DlcDefinition) o;

        // Only size needs a null-aware check, because the constructor never leaves the other three
        // fields null.
        if (!dlcName.equals(that.dlcName)) return false;
        if (size != null ? !size.equals(that.size) : that.size != null) return false;
        if (!providedBenchmarkTests.equals(that.providedBenchmarkTests)) return false;
        return flags.equals(that.flags);

    }

    @Override
    public int hashCode() {
        int result = dlcName.hashCode();
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + providedBenchmarkTests.hashCode();
        result = 31 * result + flags.hashCode();
        return result;
    }
}
