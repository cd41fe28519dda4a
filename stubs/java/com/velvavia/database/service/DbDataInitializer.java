package com.velvavia.database.service;

/**
 * 框架替身（stand-in for the maker's framework）：应用启动完成后执行的数据初始化
 */
public interface DbDataInitializer {

    void init();
}
