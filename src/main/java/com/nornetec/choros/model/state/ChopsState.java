/*
 * Top-level snapshot holding discovery progress, the list of dlc states and the main program's dlc
 * name. For JSON the progress is hidden, the list is written as benchmarks and the name as appDlc,
 * so renaming the Java members leaves the written names unchanged.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.choros.model.DiscoveryProgress;
import com.google.common.collect.ImmutableList;

public class ChopsState {
    private final DiscoveryProgress discoveryProgress;
    private final ImmutableList<DlcState> benchmarks;
    private final String mainProgramDlcName;

    /**
     * The dlcs argument is stored under the field name benchmarks, which matches its JSON
     * property.
     */
    public ChopsState(DiscoveryProgress discoveryProgress, ImmutableList<DlcState> dlcs, String mainProgramDlcName) {
        this.discoveryProgress = discoveryProgress;
        this.benchmarks = dlcs;
        this.mainProgramDlcName = mainProgramDlcName;
    }

    @JsonIgnore
    public DiscoveryProgress getDiscoveryProgress() {
        return discoveryProgress;
    }

    @JsonProperty("benchmarks")
    public ImmutableList<DlcState> getDlcs() {
        return benchmarks;
    }

    @JsonProperty("appDlc")
    public String getMainProgramDlcName() {
        return mainProgramDlcName;
    }
}
