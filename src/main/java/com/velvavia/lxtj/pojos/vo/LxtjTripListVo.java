package com.velvavia.lxtj.pojos.vo;

import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 行程列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LxtjTripListVo extends LxtjUserTrip {
    //日常表单
    private String generalFormBody;
    //确认内容
    private String sign;
}
