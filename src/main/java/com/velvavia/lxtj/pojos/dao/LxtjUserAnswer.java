/*
 * Maps one row of lxtj_user_answer onto a MyBatis-Plus entity, with each field bound to its column
 * by @TableField. Lombok @Data generates the getters and setters. Equality and hashing include the
 * fields inherited from DaoBase. getSexStr turns the numeric sex code into a display label.
 */
package com.velvavia.lxtj.pojos.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.velvavia.core.pojos.DaoBase;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生答卷信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("lxtj_user_answer")
public class LxtjUserAnswer
    extends DaoBase
{
    /** 学生id */
    @TableField("user_id")
    private String userId;
    /** 学号 */
    @TableField("user_no")
    private String userNo;
    /** 活动id */
    @TableField("activity_id")
    private String activityId;
    /** 校区 */
    @TableField("campus_id")
    private String campusId;
    /** 校区名称 */
    @TableField("campus_name")
    private String campusName;
    /** 学院编号 */
    @TableField("college_no")
    private String collegeNo;
    /** 学院名称 */
    @TableField("college_name")
    private String collegeName;
    /** 专业编号 */
    @TableField("major_no")
    private String majorNo;
    /** 专业名称 */
    @TableField("major_name")
    private String majorName;
    /** 行政班级编号 */
    @TableField("class_no")
    private String classNo;
    /** 行政班级名称 */
    @TableField("class_name")
    private String className;
    /** 姓名 */
    @TableField("user_name")
    private String userName;
    /** 手机号 */
    @TableField("user_phone")
    private String userPhone;
    /** 性别 */
    @TableField("sex")
    private Integer sex;
    /** 宿舍号 */
    @TableField("dorm")
    private String dorm;
    /** 辅导员工号 */
    @TableField("fdy_no")
    private String fdyNo;
    /** 辅导员姓名 */
    @TableField("fdy_name")
    private String fdyName;
    /** 辅导员电话 */
    @TableField("fdy_phone")
    private String fdyPhone;
    /** 状态 */
    @TableField("`status`")
    private Integer status;
    /**
     * Maps to the sign column, with no other handling in this class.
     */
    @TableField("sign")
    private String sign;
    /** 表单信息 */
    @TableField("form_body")
    private String formBody;
    /** 是否在行 */
    @TableField("is_zaiHang")
    private Integer isZaihang;
    
    /** 0 为女，1 为男，其他取 defStr */
    public String getSexStr(String defStr) {
        // The fallback is preset so that a null sex returns defStr without reaching the
        // comparisons below.
        String sexStr = defStr;
        // The null check is needed because getSex() == 0 unboxes the Integer and would throw
        // NullPointerException on null.
        if (getSex() != null) {
            // Tracing the cases: sex 0 gives "女", 1 gives "男", and 2 fails both tests and returns
            // defStr, for example "未知" if that is passed.
            sexStr = getSex() == 0 ? "女" : getSex() == 1 ? "男" : defStr;
        }
        return sexStr;
    }
}
