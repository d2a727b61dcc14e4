/*
 * Plain bean holding the total RAM amount as a string.
 */
package com.nornetec.arielle.model.systeminfoservermark;

public class MemoryServermark {
    private String totalRam_GB;

    public String getTotalRam_GB() {
        return totalRam_GB;
    }

    public void setTotalRam_GB(String totalRam_GB) {
        this.totalRam_GB = totalRam_GB;
    }
}
