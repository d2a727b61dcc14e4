/*
 * Holds fixed support-file paths, template names and XML element names used by the export code in
 * this package. Every member except the error element name is package-private.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.google.common.collect.ImmutableList;

public final class ExportConstants {

    // support files used by HTML exports
    static final ImmutableList<String> HTML_SUPPORT_FILE_PATHS =
            ImmutableList.of("css/orb.css", "fonts/droid_sans.ttf", "fonts/lato_black.ttf", "images/favicon.ico",
                    "images/fm_logo.png", "images/fm_logo.svg", "images/PCMark8-logo-leaf.png",
                    "images/result_icons.png", "js/main.js", "js/plugins.js");

    static final String HTML_TEMPLATE_DEFAULT = "index.html";
    /**
     * Contains one %s specifier, so formatting it with the argument 2 gives index_2.html.
     */
    static final String HTML_TEMPLATE_DEFAULT_MULTI = "index_%s.html";
    static final String HTML_JSON_PLACEHOLDER_STRING = "${jsonData}";
    static final String RESULT_EXPORT_XML_ROOT_ELEM = "benchmark";
    static final String RESULT_EXPORT_XML_RESULTS_ELEM = "results";
    static final String RESULT_EXPORT_XML_RESULT_ELEM = "result";
    /**
     * Both OpenCL header values start with a space, and that space is part of the value.
     */
    static final String OPENCL_11_HEADER = " OpenCL 1.1 Device";
    static final String OPENCL_12_HEADER = " OpenCL 1.2 Device";
    public static final String RESULT_ERROR_ELEM = "error_message";

}
