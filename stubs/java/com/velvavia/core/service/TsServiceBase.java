package com.velvavia.core.service;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

/**
 * 框架替身（stand-in for the maker's framework）：服务基类
 */
public class TsServiceBase<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> {
}
