package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户行程
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("lxtj_user_trip")
public class LxtjUserTrip extends DaoBase {
    /** 活动id */
    @TableField("activity_id")
    private String activityId;
    /** 学生id */
    @TableField("user_id")
    private String userId;
    /** 行程名称 */
    @TableField("name")
    private String name;
    /** 表单信息 */
    @TableField("form_body")
    private String formBody;
    /** 选项id */
    @TableField("choose_id")
    private String chooseId;
    /** 是否到达目的地 */
    @TableField("is_dest")
    private Integer isDest;
    /** 开始时间 */
    @TableField("start_time")
    private Date startTime;
    /** 结束时间 */
    @TableField("end_time")
    private Date endTime;
    /** 行程日期（json数组） */
    @TableField("time_remark")
    private String timeRemark;
}
