package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 选项（111 留校，222 离校）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("lxtj_choose")
public class LxtjChoose extends DaoBase {
    /** 选项名称 */
    @TableField("name")
    private String name;
}
