package com.velvavia.lxtj.pojos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 代学生操作的参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class LxtjUserIdDTO extends IdDTO {

    //学生id
    private String userId;
}
