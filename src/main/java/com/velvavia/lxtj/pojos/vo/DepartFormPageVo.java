/*
 * One row per department's submission, used for an Excel export. Only fields with @Excel become
 * columns, so the ids, the zaihang and lihang counts and createTime stay out of the sheet.
 */
package com.velvavia.lxtj.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import java.util.Date;

import lombok.Data;

/**
 * 学院填报情况
 */
@Data
public class DepartFormPageVo {

    private String id;

    private String activityId;

    private String userId;

    @Excel(name = "填报人")
    private String name;

    @Excel(name = "学院")
    private String departmentName;

    @Excel(name = "校区")
    private String campusName;

    @Excel(name = "留校人数")
    private String liuxiaoCount;

    @Excel(name = "离校人数")
    private String lixiaoCount;

    private String zaihangCount;

    private String lihangCount;

    @Excel(name = "填报日期")
    private String fillDate;

    private Date createTime;
}
