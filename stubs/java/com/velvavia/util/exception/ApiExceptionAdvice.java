package com.velvavia.util.exception;

import com.velvavia.util.pojos.ApiResp;

import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 框架替身（stand-in for the maker's framework）：业务异常与参数校验错误转为 ApiResp
 */
@RestControllerAdvice
public class ApiExceptionAdvice {

    @ExceptionHandler(ApiException.class)
    public ApiResp<String> apiException(ApiException e) {
        return ApiResp.respError("500", e.getMessage());
    }

    @ExceptionHandler(BindException.class)
    public ApiResp<String> bindException(BindException e) {
        return ApiResp.respError("400", e.getAllErrors().get(0).getDefaultMessage());
    }
}
