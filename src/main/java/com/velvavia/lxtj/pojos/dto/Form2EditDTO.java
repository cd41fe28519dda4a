package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 表单编辑参数
 */
@Data
public class Form2EditDTO {

    //表单id，为空时新增
    private String id;
    //名称
    private String name;
    //类型
    private String type;
    //是否必填 1 必填
    private String isBt;
    //上级id
    private String parentId;
    //排序
    private Integer sort;
    //选项id
    private String extra1;
    //活动id
    private String activityId;
}
