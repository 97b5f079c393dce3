package com.jalvelio.cloud.backuppayload.oio.httpclient;

/**
 * The status line of an HTTP answer: its code and reason.
 */
public class HttpResponseStatus {

    private final int code;
    private final String reason;

    public HttpResponseStatus(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        // Empty when the status line has no reason text.
        return reason;
    }
}
