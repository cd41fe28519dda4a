package com.velvavia.lxtj.pojos.dto;

import com.velvavia.core.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 答卷列表参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LxtjUserAnswerDTO extends PageDTO {

    //活动id
    private String id;
    //学生id
    private String userId;
    //校区
    private String campusId;
    //学院编号
    private String collegeNo;
    //专业编号
    private String majorNo;
    //班级编号
    private String classNo;
    //0 未填写，1 已填写
    private String status;
}
