package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Accepted on read so that a result carrying it still parses; its content is not used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayModeOutput extends WorkloadOutput {
    public DisplayModeOutput() {
        // Type fixed to DISPLAY_MODE; no other field is read.
        super(WorkloadOutputType.DISPLAY_MODE);
    }
}
