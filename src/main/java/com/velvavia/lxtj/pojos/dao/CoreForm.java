package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 表单题目（type 为 group 时是分组）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("core_form")
public class CoreForm extends DaoBase {
    /** 名称 */
    @TableField("name")
    private String name;
    /** 类型 */
    @TableField("type")
    private String type;
    /** 是否必填 1 必填 */
    @TableField("is_bt")
    private String isBt;
    /** 上级id */
    @TableField("parent_id")
    private String parentId;
    /** 排序 */
    @TableField("sort")
    private Integer sort;
    /** 所属选项id */
    @TableField("extra1")
    private String extra1;
    /** 活动id */
    @TableField("activity_id")
    private String activityId;
}
