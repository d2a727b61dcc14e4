package com.nornetec.choros.util;

import com.nornetec.choros.model.type.UiActionType;

/**
 * Builds URLs for the local HTTP API on the given port.
 */
public class UrlBuilder {

    private static final String API_VERSION = "v1";
    private static final String URL_PREFIX = "http://localhost:";


    public static String getActionUrl(UiActionType action, int port) {
        return new StringBuilder(URL_PREFIX).append(port).append('/').append(API_VERSION).append('/').append(action.getUrl()).toString();
    }

    public static String getUrlPrefix(int port) {
        return URL_PREFIX + port;
    }

}
