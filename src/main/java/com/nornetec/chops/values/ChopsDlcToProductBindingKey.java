/*
 * Names a DLC without a version, for places where only the DLC's identity matters, such as binding
 * it to a product. Construction rejects a null or empty name. toEncodedValue is the bare name,
 * which parseEncoded and the JSON creator read back. Equality, hashing and ordering use the name
 * alone, and the mode is always NONE.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import javax.annotation.concurrent.Immutable;

/**
 * Contains only the unique name of a DLC entity.
 */
@SuppressWarnings("MutableArgumentAccess")
@Immutable
public final class ChopsDlcToProductBindingKey implements ChopsManifestKey<ChopsDlcToProductBindingKey>,Comparable<ChopsDlcToProductBindingKey> {

    /**
     * DLC name
     */
    private final String name;

    /**
     * Copies the other key's name through the validating constructor.
     */
    public ChopsDlcToProductBindingKey(ChopsDlcToProductBindingKey other) {
        this(other.name);
    }

    @JsonCreator
    public ChopsDlcToProductBindingKey(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
        if (!isValid()) {
            throw new IllegalArgumentException("Trying to construct invalid ChopsDlcKey " + this);
        }
    }

    /**
     * Used only for UNKNOWN_INSTANCE, bypassing the public constructor's checks.
     */
    private ChopsDlcToProductBindingKey() {
        name = "UNKNOWN_DLC_NAME";
    }

    public boolean isValid() {
        return name.length() > 0;
    }

    /** Instance of invalid / unknown DLC. */
    public static final ChopsDlcToProductBindingKey UNKNOWN_INSTANCE = new ChopsDlcToProductBindingKey();

    @JsonIgnore
    public String getName() {
        return name;
    }
    
    @Override
    public int compareTo(ChopsDlcToProductBindingKey o) {
        return ComparisonChain.start().compare(name, o.name).result();
    }

    @Override
    public String toFolder() {
        // Matches ChopsDlcKey.toFolder for an equal name, so a binding key and every versioned key
        // of that DLC resolve to one folder.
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

    @Override
    public int hashCode() {
        // Starts at 1 and folds in the name, so a null name hashes to 31 and equal names give
        // equal hashes, as equals requires.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ChopsDlcToProductBindingKey)) {
            return false;
        }
        ChopsDlcToProductBindingKey other = (ChopsDlcToProductBindingKey) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    @JsonValue
    public String toEncodedValue() {
        return getName();
    }

    @Override
    public String toFileName() {
        return null;
    }

    @Override
    public String toString() {
        // Prints only the name, the same text as toEncodedValue.
        return name;
    }

    @Override
    public SpecialMode getSpecialMode() {
        return SpecialMode.NONE;
    }
    
    @Override
    public ChopsDlcToProductBindingKey parseEncoded(String s) {
        return new ChopsDlcToProductBindingKey(s);
    }
}
