/*
 * Paging request scoped to one activity. queryWrapperAuth delegates to the LxtjUserTripService
 * bean with the caller's userId, this activityId and an empty alias, so the conditions use bare
 * column names.
 */
package com.velvavia.lxtj.pojos.dto;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.velvavia.core.pojos.dto.PageDTO;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.service.LxtjUserTripService;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 统计分页对象
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LxtjPageDTO extends PageDTO {
    //活动id
    private String activityId;

    /**
     * 按角色限定本活动的答卷（不带表别名）
     */
    public QueryWrapper<LxtjUserAnswer> queryWrapperAuth(String userId) {
        return SpringUtil.getBean(LxtjUserTripService.class).queryWrapperAuth(userId, activityId, "");
    }
}
