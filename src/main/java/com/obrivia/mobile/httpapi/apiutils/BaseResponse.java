/*
 * Generic answer envelope whose data field takes the type of each request's payload.
 */
package com.obrivia.mobile.httpapi.apiutils;

/**
 * The servers' answer envelope: {success, code, message, data}.
 */
public class BaseResponse<T> {

    private boolean success;
    private int code;
    private String message;
    /**
     * data may be null even when success is true, and MyObserver counts that as a failure.
     */
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
