package com.velvavia.lxtj.pojos.vo;

import lombok.Data;

/**
 * 可填写的行程时间段
 */
@Data
public class LxtjGetTimeVo {
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
}
