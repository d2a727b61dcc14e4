package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.chops.types.ChopsManifestKeyType;

/**
 * Key identifying a chops manifest file.
 * 
 * @param <T>
 *            key class
 */
public interface ChopsManifestKey<T extends ChopsManifestKey> extends Comparable<T> {

    /** Entity type for this key */
    public ChopsManifestKeyType getType();

    /**
     * Named directory for the chops manifest file.
     */
    public String toFolder();

    /**
     * Get the name for the chops manifest file.
     */
    public String toFileName();

    /**
     * Gets the encoded string form of this key, which can be parsed back with
     * {@link #parseEncoded(String)}.
     */
    public String toEncodedValue();

    /**
     * Special version handling mode of this key.
     */
    @JsonIgnore
    public SpecialMode getSpecialMode();

    /**
     * 
     * Variants for version handling. Keys linking to manifests can contain
     * "extras" that are only used in a certain context.
     * 
     */
    public enum SpecialMode {
        /** No special handling */
        NONE, 
        /** Resolve the latest version below the given one */
        RESOLVE_LATEST_BELOW;

        /** Returns NONE for null or empty input instead of failing. */
        public static SpecialMode valueOfDefaultNone(String from) {
            // Both null and "" map to NONE, so a missing mode and an explicitly empty one cannot
            // be told apart.
            if (StringUtils.isEmptyOrNull(from)) {
                return NONE;
            }
            for (SpecialMode mode : values()) {
                // Matching is exact and case-sensitive against the constant name, so "none" is
                // rejected.
                if (mode.name().equals(from)) {
                    return mode;
                }
            }
            // Any other non-empty text fails instead of falling back to NONE.
            throw new IllegalArgumentException("Unknown SpecialModel:'" + from + "'");
        }

        public boolean isRange() {
            // Only RESOLVE_LATEST_BELOW counts as a range; NONE refers to one exact version.
            return this == SpecialMode.RESOLVE_LATEST_BELOW;
        }
    }

    /** Return a key of the same type from encoded data. */
    public T parseEncoded(String s);
}
