package com.velvavia.core;

import com.velvavia.core.config.VelvaviaWebConfiguration;
import com.velvavia.core.service.VelvaviaWebConfigurer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 框架替身（stand-in for the maker's framework）：开启 Web 框架，webConfigurer 指定项目的配置类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(VelvaviaWebConfiguration.class)
public @interface EnableVelvaviaWeb {

    Class<? extends VelvaviaWebConfigurer> webConfigurer();
}
