/*
 * Holds a set of integer counts under an id and a name; Lombok @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package com.velvavia.lxtj.pojos.vo;

import lombok.Data;

/**
 * 校区统计实体类
 *
 */
@Data
public class LxtjCampusStatVO {

    private String id;

    private String name;

    private Integer total;

    private Integer liuxiao;

    private Integer lixiao;

    private Integer trip;

    private Integer notFill;

    private Integer zaiHang;

    private Integer notZaiHang;
}
