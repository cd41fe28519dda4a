/*
 * Extends MyBatis-Plus CRUD for LxtjUserForm with one paged query. The wrapper filters on
 * LxtjUserForm columns, and the rows come back as DepartFormPageVo.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.lxtj.pojos.dao.LxtjUserForm;
import com.velvavia.lxtj.pojos.vo.DepartFormPageVo;

import org.apache.ibatis.annotations.Param;

public interface LxtjUserFormMapper extends BaseMapper<LxtjUserForm> {
    
    /**
     * The page request is typed with the result row type, unlike the Page<Object> requests in the
     * other mappers.
     */
    Page<DepartFormPageVo> page(Page<DepartFormPageVo> page, @Param("ew") LambdaQueryWrapper<LxtjUserForm> wrapper);
}
