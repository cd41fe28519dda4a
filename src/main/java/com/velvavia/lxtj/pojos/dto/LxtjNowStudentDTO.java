package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 实时动态参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LxtjNowStudentDTO extends LxtjPageDTO {

    //日期 yyyy-MM-dd
    private String date;
}
