/*
 * Exception for a failed request. It carries the status code and url, plus an optional message,
 * parsed error model and response headers that are set after construction.
 */
package com.lanvano.beatport.api;

import com.squareup.okhttp.Headers;

public class NetworkException extends Exception {
    public int code;
    private String message;
    private Object errorModel;
    private Headers headers;
    private String url;

    public NetworkException(int code, String url) {
        this.code = code;
        this.url = url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Always joins three parts, so without setMessage the result reads like "null 404 for
        // <url>".
        return message + " " + code + " for " + url;
    }

    public Object getError() {
        return errorModel;
    }

    public void setErrorModel(Object errorModel) {
        this.errorModel = errorModel;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public Headers getHeaders() { return headers; }
}
