package com.velvavia.core.pojos;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：当前请求的用户
 */
@Data
public class RequestUserInfo {

    private String id;

    private String name;
}
