/*
 * Extends MyBatis-Plus CRUD for LxtjUserTrip with two list queries. tripList filters trips through
 * a TQueryWrapper. answerTripList filters by answer-record columns and returns combined
 * AnswerTripListVo rows.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.vo.AnswerTripListVo;
import com.velvavia.lxtj.pojos.vo.LxtjTripListVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LxtjUserTripMapper
    extends BaseMapper<LxtjUserTrip>
{
    List<LxtjTripListVo> tripList(@Param("ew") TQueryWrapper<LxtjUserTrip> wrapper);
    
    /**
     * The wrapper is typed on LxtjUserAnswer, not on this mapper's LxtjUserTrip entity, so its
     * conditions name answer-table columns.
     */
    List<AnswerTripListVo> answerTripList(@Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
}
