/*
 * Contract for an HTTP handler: it receives the parsed path parameters and the NanoHTTPD session
 * and returns the response to send.
 */
package com.nornetec.choros.apis;

import fi.iki.elonen.NanoHTTPD;

public interface HttpApi {

    NanoHTTPD.Response handle(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session);
}
