package com.velvavia.login.config.token;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.jwt.JWT;
import cn.hutool.log.LogFactory;

import com.velvavia.annotation.token.TokenIgnore;
import com.velvavia.core.config.VelvaviaWebConfiguration;
import com.velvavia.login.config.token.bean.TokenBean;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 框架替身（stand-in for the maker's framework）：校验请求头或参数 token，当前请求的登录信息
 */
public class TsTokenConfig implements HandlerInterceptor {

    private static final String TOKEN = "token";

    private static byte[] key;

    @Resource
    @Lazy
    VelvaviaWebConfiguration configuration;

    @Value("${velvavia.token.key}")
    public void setKey(String tokenKey) {
        key = tokenKey.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] key() {
        return key;
    }

    /**
     * 当前请求的登录信息
     */
    public static TokenBean get() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        return (TokenBean) request.getAttribute(TOKEN);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        if (method.hasMethodAnnotation(TokenIgnore.class) || method.getBeanType().isAnnotationPresent(TokenIgnore.class)) {
            return true;
        }
        String token = StrUtil.emptyToDefault(request.getHeader(TOKEN), request.getParameter(TOKEN));
        try {
            JWT jwt = JWT.of(token).setKey(key);
            if (jwt.verify()) {
                request.setAttribute(TOKEN, ((JSONObject) jwt.getPayloads()).toBean(TokenBean.class));
                return true;
            }
        } catch (Exception e) {
            LogFactory.get().info("token 无法解析：{}", e.getMessage());
        }
        configuration.configurer().onSignError(response);
        return false;
    }
}
