package com.velvavia.util.pojos;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：接口统一返回
 */
@Data
public class ApiResp<T> {

    private String code = "200";

    private String msg = "请求成功";

    private Long count = 0L;

    private T data;

    public static <T> ApiResp<T> respOK(T data) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setData(data);
        return resp;
    }

    public static <T> ApiResp<T> respOK(T data, long total) {
        ApiResp<T> resp = respOK(data);
        resp.setCount(total);
        return resp;
    }

    public static <T> ApiResp<T> respError(String code, String msg) {
        ApiResp<T> resp = new ApiResp<>();
        resp.setCode(code);
        resp.setMsg(msg);
        return resp;
    }
}
