package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 修改行程参数
 */
@Data
public class LxtjUpdateTripDTO {

    //行程id
    private String id;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //表单内容
    private String formBody;
    //选项id
    private String chooseId;
}
