package com.velvavia.lxtj.pojos.dto;

import com.velvavia.core.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动筛选参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ActivityScreenDTO extends PageDTO {

    //活动id
    private String id;
    //0-已过期，1-进行中，2-未开始
    private String status;
}
