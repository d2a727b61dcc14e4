/*
 * Holds the SPD module list as a Guava ImmutableList, which the constructor's parameter type
 * enforces. It is exposed as a plain List whose mutating methods throw
 * UnsupportedOperationException.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CpuIdSpdInfoXmlModel {
    private final ImmutableList<CpuIdSpdModuleXmlModel> spdModules;

    public CpuIdSpdInfoXmlModel(ImmutableList<CpuIdSpdModuleXmlModel> spdModules) {
        this.spdModules = spdModules;
    }

    public CpuIdSpdInfoXmlModel() {
        this(ImmutableList.of());
    }

    public List<CpuIdSpdModuleXmlModel> getSpdModules() {
        return spdModules;
    }
}
