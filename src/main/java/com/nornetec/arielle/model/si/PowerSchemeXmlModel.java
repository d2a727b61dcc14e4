/*
 * Immutable value object for a power scheme's identifier and name. The no-argument constructor
 * fills both with empty strings rather than null, so a default instance returns empty text and
 * equals any other instance built from two empty strings. Equality and hash use both fields.
 */
package com.nornetec.arielle.model.si;

import com.google.common.base.Objects;

/**
 * Immutable holder of the active power scheme; both values are empty when none was found.
 */
public class PowerSchemeXmlModel {
    private final String guid;
    private final String name;

    public PowerSchemeXmlModel() {
        this("", "");
    }

    public PowerSchemeXmlModel(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PowerSchemeXmlModel that = (PowerSchemeXmlModel) o;
        return Objects.equal(guid, that.guid) && Objects.equal(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(guid, name);
    }

    @Override
    public String toString() {
        return "PowerSchemeXmlModel{guid='" + guid + "', name='" + name + "'}";
    }
}
