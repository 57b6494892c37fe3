/*
 * Holds one server reply's code, message and typed payload; isSuccess checks only the code, so
 * callers also null-check getData.
 */
package com.velvibex.overseas.micasdk.repository.http.response;

/**
 * The server's envelope. Code 0 is success.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
