package com.velvavia.lxtj.pojos.vo;

import lombok.Data;

/**
 * 校区人数
 */
@Data
public class CampusCountVo {

    private String campusId;

    private String name;

    private Integer count;
}
