/*
 * Holds the fixed element names, attribute names, error message prefixes and one XPath for the
 * benchmark run XML format. The serializers and deserializers in this package use them as static
 * imports. Writers and readers look up the same constants, so each value here is part of the
 * stored format: changing one changes what gets written and stops previously stored XML from being
 * read. Several constants share a string, such as "name", which serves as an element in some
 * places and as an attribute in others.
 */
package com.nornetec.arielle.serialization.xml.impl;

public final class BmRunXmlConstants {
    // Errors
    public static final String ERROR_PARSING = "XML parsing from String failed.";
    /**
     * Used as a message prefix, as in "XML deserialization failed.: No tag test_info found for
     * benchmark", which is thrown when a run document lacks test_info.
     */
    public static final String ERROR_DESERIALIZATION = "XML deserialization failed.";

    /**
     * Root element of both the full run document and the definition document, and the element the
     * readers fetch as the document root.
     */
    public static final String NODE_BENCHMARK = "benchmark";
    /**
     * Holds the product short name as text, and the reader maps it back with
     * Product.tryParseProductByShortName. A run document without this element is read as
     * Product.UNKNOWN.
     */
    public static final String NODE_PRODUCT = "product";
    public static final String NODE_APPLICATION_INFO = "application_info";
    public static final String NODE_TEST_VERSIONS = "test_versions";
    public static final String NODE_TEST_VERSION = "test_version";
    public static final String ATTRIBUTE_TEST = "test";
    public static final String ATTRIBUTE_VERSION = "version";
    public static final String NODE_TEST_INFO = "test_info";
    public static final String NODE_INSTALLED_WORKLOADS = "installed_workloads";
    public static final String NODE_INSTALLED_WORKLOAD = "installed_workload";

    public static final String NODE_BENCHMARK_TESTS = "benchmark_tests";
    public static final String NODE_BENCHMARK_TEST = "benchmark_test";
    public static final String ATTRIBUTE_PASS_INDEX = "pass_index";
    public static final String ATTRIBUTE_REPEAT = "repeat";
    public static final String ATTRIBUTE_TEST_RUN_TYPE = "test_run_type";

    public static final String NODE_WORKLOAD_SETS = "workload_sets";
    public static final String NODE_WORKLOAD_SET = "workload_set";
    public static final String ATTRIBUTE_WORKLOAD_SET_NAME = "name";
    /**
     * The product-version lookup uses an XPath that spells out application_info, info, name and
     * value literally. Renaming NODE_APPLICATION_INFO, NODE_INFO, NODE_NAME or NODE_VALUE would
     * therefore not change that query.
     */
    public static final String NODE_INFO = "info";
    /**
     * Also used as the name child of an OpenCL device element, next to NODE_ID.
     */
    public static final String NODE_NAME = "name";
    public static final String NODE_VALUE = "value";
    public static final String NODE_FILE_INFO = "file_info";
    public static final String NODE_CHECKSUM = "checksum";

    public static final String NODE_SETS = "sets";
    public static final String NODE_SET = "set";

    public static final String NODE_SETTINGS = "settings";
    public static final String NODE_SETTING = "setting";
    public static final String NODE_INDEX = "index";

    public static final String NODE_RUN_ERRORS = "run_errors";
    public static final String NODE_RUN_ERROR = "run_errors";
    public static final String ATTRIBUTE_STATUS = "status";

    public static final String NODE_WORKLOADS = "workloads";
    public static final String NODE_WORKLOAD = "workload";
    public static final String NODE_RESULTS = "results";
    public static final String NODE_RESULT = "result";
    public static final String NODE_RESULT_TYPE = "result_type";
    public static final String NODE_TIME_DEVIATION = "time_deviation";
    public static final String NODE_PRIMARY_RESULT = "primary_result";
    public static final String NODE_SECONDARY_RESULTS = "secondary_results";
    public static final String NODE_SECONDARY_RESULT = "secondary_result";
    public static final String ATTRIBUTE_QUANTITY = "quantity";
    public static final String NODE_OUTPUTS = "outputs";
    public static final String NODE_OUTPUT = "output";
    /**
     * NODE_STATUS and ATTRIBUTE_STATUS share a string, but one names an element and the other an
     * attribute, so they are not interchangeable in lookups.
     */
    public static final String NODE_STATUS = "status";
    public static final String ATTRIBUTE_CODE = "code";
    public static final String NODE_COMPOUND_RESULT = "compound_result";
    public static final String ATTRIBUTE_UNIT = "unit";
    public static final String ATTRIBUTE_RESIDUAL = "residual";
    /**
     * Same string as ATTRIBUTE_RESIDUAL. Which constant applies depends on whether the reader
     * looks for a child element or an attribute.
     */
    public static final String NODE_RESIDUAL = "residual";

    public static final String NODE_SELECTED_WORKLOADS = "selected_workloads";
    public static final String NODE_SELECTED_WORKLOAD = "selected_workload";
    public static final String ATTRIBUTE_SELECTED_WORKLOAD_NAME = "name";

    public static final String NODE_SELECTED_WORKLOAD_SET = "selected_workload_set";
    public static final String ATTRIBUTE_START= "start";
    public static final String ATTRIBUTE_STOP = "stop";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_PRESET = "preset";

    public static final String NODE_OPENCL_DEVICE_INFO = "opencl_device_info";
    /**
     * Parent elements of the two OpenCL device lists. Each holds device children that
     * OpenClDeviceSerializer reads and writes.
     */
    public static final String NODE_OPENCL11_DEVICES = "opencl_11_devices";
    public static final String NODE_OPENCL12_DEVICES = "opencl_12_devices";
    public static final String NODE_DEVICE = "device";
    public static final String NODE_ID = "id";
    /**
     * Wrapper and entry names for a device's scores. Each score entry carries a name attribute and
     * integer text.
     */
    public static final String NODE_SCORES = "scores";
    public static final String NODE_SCORE = "score";

    public static final String NODE_WARNING = "warning";
    public static final String NODE_ERROR = "error";
    public static final String NODE_DETAILED_INFORMATION = "detailed_information";

    public static final String NODE_FPS_LOG = "fps_log";
    public static final String NODE_FPS = "fps";
    /**
     * Same string as NODE_RESULT_TYPE, used where result_type appears as an attribute rather than
     * an element.
     */
    public static final String ATTRIBUTE_RESULT_TYPE = "result_type";

    // XPaths
    public static final String BM_TEST_ELEMENT_XPATH = "/benchmark/test_info/benchmark_tests/benchmark_test";

    // Application info node consts
    public static final String NODE_APP_INFO_STORAGE_INFO = "Storage_Info";
    /**
     * These names start with capitals. XML names are case-sensitive, so they match only elements
     * spelled exactly this way.
     */
    public static final String NODE_APP_INFO_DRIVE = "Drive";
    public static final String NODE_APP_INFO_DRIVE_CAPTION = "Caption";
    public static final String NODE_APP_INFO_DRIVE_SIZE_IN_BYTES = "Size";

    // BenchmarkRunExecutionState
    public static final String NODE_BM_RUN_EXECUTION_STATE = "execution_state";
    /**
     * Name of the child under execution_state that holds the looping counter.
     */
    public static final String NODE_BM_RUN_EXECUTION_STATE_LOOPING_COUNTER = "looping_counter";

    public static final String NODE_BM_RUN_EXECUTION_FSM_CONTROL = "current_workload_index";
    public static final String NODE_BM_RUN_EXECUTION_STATE_CURRENT_WORKLOAD_INDEX = "current_workload_index";
    public static final String ATTRIBUTE_BM_RUN_EXECUTION_FSM_STATE = "fsm_state";

    // Settings nodes
    public static final String NODE_SM_CLIENT_SETTING = "clients";
    public static final String NODE_SM_DATABASES_SETTING = "databases";
    public static final String NODE_SM_SERVERS_SETTING = "servers";

    public static final String ATTRIBUTE_LOOP = "loop";

    // Monitoring data
    public static final String NODE_MONITORING_DATA = "monitoring_data";
    public static final String NODE_TIMESTAMP = "ts";
    public static final String NODE_MILLISECONDS = "ms";
    public static final String NODE_FPS_MEASUREMENT = "fps_measurements";
    public static final String NODE_EVENT = "event";
    /**
     * Single-letter attribute name, so readers must look up exactly "t".
     */
    public static final String ATTRIBUTE_EVENT_TIMESTAMP = "t";
}
