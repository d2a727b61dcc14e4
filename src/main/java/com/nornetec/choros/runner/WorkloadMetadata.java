package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "workload" part of a workload result: the name and version the workload reports of itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkloadMetadata {
    private String name;
    private String version;

    /**
     * Jackson uses this no-argument constructor to build the object from the result JSON, because
     * no other creator is marked.
     */
    public WorkloadMetadata() {
    }

    public WorkloadMetadata(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "WorkloadMetadata{name='" + name + "', version='" + version + "'}";
    }
}
