package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生详情参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class StudentInfoPageDTO extends LxtjPageDTO {

    //学号
    private String userNo;
}
