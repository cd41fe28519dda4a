/*
 * Holds a set of integer counts under an id and a name. easypoi exports only the fields marked
 * @Excel, as columns titled by each annotation's name, so id, total, trip, zaiHang and notZaiHang
 * stay out of the sheet.
 */
package com.velvavia.lxtj.pojos.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 学院统计实体类
 */
@Data
public class LxtjStatVO {

    private String id;

    @Excel(name = "学院")
    private String name;

    private Integer total;

    @Excel(name = "留校人数")
    private Integer liuxiao;

    @Excel(name = "离校人数")
    private Integer lixiao;

    private Integer trip;

    @Excel(name = "未填写人数")
    private Integer notFill;

    private Integer zaiHang;

    private Integer notZaiHang;
}
