/*
 * Holds an immutable GPU list and offers getFirstGpu, which returns the shared
 * GpuXmlModel.EMPTY_INSTANCE when the list is empty, so callers always get a non-null card.
 * @JsonIgnore keeps that derived value out of Jackson output.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GpuzInfoXmlModel {
    private final ImmutableList<GpuXmlModel> gpus;

    public GpuzInfoXmlModel(ImmutableList<GpuXmlModel> gpus) {
        this.gpus = gpus;
    }

    public GpuzInfoXmlModel() {
        this(ImmutableList.of());
    }

    public List<GpuXmlModel> getGpus() {
        return gpus;
    }

    @JsonIgnore
    public GpuXmlModel getFirstGpu() {
        if (gpus.size() == 0) {
            return GpuXmlModel.EMPTY_INSTANCE;
        }

        return gpus.get(0);
    }
}
