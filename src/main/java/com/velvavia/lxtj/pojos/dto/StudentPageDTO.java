package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生填写情况分页对象
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class StudentPageDTO extends LxtjPageDTO {

    //需为空的列
    private String extra;
    //0 未填写，1 已填写
    private String status;
    //班级编号
    private String classNo;
    //学院编号
    private String collegeNo;
    //专业编号
    private String majorNo;
}
