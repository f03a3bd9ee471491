package com.oblerel.stucloud.net;

/**
 * The API's common answer: a code (0 is success), a message and the data of the call.
 */
public class ApiResult<T> {

    private int code;

    private String message;

    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
