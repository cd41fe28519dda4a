package com.velvavia.core.config;

import com.velvavia.annotation.operation.OperationLogAspect;
import com.velvavia.core.EnableVelvaviaWeb;
import com.velvavia.core.platform.PlatformController;
import com.velvavia.core.service.CoreLogService;
import com.velvavia.core.service.VelvaviaWebConfigurer;
import com.velvavia.database.service.DbDataInitializer;
import com.velvavia.login.config.token.TsTokenConfig;
import com.velvavia.util.config.GlobalConfig;
import com.velvavia.util.exception.ApiExceptionAdvice;

import java.io.File;

import javax.annotation.Resource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 框架替身（stand-in for the maker's framework）：@EnableVelvaviaWeb 引入的配置。
 * token 拦截、/upload/** 文件、操作日志、异常返回、平台接口替身，启动完成后执行 DbDataInitializer
 */
@Configuration
@MapperScan("com.velvavia.core.mapper")
@Import({TsTokenConfig.class, OperationLogAspect.class, ApiExceptionAdvice.class, PlatformController.class})
public class VelvaviaWebConfiguration implements ImportAware, WebMvcConfigurer {

    @Resource
    ApplicationContext applicationContext;

    @Resource
    TsTokenConfig tsTokenConfig;

    @Value("${velvavia.upload.path}")
    String uploadPath;

    private Class<?> webConfigurer;

    @Override
    public void setImportMetadata(AnnotationMetadata metadata) {
        webConfigurer = (Class<?>) metadata.getAnnotationAttributes(EnableVelvaviaWeb.class.getName()).get("webConfigurer");
    }

    /**
     * 项目的配置类（@EnableVelvaviaWeb 的 webConfigurer）
     */
    public VelvaviaWebConfigurer configurer() {
        return (VelvaviaWebConfigurer) applicationContext.getBean(webConfigurer);
    }

    @Bean
    @ConfigurationProperties(prefix = "velvavia.global")
    public GlobalConfig globalConfig() {
        return new GlobalConfig();
    }

    @Bean
    public CoreLogService coreLogService() {
        return new CoreLogService();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(tsTokenConfig).excludePathPatterns("/error");
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/upload/**").addResourceLocations("file:" + new File(uploadPath).getAbsolutePath() + "/");
    }

    @EventListener(ApplicationReadyEvent.class)
    public void initData() {
        applicationContext.getBeansOfType(DbDataInitializer.class).values().forEach(DbDataInitializer::init);
    }
}
