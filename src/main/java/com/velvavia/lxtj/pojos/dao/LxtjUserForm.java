/*
 * MyBatis-Plus entity for table lxtj_user_form, holding one user's department stay and leave
 * counts for an activity on a fill date and campus.
 */
package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters, equals and hashCode, with DaoBase fields included through
 * callSuper; every count is a String, so sums or comparisons must parse it first.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName("lxtj_user_form")
public class LxtjUserForm extends DaoBase {
    //所属活动id
    @TableField("activity_id")
    private String activityId;
    // 用户id
    @TableField("user_id")
    private String userId;
    // 部门名称
    @TableField("department_name")
    private String departmentName;
    // 留校数
    @TableField("liuxiao_count")
    private String liuxiaoCount;
    // 离校数
    @TableField("lixiao_count")
    private String lixiaoCount;
    // 在杭人数
    @TableField("zaihang_count")
    private String zaihangCount;
    // 离杭人数
    @TableField("lihang_count")
    private String lihangCount;

    // 填报日期
    @TableField("fill_date")
    private String fillDate;

    //校区名字
    @TableField("campus_name")
    private String campusName;

}
