package com.velvavia.core.util;

import java.util.List;

/**
 * 框架替身（stand-in for the maker's framework）：导入处理，返回成功条数，失败时给出失败文件
 */
public interface ProcessImportConsumer<T> {

    int accept(List<T> list);

    String getFailFile();
}
