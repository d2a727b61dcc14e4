package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file the workload wrote that goes into the result package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraFileOutput extends WorkloadOutput {
    /**
     * Null when the JSON gives no file name; there is no "" default here.
     */
    private String extraFileName;

    public ExtraFileOutput() {
        super(WorkloadOutputType.EXTRA_FILE);
    }

    public String getExtraFileName() {
        return extraFileName;
    }

    public void setExtraFileName(String extraFileName) {
        this.extraFileName = extraFileName;
    }
}
