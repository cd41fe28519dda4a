package com.velvavia.util.config;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：平台地址与服务名，前端跳转
 */
@Data
public class GlobalConfig {

    private String host;

    private String service;

    public String buildPath(String path) {
        return host + path;
    }

    /**
     * 跳转到某一端（mobile、web）的前端
     */
    public void redirect(String environmentType, String path, HttpServletResponse response) throws IOException {
        response.sendRedirect(buildPath("/" + environmentType + path));
    }
}
