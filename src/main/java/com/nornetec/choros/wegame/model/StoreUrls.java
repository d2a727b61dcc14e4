/*
 * Immutable pair of URL strings, one labelled free and one full, set once and read through
 * getters.
 */
package com.nornetec.choros.wegame.model;

public class StoreUrls {
    private final String freeUrl;
    private final String fullUrl;

    public StoreUrls(String freeUrl, String fullUrl) {
        this.freeUrl = freeUrl;
        this.fullUrl = fullUrl;
    }

    public String getFreeUrl() {
        return freeUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }    
}
