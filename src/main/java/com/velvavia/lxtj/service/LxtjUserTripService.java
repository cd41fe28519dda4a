/*
 * Manages a user's trip records for an activity and keeps the user's questionnaire answer in step
 * with them. The MyBatis-Plus base service and mapper handle trip rows, while the lazily injected
 * answer and activity services handle answers and activities. getTrip builds the base "not
 * deleted, this activity, this user" filter that sign and getTripTime reuse. sign requires an
 * answer and at least one trip, then hands off to updateByanswer to set the answer status.
 * getTripTime walks the sorted trips to find the first gap in the activity's trip window.
 * queryWrapperAuth builds a role-scoped filter over answers.
 */
package com.velvavia.lxtj.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.velvavia.lxtj.config.base.BaseDataConfig;
import com.velvavia.lxtj.config.base.bean.BaseUserVO;
import com.velvavia.lxtj.config.base.bean.JobOrganVO;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.mapper.LxtjUserTripMapper;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.dto.TripListDTO;
import com.velvavia.lxtj.pojos.vo.LxtjGetTimeVo;
import com.velvavia.lxtj.pojos.vo.LxtjTripListVo;
import com.velvavia.lxtj.service.bean.Constants;
import com.velvavia.util.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户行程填写 服务实现类
 * </p>
 *
 */
@Service
public class LxtjUserTripService extends ServiceImpl<LxtjUserTripMapper, LxtjUserTrip> {
    @Resource
    @Lazy
    LxtjUserAnswerService lxtjUserAnswerService;
    @Resource
    @Lazy
    LxtjActivityService lxtjActivityService;

    /**
     * 修改问卷
     *
     * @param lxtjUserAnswer 問題答案
     * @param userTripList   用户行程
     */
    public void updateByanswer(LxtjUserAnswer lxtjUserAnswer, List<LxtjUserTrip> userTripList) {
        // Status stays 1 when the trip list is null or empty.
        lxtjUserAnswer.setStatus(1);
        //行程是否完成
        if (CollUtil.isNotEmpty(userTripList)) {
            // Example: choose ids ["111","111"] give status 2, ["222","222"] give 3, and
            // ["111","222"] give 4; a null choose id matches neither value, so the result is 4.
            List<String> collect = userTripList.stream().map(LxtjUserTrip::getChooseId).collect(Collectors.toList());
            //全部为 111
            if (collect.stream().allMatch(chooseId -> "111".equals(chooseId))) {
                lxtjUserAnswer.setStatus(2);
            } else if (collect.stream().allMatch(chooseId -> "222".equals(chooseId))) {
                //全部为 222
                lxtjUserAnswer.setStatus(3);
            } else {
                lxtjUserAnswer.setStatus(4);
            }
        }
        // Writes the whole entity, so any field the caller set beforehand (such as the sign URL in
        // sign) is saved in the same update.
        lxtjUserAnswerService.updateById(lxtjUserAnswer);
    }


    /**
     * The mapper's SQL must alias the trip table as "lut", because every column here is prefixed
     * that way; results come back ordered by start time.
     */
    public List<LxtjTripListVo> tripList(TripListDTO tripListDTO) {

        TQueryWrapper<LxtjUserTrip> wrapper = new TQueryWrapper<>();
        wrapper.eq("lut.is_deleted", 0);
        wrapper.eq("lut.activity_id", tripListDTO.getId());
        wrapper.eq("lut.user_id", tripListDTO.getUserId());
        wrapper.eqNotEmpty("lut.id", tripListDTO.getTripId());
        wrapper.orderByAsc("lut.start_time");
        return getBaseMapper().tripList(wrapper);
    }

    public void tripDel(IdDTO idDTO) {
        LxtjUserTrip lxtjUserTrip = getById(idDTO.getId());
        if (ObjectUtil.isEmpty(lxtjUserTrip)) {
            throw new ApiException("查不到该行程");
        }
        // Soft delete: getTrip and tripList filter on is_deleted = 0, so the row drops out of both
        // afterwards.
        lxtjUserTrip.setIsDeleted(1);
        updateById(lxtjUserTrip);
    }

    /**
     * Callers add their own ordering to the returned wrapper before listing.
     */
    public LambdaQueryWrapper<LxtjUserTrip> getTrip(String id, String userId) {
        LambdaQueryWrapper<LxtjUserTrip> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(LxtjUserTrip::getIsDeleted, 0);
        queryWrapper.eq(LxtjUserTrip::getActivityId, id);
        queryWrapper.eq(LxtjUserTrip::getUserId, userId);
        return queryWrapper;
    }

    public TQueryWrapper<LxtjUserAnswer> queryWrapperAuth(String userId, String activityId) {
        // "lua." is the default alias of the answer table used by the caller's SQL.
        return queryWrapperAuth(userId, activityId, "lua.");
    }

    /**
     * 按角色限定本活动的答卷
     *
     * @param prefix 列名前缀（表别名）
     */
    public TQueryWrapper<LxtjUserAnswer> queryWrapperAuth(String userId, String activityId, String prefix) {
        // Roles are tested in a fixed precedence, and the first one held decides the scope:
        // school_leader, then depart_leader, then class_fdy, then class_bgb. A user holding none
        // of them gets only the activity and not-deleted filters.
        BaseDataConfig baseDataConfig = SpringUtil.getBean(BaseDataConfig.class);
        TQueryWrapper<LxtjUserAnswer> queryWrapper = new TQueryWrapper<>();
        queryWrapper.eq(prefix + "activity_id", activityId);
        queryWrapper.eq(prefix + "is_deleted", 0);
        List<JobOrganVO> jobOrganVOList = baseDataConfig.getJobOrgan(userId, CollUtil.newArrayList("class_fdy", "depart_leader", "school_leader", "class_bgb"));
        //是否是校级(1,看全部)
        List<JobOrganVO> schoolLeaderList = jobOrganVOList.stream().filter(it -> Objects.equals(it.getJobId(), "school_leader")).collect(Collectors.toList());
        // A school leader sees every answer of the activity.
        if (CollUtil.isNotEmpty(schoolLeaderList)) {
            return queryWrapper;
        }
        //是否是院级(2,根据学院)
        List<JobOrganVO> departLeaderList = jobOrganVOList.stream().filter(it -> Objects.equals(it.getJobId(), "depart_leader")).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(departLeaderList)) {
            List<String> collect = departLeaderList.stream().map(JobOrganVO::getOrgan).collect(Collectors.toList());
            if (CollUtil.isEmpty(collect)) {
                queryWrapper.eq(prefix + "is_deleted", 8);
                return queryWrapper;
            }
            // A department leader is limited to answers whose college_no is one of the leader's
            // organs.
            queryWrapper.in(prefix + "college_no", collect);
            return queryWrapper;
        }
        //是否是辅导员(3,根据用户)
        List<JobOrganVO> classFdyList = jobOrganVOList.stream().filter(it -> Objects.equals(it.getJobId(), "class_fdy")).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(classFdyList)) {
            // A counselor is limited to answers from the users that userManage returns for the
            // counselor's class_fdy role.
            List<String> collect = baseDataConfig.userManage("class_fdy", userId).stream().map(BaseUserVO::getId).collect(Collectors.toList());
            if (CollUtil.isEmpty(collect)) {
                // is_deleted = 8 is ANDed with the earlier is_deleted = 0, so no row can match and
                // the query returns nothing.
                queryWrapper.eq(prefix + "is_deleted", 8);
                return queryWrapper;
            }
            queryWrapper.in(prefix + "user_id", collect);
            return queryWrapper;
        }
        //是否是班级(4,根据班级)
        List<JobOrganVO> classBgb = jobOrganVOList.stream().filter(it -> Objects.equals(it.getJobId(), "class_bgb")).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(classBgb)) {
            List<String> collect = classBgb.stream().map(JobOrganVO::getOrgan).collect(Collectors.toList());
            if (CollUtil.isEmpty(collect)) {
                queryWrapper.eq(prefix + "is_deleted", 8);
                return queryWrapper;
            }
            // A class role is limited to answers whose class_no is one of its organs.
            queryWrapper.in(prefix + "class_no", collect);
        }
        return queryWrapper;
    }

    public void sign(String activityId, String signUrl, String userId) {
        LambdaQueryWrapper<LxtjUserAnswer> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(LxtjUserAnswer::getIsDeleted, 0);
        wrapper.eq(LxtjUserAnswer::getActivityId, activityId);
        wrapper.eq(LxtjUserAnswer::getUserId, userId);
        // Appending "limit 1" keeps getOne from failing when several answer rows match.
        wrapper.last(Constants.LIMIT);
        LxtjUserAnswer lxtjUserAnswer = lxtjUserAnswerService.getOne(wrapper);
        if (ObjectUtil.isEmpty(lxtjUserAnswer)) {
            throw new ApiException("该用户不需要填写行程");
        }
        LambdaQueryWrapper<LxtjUserTrip> trip = getTrip(activityId, userId);
        trip.orderByAsc(LxtjUserTrip::getStartTime);

        List<LxtjUserTrip> list = list(trip);
        if (CollUtil.isEmpty(list)) {
            // Signing is refused until at least one trip exists, so updateByanswer never leaves
            // the status at its default of 1 here.
            throw new ApiException("需要提交至少一个及以上行程");
        }
        lxtjUserAnswer.setSign(signUrl);
        updateByanswer(lxtjUserAnswer, list);

    }

    /**
     * Trips are read in ascending start order, which the gap search below relies on. An empty list
     * returns the activity's full trip window unchanged.
     */
    public LxtjGetTimeVo getTripTime(String id, String userId) {
        LxtjGetTimeVo lxtjGetTimeVo = new LxtjGetTimeVo();
        LambdaQueryWrapper<LxtjUserTrip> wrapper = getTrip(id, userId);
        wrapper.orderByAsc(LxtjUserTrip::getStartTime);
        List<LxtjUserTrip> list = list(wrapper);
        LxtjActivity lxtjActivity = lxtjActivityService.getById(id);
        if (ObjectUtil.isEmpty(lxtjActivity)) {
            throw new ApiException("活动传参有误");
        }
        if (CollUtil.isEmpty(list)) {
            lxtjGetTimeVo.setStartTime(lxtjActivity.getTripStartDate());
            lxtjGetTimeVo.setEndTime(lxtjActivity.getTripEndDate());
            return lxtjGetTimeVo;
        }
        List<LxtjUserTrip> tripList = new ArrayList<>();
        for (LxtjUserTrip lxtjUserTrip : list) {
            LxtjUserTrip first = CollUtil.getFirst(list);
            //开头空档判断(活动开始到首个行程)
            if (ObjectUtil.isNotEmpty(first) && !StrUtil.equals(DateUtil.format(first.getStartTime(), DatePattern.NORM_DATETIME_PATTERN), Convert.toStr(lxtjActivity.getTripStartDate()))) {
                lxtjGetTimeVo.setStartTime(DateUtil.format(Convert.toDate(lxtjActivity.getTripStartDate()), DatePattern.NORM_DATETIME_PATTERN));
                lxtjGetTimeVo.setEndTime(DateUtil.format(first.getStartTime(), DatePattern.NORM_DATETIME_PATTERN));
                return lxtjGetTimeVo;
            }
            if (CollUtil.isNotEmpty(tripList)) {
                //中间空档判断(相邻行程之间)
                LxtjUserTrip last = CollUtil.getLast(tripList);
                // Adjacent trips must touch to the second, with the previous end equal to the next
                // start. Example: trips 08:00–10:00 and 11:00–12:00 yield the gap 10:00–11:00.
                if (!StrUtil.equals(DateUtil.format(last.getEndTime(), DatePattern.NORM_DATETIME_PATTERN), DateUtil.format(lxtjUserTrip.getStartTime(), DatePattern.NORM_DATETIME_PATTERN))) {
                    lxtjGetTimeVo.setStartTime(DateUtil.format(last.getEndTime(), DatePattern.NORM_DATETIME_PATTERN));
                    lxtjGetTimeVo.setEndTime(DateUtil.format(lxtjUserTrip.getStartTime(), DatePattern.NORM_DATETIME_PATTERN));
                    return lxtjGetTimeVo;
                }
            }
            // tripList holds the trips already checked, so getLast returns the one just before the
            // current trip.
            tripList.add(lxtjUserTrip);
        }
        //结尾空档判断(最后行程到活动结束)
        LxtjUserTrip last = CollUtil.getLast(list);
        if (ObjectUtil.isNotEmpty(last)) {
            lxtjGetTimeVo.setStartTime(DateUtil.format(last.getEndTime(), DatePattern.NORM_DATETIME_PATTERN));
            lxtjGetTimeVo.setEndTime(DateUtil.format(Convert.toDate(lxtjActivity.getTripEndDate()), DatePattern.NORM_DATETIME_PATTERN));
        }
        return lxtjGetTimeVo;
    }

}
