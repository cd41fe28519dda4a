/*
 * Extends MyBatis-Plus CRUD for LxtjActivity with a paged listing of LxtActivityVo rows and a
 * batch insert-style call for answer records.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.vo.LxtActivityVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LxtjActivityMapper extends BaseMapper<LxtjActivity> {
    
    /**
     * The page argument is typed Page<Object> while the result is Page<LxtActivityVo>.
     */
    Page<LxtActivityVo> activiList(Page<Object> page, @Param("ew") LambdaQueryWrapper<LxtjActivity> wrapper);
    
    /**
     * Takes LxtjUserAnswer records rather than activities, bound under the name list.
     */
    void saveBatch(@Param("list") List<LxtjUserAnswer> endInfoBatch);
}
