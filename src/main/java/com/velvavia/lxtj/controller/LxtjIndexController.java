/*
 * Serves an unauthenticated /index/redirect entry point. It sends the caller to a front end based
 * on the User-Agent header: mobile devices go to the "mobile" front end's root, and everything
 * else goes to the "web" root through GlobalConfig.
 */
package com.velvavia.lxtj.controller;

import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentParser;
import cn.hutool.log.LogFactory;

import com.velvavia.annotation.token.TokenIgnore;
import com.velvavia.util.config.GlobalConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/index")
@RestController
public class LxtjIndexController {

    @Autowired
    GlobalConfig globalConfig;

    public static final String MOBILE = "mobile";

    @TokenIgnore
    @GetMapping("/redirect")
    public void redirect(HttpServletResponse response, HttpServletRequest request) {
        UserAgent userAgent = UserAgentParser.parse(request.getHeader("User-Agent"));
        // Defaults to "pc", so a header that parses to null or to a non-mobile agent leads to the
        // web front end.
        String to = "pc";
        if (userAgent != null && userAgent.isMobile()) {
            to = MOBILE;
        }
        try {
            if (MOBILE.equals(to)) {
                globalConfig.redirect(MOBILE, "/", response);
            }
            if ("pc".equals(to)) {
                globalConfig.redirect("web", "/", response);
            }

        } catch (Exception e) {
            // Redirect failures are logged at info level and the response is left without a
            // redirect.
            LogFactory.get().info(e);
        }
    }

}
