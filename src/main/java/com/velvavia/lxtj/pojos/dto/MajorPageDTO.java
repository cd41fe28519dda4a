package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 专业统计分页对象
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class MajorPageDTO extends LxtjPageDTO {

    //学院编号
    private String collegeNo;
}
