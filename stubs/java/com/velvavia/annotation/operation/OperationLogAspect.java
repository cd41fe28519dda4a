package com.velvavia.annotation.operation;

import cn.hutool.log.LogFactory;

import com.velvavia.core.config.VelvaviaWebConfiguration;
import com.velvavia.login.config.token.TsTokenConfig;
import com.velvavia.login.config.token.bean.TokenBean;

import javax.annotation.Resource;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.context.annotation.Lazy;

/**
 * 框架替身（stand-in for the maker's framework）：记录 @OperationLog 的标题、内容与操作人
 */
@Aspect
public class OperationLogAspect {

    @Resource
    @Lazy
    VelvaviaWebConfiguration configuration;

    @Before("@annotation(operationLog)")
    public void log(OperationLog operationLog) {
        TokenBean bean = TsTokenConfig.get();
        String name = bean == null ? "" : configuration.configurer().getCurrentUserName(bean).getName();
        LogFactory.get().info("操作日志：{} - {}，操作人：{}", operationLog.title(), operationLog.subject(), name);
    }
}
