package com.velvavia.core.pojos.dto;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：分页与关键字参数
 */
@Data
public class PageDTO {

    private String keyword;

    private Long pageNum = 1L;

    private Long pageSize = 10L;

    public <T> Page<T> pageObj() {
        return new Page<>(pageNum, pageSize);
    }

    /**
     * 关键字模糊匹配任一列
     */
    public <T> void likeColumns(QueryWrapper<T> wrapper, String... columns) {
        String word = StrUtil.trim(keyword);
        if (StrUtil.isNotEmpty(word) && columns != null && columns.length > 0) {
            wrapper.and(w -> {
                for (String column : columns) {
                    w.like(column, word).or();
                }
            });
        }
    }
}
