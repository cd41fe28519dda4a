package com.velvavia.login.config.token.bean;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.jwt.JWTUtil;

import com.velvavia.login.config.token.TsTokenConfig;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：token 中的登录信息
 */
@Data
public class TokenBean {

    private String id;

    private String extra;

    private String environmentType;

    private String service;

    /**
     * 签名后的 token
     */
    public String toToken() {
        return JWTUtil.createToken(BeanUtil.beanToMap(this), TsTokenConfig.key());
    }
}
