package com.velvibex.cs.repository.http;

/**
 * Envelope of every CS server reply: {"code":int,"msg":String,"data":any}; code 0 = ok.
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
