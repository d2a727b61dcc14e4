/*
 * Plain bean for an operating system's name, version and build, all kept as unparsed strings and
 * bound by Jackson; unknown JSON fields are ignored and absent ones stay null.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The operating system of the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceOs {
    private String name;
    private String version;
    private String build;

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

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }
}
