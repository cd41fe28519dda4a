/*
 * One row of a student-number import; fail holds the reason that row was rejected.
 */
package com.velvavia.lxtj.pojos.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

/**
 * 导入参与人员
 */
@Data
public class ImportUserAnswerVo {

    @Excel(name = "学号")
    private String no;

    @Excel(name = "失败原因")
    private String fail;
}
