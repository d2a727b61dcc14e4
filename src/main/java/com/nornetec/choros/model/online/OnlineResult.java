/*
 * Describes the outcome of one online request. The status and message are fixed at construction,
 * while the HTTP status code and the body, as text or bytes, are set afterwards.
 */
package com.nornetec.choros.model.online;

public class OnlineResult {

    private final OnlineStatusType status;

    private final String message;

    /**
     * Stays 0 until setHttpStatus is called, just as response and byteResponse stay null until
     * set.
     */
    private int httpStatus;

    private String response;

    private byte[] byteResponse;

    public OnlineResult(OnlineStatusType status, String message) {
        this.status = status;
        this.message = message;
    }

    public OnlineStatusType getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setByteResponse(byte[] response) {
        this.byteResponse = response;
    }

    public byte[] getByteResponse() {
        return byteResponse;
    }
}
