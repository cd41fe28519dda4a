/*
 * Supplies the app-specific login hooks for the shared web framework. It looks up users in
 * RedisDataService to build request user info and login tokens, sends a user to a front end after
 * login, and sends a user to the sign page on a signature error. Redirect targets come from
 * GlobalConfig.
 */
package com.velvavia.lxtj.config.web;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.LogFactory;

import com.velvavia.core.pojos.RequestUserInfo;
import com.velvavia.core.pojos.dao.CorePlatformUnique;
import com.velvavia.core.service.VelvaviaWebConfigurer;
import com.velvavia.login.config.token.bean.TokenBean;
import com.velvavia.util.config.GlobalConfig;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;
import com.velvavia.zhxg.extension.service.RedisDataService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LxtjWebConfig implements VelvaviaWebConfigurer {

    public static final String MOBILE = "mobile";

    @Autowired
    GlobalConfig globalConfig;

    @Autowired
    RedisDataService redisDataService;

    /**
     * The name comes from the Redis user record; the id is taken directly from the token.
     */
    @Override
    public RequestUserInfo getCurrentUserName(TokenBean bean) {
        String userId = bean.getId();
        RedisUser user = redisDataService.getUser(userId, false);

        RequestUserInfo requestUserInfo = new RequestUserInfo();

        requestUserInfo.setId(userId);
        requestUserInfo.setName(user.getName());

        return requestUserInfo;
    }

    /**
     * The unique id of the platform login is used as the Redis user key. The token carries the
     * user's id, their number as extra, a fixed "lxtj" service and the mobile environment type.
     */
    @Override
    public TokenBean login(CorePlatformUnique platformUnique) {
        TokenBean tokenBean = new TokenBean();
        RedisUser user = redisDataService.getUser(platformUnique.getUniqueId(), false);
        tokenBean.setId(user.getId());
        tokenBean.setExtra(user.getNo());
        tokenBean.setEnvironmentType(MOBILE);
        tokenBean.setService("lxtj");
        return tokenBean;
    }

    @Override
    public void redirect(TokenBean bean, String to, String extra, HttpServletResponse response) {
        // An empty target defaults to "mobile". It is stored on the token before any redirect, so
        // it becomes the flag query parameter.
        to = StrUtil.emptyToDefault(to, MOBILE);
        bean.setEnvironmentType(to);

        try {
            // A token without an id goes to /403 and never reaches the token redirect.
            if(StrUtil.isEmpty(bean.getId())){
                globalConfig.redirect(MOBILE,"/403",response);
                return;
            }

            if ("web".equals(to)) {
                String s = "/manager/index.html#/?token=" + bean.toToken();

            }
            // Both "mobile" and "web" end up on the mobile front end's root with token and flag;
            // any other target value produces no redirect.
            if (MOBILE.equals(to) || "web".equals(to)) {
                globalConfig.redirect(MOBILE,"/?token=" + bean.toToken() + "&flag=" + bean.getEnvironmentType(),response);
            }
        } catch (Exception e) {
            LogFactory.get().error(e);
        }
    }

    @Override
    public void onSignError(HttpServletResponse response) {
        try {
            response.sendRedirect(globalConfig.buildPath("/sign.html"));
        } catch (IOException e) {
            LogFactory.get().error(e);
        }
    }
}
