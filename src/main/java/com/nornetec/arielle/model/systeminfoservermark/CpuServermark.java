/*
 * Plain bean holding a list of per-socket CPU entries and a total core count, read and written
 * through getters and setters.
 */
package com.nornetec.arielle.model.systeminfoservermark;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CpuServermark {
    /**
     * Starts as an empty immutable list rather than null; the setter stores whatever list it is
     * given by reference, and the getter returns that same list.
     */
    private List<CpuSocketServermark> cpusockets = ImmutableList.of();
    private Integer totalcorecount;

    public List<CpuSocketServermark> getCpusockets() {
        return cpusockets;
    }

    public void setCpusockets(List<CpuSocketServermark> cpusockets) {
        this.cpusockets = cpusockets;
    }

    public Integer getTotalcorecount() {
        return totalcorecount;
    }

    public void setTotalcorecount(Integer totalcorecount) {
        this.totalcorecount = totalcorecount;
    }
}
