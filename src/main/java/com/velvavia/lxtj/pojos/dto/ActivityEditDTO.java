package com.velvavia.lxtj.pojos.dto;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 活动编辑参数
 */
@Data
public class ActivityEditDTO {

    //活动id，为空时新增
    private String id;
    //活动名称
    private String name;
    //开始时间
    @NotNull(message = "开始时间不能为空")
    private Date startTime;
    //结束时间
    @NotNull(message = "结束时间不能为空")
    private Date endTime;
    //行程开始日期
    private String tripStartDate;
    //行程结束日期
    private String tripEndDate;
    //提醒消息
    private String message;
}
