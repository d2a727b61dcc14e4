/*
 * Pairs a raw byte payload with the online result it belongs to; the array is stored and returned
 * as given, so callers share the same array.
 */
package com.nornetec.choros.model.online.resultvalidation;

import com.nornetec.choros.model.online.OnlineResult;

public class MonitoringDataResult {

    private byte[] content;
    private OnlineResult onlineResult;

    public MonitoringDataResult(byte[] content, OnlineResult onlineResult) {
        this.content = content;
        this.onlineResult = onlineResult;
    }

    public byte[] getContent() {
        return content;
    }

    public OnlineResult getOnlineResult() {
        return onlineResult;
    }
}
