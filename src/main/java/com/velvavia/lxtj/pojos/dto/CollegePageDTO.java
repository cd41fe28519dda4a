package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学院统计分页对象
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CollegePageDTO extends LxtjPageDTO {
}
