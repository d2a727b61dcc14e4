package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

/**
 * DeviceJson variant that leaves data and results out of JSON.
 */
public class DeviceJsonLite extends DeviceJson {
    /**
     * Leaving data out keeps the JSON of device lists small.
     */
    @Override
    @JsonIgnore
    public Map<String, String> getData() {
        return super.getData();
    }

    @Override
    @JsonIgnore
    public List<ResultJson> getResults() {
        return super.getResults();
    }
}
