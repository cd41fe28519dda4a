/*
 * Carries a campus name with two counts. When the object is validated, Bean Validation rejects a
 * null or empty name and null counts, reporting each annotation's message.
 */
package com.velvavia.lxtj.pojos.vo;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 留校、离校人数统计实体类
 */
@Data
public class NowCountVo {

    @NotEmpty(message = "校区名称不能为空")
    private String campusName;

    @NotNull(message = "留校人数不能为空")
    private Integer liuxiaoCount;

    @NotNull(message = "离校人数不能为空")
    private Integer lixiaoCount;
}
