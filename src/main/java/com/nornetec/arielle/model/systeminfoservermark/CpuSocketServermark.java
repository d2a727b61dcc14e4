/*
 * Mutable bean for a CPU socket's name and core count. Both start null, and because the count is a
 * boxed Integer, an unset count stays null.
 */
package com.nornetec.arielle.model.systeminfoservermark;

/**
 * One CPU socket of a server.
 */
public class CpuSocketServermark {
    private String name;
    private Integer corecount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCorecount() {
        return corecount;
    }

    public void setCorecount(Integer corecount) {
        this.corecount = corecount;
    }
}
