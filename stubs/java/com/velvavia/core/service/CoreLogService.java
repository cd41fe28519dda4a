package com.velvavia.core.service;

import cn.hutool.core.util.IdUtil;
import cn.hutool.log.LogFactory;

import com.velvavia.core.pojos.DaoBase;
import com.velvavia.core.util.ProcessImportConsumer;

import java.util.List;

/**
 * 框架替身（stand-in for the maker's framework）：导入过程日志，只写日志
 */
public class CoreLogService {

    public <T> DaoBase addProcess(String title, List<T> rows, ProcessImportConsumer<T> consumer) {
        int success = consumer.accept(rows);
        int fail = rows.size() - success;
        String failFile = fail > 0 ? consumer.getFailFile() : "";
        DaoBase process = new DaoBase();
        process.setId(IdUtil.getSnowflakeNextIdStr());
        LogFactory.get().info("导入过程 {} {}：共{}条，成功{}条，失败{}条，失败文件：{}", process.getId(), title, rows.size(), success, fail, failFile);
        return process;
    }
}
