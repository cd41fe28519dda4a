package com.velvavia.core.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.velvavia.core.pojos.dao.CoreConfigSystem;

/**
 * 框架替身（stand-in for the maker's framework）：系统配置 Mapper
 */
public interface CoreConfigSystemMapper extends BaseMapper<CoreConfigSystem> {
}
