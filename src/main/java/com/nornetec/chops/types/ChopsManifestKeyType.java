/*
 * Manifest key kinds, each giving a locale-independent lower-case name.
 */
package com.nornetec.chops.types;

import java.util.Locale;

public enum ChopsManifestKeyType {
    UNKNOWN, PRODUCT, DLC, VERSIONS;

    public String getLowerCaseName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
