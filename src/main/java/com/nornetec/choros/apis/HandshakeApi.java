/*
 * Registers an HTTP handler at the root path that answers a handshake check. A request whose msg
 * parameter is exactly hello gets an OK text reply, and any other or missing msg gets a 400
 * plain-text reply.
 */
package com.nornetec.choros.apis;

import fi.iki.elonen.NanoHTTPD;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class HandshakeApi extends BaseApi {

    @PostConstruct
    public void registerApi() {
        addApi(this::load, "/");
    }

    public NanoHTTPD.Response load(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
        if ("hello".equals(session.getParms().get("msg"))) {
            return NanoHTTPD.newFixedLengthResponse("yes, this is dog");
        } else {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain",
                    "totally not dog");
        }
    }
}
