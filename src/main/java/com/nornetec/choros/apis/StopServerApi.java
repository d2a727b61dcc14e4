/*
 * Spring-managed endpoint class that keeps a reference to the embedded NanoHTTPD server, filled in
 * by autowiring or replaced through its setter.
 */
package com.nornetec.choros.apis;

import fi.iki.elonen.NanoHTTPD;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StopServerApi extends BaseApi {

    @Autowired
    private NanoHTTPD server;

    public void setServer(NanoHTTPD server) {
        this.server = server;
    }
}
