package com.velvavia.core.service;

import com.velvavia.core.pojos.RequestUserInfo;
import com.velvavia.core.pojos.dao.CorePlatformUnique;
import com.velvavia.login.config.token.bean.TokenBean;

import javax.servlet.http.HttpServletResponse;

/**
 * 框架替身（stand-in for the maker's framework）：项目对登录、跳转、签名错误的配置
 */
public interface VelvaviaWebConfigurer {

    RequestUserInfo getCurrentUserName(TokenBean bean);

    TokenBean login(CorePlatformUnique platformUnique);

    void redirect(TokenBean bean, String to, String extra, HttpServletResponse response);

    void onSignError(HttpServletResponse response);
}
