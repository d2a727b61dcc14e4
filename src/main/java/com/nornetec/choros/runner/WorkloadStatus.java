/*
 * Outcome of a workload run: a status code with a detailed message, detailed error text and an
 * optional checksum. The no-arg constructor makes an ERROR status with empty error text, so a
 * status that is never filled in reads as a failure.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class WorkloadStatus {

    public WorkloadStatus() {
        this(WorkloadStatusCode.ERROR, "");
    }

    /**
     * Leaves detailedMessage empty and checksum null; only the setters change those.
     */
    public WorkloadStatus(WorkloadStatusCode statusCode, String detailedError) {
        this.statusCode = statusCode;
        this.detailedError = detailedError;
    }

    public enum WorkloadStatusCode {
        SUCCESS,
        CANCEL,
        ERROR
    }

    private WorkloadStatusCode statusCode;
    private String detailedMessage = "";
    private String detailedError = "";
    private String checksum;
    public String getDetailedError() {
        return detailedError;
    }

    public void setDetailedError(String detailedError) {
        this.detailedError = detailedError;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        this.detailedMessage = detailedMessage;
    }

    public WorkloadStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(WorkloadStatusCode statusCode) {
        this.statusCode = statusCode;
    }


    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    /**
     * The checksum is left out of this text.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("WorkloadStatus{");
        sb.append("statusCode=").append(statusCode);
        sb.append(", detailedMessage='").append(detailedMessage).append('\'');
        sb.append(", detailedError='").append(detailedError).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
