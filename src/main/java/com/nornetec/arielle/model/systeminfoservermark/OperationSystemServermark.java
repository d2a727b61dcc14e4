/*
 * Mutable bean holding an operating system's name and version text. Neither field has a default,
 * so both getters return null until set.
 */
package com.nornetec.arielle.model.systeminfoservermark;

/**
 * The operating system a server runs.
 */
public class OperationSystemServermark {
    private String name;
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
