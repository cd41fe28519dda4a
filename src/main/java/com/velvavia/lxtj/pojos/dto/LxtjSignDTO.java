package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 确认行程参数
 */
@Data
public class LxtjSignDTO {

    //活动id
    private String id;
    //确认内容
    private String sign;
    //学生id
    private String userId;
}
