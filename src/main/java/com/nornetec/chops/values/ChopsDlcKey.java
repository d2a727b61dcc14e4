/*
 * Identifies a DLC manifest by name, version and special mode, and maps it to text, folder and
 * file forms. The three-argument constructor rejects a null name or version, an invalid version
 * and an empty name. The other public constructors route through it, except the string one. That
 * one, also used by JSON and parseEncoded, splits "name_version" without those checks. Equality,
 * hashing and ordering all use name, version and mode.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.VersionNumberUtil;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;

import java.util.Iterator;
import java.util.Locale;

/**
 * Name and version of a DLC entity
 */
@SuppressWarnings({ "MutableArgumentAccess" })
public final class ChopsDlcKey implements ChopsManifestKey<ChopsDlcKey>,
                                          Comparable<ChopsDlcKey> {
    /** Instance of invalid / unknown DLC. */
    public static final ChopsDlcKey                          UNKNOWN_INSTANCE = new ChopsDlcKey();

    /**
     * DLC name (ex: 3DMark/VantagePerformanceDemo1)
     */
    private final String                                     name;

    /**
     * DLC version.
     */
    private final Version                                    version;

    /**
     * Difference from a basic key
     */
    private final ChopsManifestKey.SpecialMode               specialMode;

    // Matches each character that is not an ASCII letter or digit; getFilePackageName collapses
    // runs of them into '-'.
    private static final CharMatcher                         matchNonAsciiDigitsAndLetters =
            CharMatcher.ASCII.and(CharMatcher.JAVA_LETTER_OR_DIGIT).negate();

    // Keeps the name and mode of from and swaps in the new version, under the same checks.
    public ChopsDlcKey(ChopsDlcKey from, Version version) {
        this(from.name, version, from.specialMode);
    }

    public ChopsDlcKey(String name, Version version, ChopsManifestKey.SpecialMode mode) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(version);
        Preconditions.checkArgument(version.isValid(),
                "Chops DLC Key requires a valid version. Name: " + name);
        this.name = name;
        this.version = version;
        this.specialMode = mode;
        // Runs once all fields are set, because isValid and the message read them; with the
        // earlier checks passed, only an empty name reaches this throw.
        if (!isValid()) {
            throw new IllegalArgumentException("Trying to construct invalid ChopsDlcKey " + this);
        }
    }

    private ChopsDlcKey() {
        name = "UNKNOWN_DLC_NAME";
        version = new Version();
        specialMode = ChopsManifestKey.SpecialMode.NONE;
    }

    public boolean isValid() {
        return version.isValid() && name.length() > 0;
    }

    @JsonCreator
    public ChopsDlcKey(String fromString) {
        // Only the first "_" ends the name and the version text is everything after it, so "A_B_1"
        // yields name "A" and version text "B_1"; a name containing "_" does not survive a round
        // trip through toEncodedValue.
        Iterable<String> s = Splitter.on("_").split(fromString);

        Iterator<String> it = s.iterator();

        // First entry is the DLC name
        name = it.next();
        if (it.hasNext()) {
            String version = fromString.substring(name.length() + 1);
            this.version = new Version(VersionNumberUtil.normalizedVersionNumberFromFileName(version));
        } else {
            this.version = new Version();

        }
        // The encoded form carries no mode, so parsed keys get NONE.
        specialMode = ChopsManifestKey.SpecialMode.NONE;
    }

    /**
     * Create a key without a special mode.
     */
    public ChopsDlcKey(String name, Version version) {
        this(name, version, ChopsManifestKey.SpecialMode.NONE);
    }

    public ChopsDlcKey(ChopsDlcKey from, String name2) {
        this(name2, from.getVersion(), from.specialMode);
    }

    /**
     * Gets the value in 'entry_value' format that can be parsed into a
     * {@link #ChopsDlcKey(String)}
     */
    @JsonValue
    @Override
    public String toEncodedValue() {
        return name
                + "_"
                + VersionNumberUtil.normalizeVersionNumberToFileName(version.toString());
    }

    @JsonIgnore
    public String getName() {
        return name;
    }

    @JsonIgnore
    public Version getVersion() {
        return version;
    }
  
    @Override
    public int compareTo(ChopsDlcKey o) {
        // Orders by name, then version, then mode, the same fields that equals checks.
        return ComparisonChain.start().compare(name, o.name).compare(version, o.version)
                .compare(specialMode, o.specialMode).result();
    }

    @Override
    public String toFolder() {
        // The version is left out, so every version of a DLC shares one folder and only toFileName
        // tells them apart; ChopsDlcToProductBindingKey builds the same folder for the same name.
        return "dlcmanifests" + ChopsConstants.FILE_SEPARATOR
                + toDlcFolderPrefix() + getName();
    }
    
    private String toDlcFolderPrefix() {
        return getType().getLowerCaseName() + "-";
    }

    @Override
    public ChopsManifestKeyType getType() {
        return ChopsManifestKeyType.DLC;
    }

    @JsonIgnore
    public ChopsDlcToProductBindingKey getChopsDlcToProductBindingKey() {
        return new ChopsDlcToProductBindingKey(getName());
    }

    @Override
    public String toFileName() {
        return toEncodedValue() + ".manifest";
    }

    @Override
    public String toString() {
        return name + " (v" + version.getWithoutExtraZeroes()
                + (specialMode != ChopsManifestKey.SpecialMode.NONE ? " " + specialMode
                        : "") + ")";
    }

    public String getFilePackageName() {
        // Lowercases with Locale.ROOT, turns each run of non-matching characters into one '-' and
        // drops them at the ends, so "3DMark/VantagePerformanceDemo1" becomes
        // "3dmark-vantageperformancedemo1"; then "-" and the version's package string are
        // appended.
        String mangledName = matchNonAsciiDigitsAndLetters.trimAndCollapseFrom(
                name.toLowerCase(Locale.ROOT), '-');
        return mangledName + "-" + getVersion().getPackageFileString();
    }

    @Override
    public SpecialMode getSpecialMode() {
        return specialMode;
    }

    @Override
    public ChopsDlcKey parseEncoded(String s) {
        return new ChopsDlcKey(s);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChopsDlcKey))
            return false;

        ChopsDlcKey that = (ChopsDlcKey)o;

        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (specialMode != that.specialMode)
            return false;
        if (version != null ? !version.equals(that.version) : that.version != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (specialMode != null ? specialMode.hashCode() : 0);
        return result;
    }
}
