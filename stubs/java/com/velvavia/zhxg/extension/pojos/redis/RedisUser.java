package com.velvavia.zhxg.extension.pojos.redis;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：缓存中的基础用户
 */
@Data
public class RedisUser {

    private String id;

    private String no;

    private String name;

    private String phone;

    private String sex;

    private String campusNo;

    private String campusName;

    private String departmentNo;

    private String departmentName;

    private String majorNo;

    private String majorName;

    private String classNo;

    private String className;
}
