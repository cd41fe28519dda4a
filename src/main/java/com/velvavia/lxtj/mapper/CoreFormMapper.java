/*
 * Gives MyBatis-Plus CRUD for CoreForm rows through BaseMapper, plus one custom query returning
 * FormGroupVo rows filtered by the caller's wrapper.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.velvavia.lxtj.pojos.dao.CoreForm;
import com.velvavia.lxtj.pojos.vo.FormGroupVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CoreFormMapper
    extends BaseMapper<CoreForm>
{
    List<FormGroupVo> formGroupList(@Param("ew") QueryWrapper<FormGroupVo> wrapper);
}
