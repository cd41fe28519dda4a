/*
 * Supplies only the inherited MyBatis-Plus CRUD operations for LxtjChoose records.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.velvavia.lxtj.pojos.dao.LxtjChoose;

public interface LxtjChooseMapper extends BaseMapper<LxtjChoose> {
}
