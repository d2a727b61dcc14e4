/*
 * Immutable state of one dlc: its name, install state, version, contained benchmark names and
 * discovery progress. For JSON it writes dlcName, installState and version directly. It flattens
 * progress, estimate and currentSpeed out of discoveryProgress, while the benchmark list and the
 * progress object itself are ignored. Each flattened getter reads discoveryProgress on every call,
 * so a null progress makes serialization fail.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.model.DiscoveryProgress;
import com.google.common.collect.ImmutableList;

public class DlcState {
    private final String name;
    private final InstallState state;
    private final Version version;
    private final ImmutableList<String> benchmarks;
    private final DiscoveryProgress discoveryProgress;

    public DlcState(String name, InstallState state, Version version, ImmutableList<String> benchmarks, DiscoveryProgress discoveryProgress) {
        this.name = name;
        this.state = state;
        this.version = version;
        this.benchmarks = benchmarks;
        this.discoveryProgress = discoveryProgress;
    }

    @JsonProperty("dlcName")
    public String getName() {
        return this.name;
    }

    @JsonProperty("installState")
    public InstallState getState() {
        return state;
    }

    /**
     * Percentage taken straight from discoveryProgress, with no clamping or rounding here.
     */
    @JsonProperty("progress")
    public int getProgress() {
        return discoveryProgress.getCompletedPercentage();
    }

    @JsonProperty("estimate")
    public int getEstimate() {
        return discoveryProgress.getEstimatedTime();
    }

    /**
     * Written as currentSpeed. The value is whatever getSpeedKbps returns, widened to double.
     */
    @JsonProperty("currentSpeed")
    public double getDownloadSpeed() {
        return discoveryProgress.getSpeedKbps();
    }

    @JsonProperty("version")
    public Version getVersion() {
        return version;
    }

    @JsonIgnore
    public ImmutableList<String> getBenchmarks() {
        return benchmarks;
    }

    @JsonIgnore
    public DiscoveryProgress getDiscoveryProgress() {
        return discoveryProgress;
    }
}
