package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 行程列表参数
 */
@Data
public class TripListDTO {

    //活动id
    private String id;
    //学生id
    private String userId;
    //行程id
    private String tripId;
}
