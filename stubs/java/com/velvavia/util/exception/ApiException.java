package com.velvavia.util.exception;

/**
 * 框架替身（stand-in for the maker's framework）：业务异常，message 返回给前端
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
