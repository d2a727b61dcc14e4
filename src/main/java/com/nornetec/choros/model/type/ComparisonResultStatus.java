/*
 * Outcome codes for a result comparison: OK, or the reason it failed.
 */
package com.nornetec.choros.model.type;

public enum ComparisonResultStatus {
    OK,
    RESULT_NOT_FOUND,
    FILE_NOT_FOUND,
    INCORRECT_FILE_FORMAT,
    INCORRECT_TEST,
    NO_MONITORING_DATA,
    NETWORK_PROBLEM,
    OTHER_ERROR,
    INCORRECT_URL_FORMAT,
    INCORRECT_HASH
}
