/*
 * Immutable value object for one display, holding a device name and a resolution text exactly as
 * given. Two displays are equal when both strings match, with nulls allowed through Guava's
 * helpers. The hash code uses the same two fields, so instances can serve as set members or map
 * keys.
 */
package com.nornetec.arielle.model.si;

import com.google.common.base.Objects;

/**
 * Immutable holder of one display connected to a GPU: its device name and its resolution text.
 */
public class DisplayXmlModel {
    private final String name;
    private final String resolution;

    public DisplayXmlModel(String name, String resolution) {
        this.name = name;
        this.resolution = resolution;
    }

    public String getName() {
        return name;
    }

    public String getResolution() {
        return resolution;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplayXmlModel that = (DisplayXmlModel) o;
        return Objects.equal(name, that.name) && Objects.equal(resolution, that.resolution);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, resolution);
    }

    @Override
    public String toString() {
        return "DisplayXmlModel{name='" + name + "', resolution='" + resolution + "'}";
    }
}
