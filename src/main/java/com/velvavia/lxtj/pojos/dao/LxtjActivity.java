package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动态上报活动
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("lxtj_activity")
public class LxtjActivity extends DaoBase {
    /** 活动名称 */
    @TableField("name")
    private String name;
    /** 开始时间 */
    @TableField("start_time")
    private Date startTime;
    /** 结束时间 */
    @TableField("end_time")
    private Date endTime;
    /** 行程开始日期 */
    @TableField("trip_start_date")
    private String tripStartDate;
    /** 行程结束日期 */
    @TableField("trip_end_date")
    private String tripEndDate;
    /** 提醒消息内容 */
    @TableField("message")
    private String message;
}
