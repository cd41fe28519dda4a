/*
 * Queries activities, filtering them by keyword, id and a time-based status, and soft-deletes
 * them. The shared wrapper builder feeds two paged listings. The per-user listing runs one extra
 * answer query per record to fill in the write status and trip status. Both listings then call
 * buildStatus on every record.
 */
package com.velvavia.lxtj.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.velvavia.lxtj.config.mybatis.TLambdaQueryWrapper;
import com.velvavia.lxtj.mapper.LxtjActivityMapper;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dto.ActivityScreenDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.vo.LxtActivityVo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * (LxtjActivity)表服务实现类
 */
@Service
public class LxtjActivityService extends ServiceImpl<LxtjActivityMapper, LxtjActivity> {

    @Resource
    LxtjChooseService lxtjChooseService;

    @Lazy
    @Resource
    LxtjUserAnswerService lxtjUserAnswerService;

    /**
     * 输入查询条件
     *
     * @param dto 多条件搜索dto
     * @return {@link LambdaQueryWrapper}<{@link LxtjActivity}>
     */
    public LambdaQueryWrapper<LxtjActivity> lxtjActivityLambdaQueryWrapper(ActivityScreenDTO dto){
        // Deleted rows are excluded and results are ordered newest first by creation time.
        LambdaQueryWrapper<LxtjActivity> wrapper = new TLambdaQueryWrapper<LxtjActivity>()
                .eqNotEmpty(LxtjActivity::getId, dto.getId())
                .likeColumns(dto, LxtjActivity::getName);

        wrapper.eq(LxtjActivity::getIsDeleted,0);
        // Status "1" keeps activities where start <= now <= end, "2" those starting after now, and
        // "0" those that ended before now. Any other value, including null, adds no time filter.
        if (StrUtil.equals(dto.getStatus(), "1")) {
            //0-已过期，1-进行中，2-未开始
            wrapper.le(LxtjActivity::getStartTime, DateUtil.date());
            wrapper.ge(LxtjActivity::getEndTime, DateUtil.date());
        } else if (StrUtil.equals(dto.getStatus(), "2")) {
            wrapper.gt(LxtjActivity::getStartTime, DateUtil.date());
        } else if (StrUtil.equals(dto.getStatus(), "0")) {
            wrapper.lt(LxtjActivity::getEndTime, DateUtil.date());
        }
        wrapper.orderByDesc(LxtjActivity::getCreateTime);
        return wrapper;
    }

    /**
     * 活动列表
     *
     * @return {@link Page}<{@link LxtActivityVo}>
     */
    public Page<LxtActivityVo> activityPage(ActivityScreenDTO dto, String userId) {
        LambdaQueryWrapper<LxtjActivity> wrapper = lxtjActivityLambdaQueryWrapper(dto);
        Page<LxtActivityVo> page = getBaseMapper().activiList(dto.pageObj(), wrapper);
        for (LxtActivityVo record : page.getRecords()) {
            // One query runs per record on the page. Called this way, MyBatis-Plus getOne throws
            // if the user has more than one undeleted answer for the activity.
            LxtjUserAnswer one = lxtjUserAnswerService.getOne(new LambdaQueryWrapper<LxtjUserAnswer>().eq(LxtjUserAnswer::getIsDeleted,0).eq(LxtjUserAnswer::getUserId, userId).eq(LxtjUserAnswer::getActivityId,record.getId()));
            // tripStatus defaults to 0 and stays 0 when there is no answer row or its status is
            // null. writeStatus is then not set here.
            record.setTripStatus(0);
            if(ObjectUtil.isNotEmpty(one)&&one.getStatus()!=null){
                // Status 2 means stayed at school, 3 left school, and 4 multiple trips. Any other
                // value is labelled "not filled".
                if (one.getStatus()==2) {
                    record.setWriteStatus("已填写：留校");
                }else if (one.getStatus()==3) {
                    record.setWriteStatus("已填写：离校");
                }
                else if (one.getStatus()==4) {
                    record.setWriteStatus("已填写：多行程");
                } else {
                    record.setWriteStatus("未填写");
                }
                // tripStatus becomes 1 for any non-null status other than 1. So status 5 gives
                // "not filled" together with tripStatus 1.
                if(one.getStatus()!=1){
                    record.setTripStatus(1);
                }
            }
            record.buildStatus();
        }
        return page;
    }

    /**
     * 活动列表
     *
     * @return {@link Page}<{@link LxtActivityVo}>
     */
    public Page<LxtActivityVo> activityList(ActivityScreenDTO dto) {
        // Uses the same filters as activityPage but without the per-user answer lookup.
        LambdaQueryWrapper<LxtjActivity> wrapper = lxtjActivityLambdaQueryWrapper(dto);
        Page<LxtActivityVo> page = getBaseMapper().activiList(dto.pageObj(), wrapper);
        for (LxtActivityVo record : page.getRecords()) {
            record.buildStatus();
        }
        return page;
    }

    /**
     * 活动删除
     *
     * @param dto
     */
    public void activityDel(IdDTO dto) {
        // This is a soft delete: is_deleted is set to 1 for the given id.
        LambdaUpdateWrapper<LxtjActivity> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(LxtjActivity::getId, dto.getId());
        wrapper.set(LxtjActivity::getIsDeleted, 1);
        this.update(wrapper);
    }


}
