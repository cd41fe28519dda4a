/*
 * Adds reporting queries over LxtjUserAnswer on top of MyBatis-Plus CRUD. The four group pages
 * (campus, college, major, class) share one shape: a Page<Object> request and a QueryWrapper bound
 * as ew, returning Page<LxtjStatVO>. The now- queries and zaiHangCount take a TQueryWrapper
 * instead, and all but the count also take a date string. Two sync calls take a table name and
 * activity id and return nothing.
 */
package com.velvavia.lxtj.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.vo.AnswerTripListVo;
import com.velvavia.lxtj.pojos.vo.LxtjStatVO;
import com.velvavia.lxtj.pojos.vo.LxtjStatusVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LxtjUserAnswerMapper extends BaseMapper<LxtjUserAnswer> {
    
    /**
     * Shares its parameter names and types with syncStatUserDel, so callers pass the same
     * baseTable and activityId pair to both.
     */
    void syncStatUser(@Param("baseTable") String baseTableName, @Param("activityId") String activityId);
    
    void syncStatUserDel(@Param("baseTable") String baseTableName, @Param("activityId") String activityId);
    
    Page<LxtjStatVO> campusPage(Page<Object> page, @Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
    
    Page<LxtjStatVO> collegePage(Page<Object> page, @Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
    
    Page<LxtjStatVO> majorPage(Page<Object> page, @Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
    
    Page<LxtjStatVO> classPage(Page<Object> page, @Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
    
    /**
     * Unlike the group pages, this returns per-record LxtjStatusVo rows from the same kind of
     * wrapper.
     */
    Page<LxtjStatusVo> userAnswerPage(Page<Object> page, @Param("ew") QueryWrapper<LxtjUserAnswer> wrapper);
    
    Page<LxtjStatVO> nowStudentList(Page<Object> page,
        @Param("date") String date,
        @Param("ew") TQueryWrapper<LxtjUserAnswer> wrapper);
    
    /**
     * Returns a boxed Long, so callers that unbox it must allow for null.
     */
    Long zaiHangCount(@Param("ew") TQueryWrapper<LxtjUserAnswer> wrapper);
    
    Page<LxtjStatVO> nowCampusList(Page<Object> page,
        @Param("date") String date,
        @Param("ew") TQueryWrapper<LxtjUserAnswer> answerQueryWrapper);
    
    /**
     * Takes the same arguments as nowStudentList but returns a plain List of AnswerTripListVo
     * instead of a filled Page.
     */
    List<AnswerTripListVo> nowStudentListExport(Page<Object> page,
        @Param("date") String date,
        @Param("ew") TQueryWrapper<LxtjUserAnswer> wrapper);
}
