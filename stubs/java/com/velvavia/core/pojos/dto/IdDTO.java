package com.velvavia.core.pojos.dto;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：id 参数
 */
@Data
public class IdDTO {

    @NotEmpty(message = "id不能为空")
    private String id;
}
