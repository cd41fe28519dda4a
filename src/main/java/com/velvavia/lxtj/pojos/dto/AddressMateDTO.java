package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 位置匹配参数
 */
@Data
public class AddressMateDTO {

    //行程id
    private String tripId;
    //当前位置
    private String address;
}
