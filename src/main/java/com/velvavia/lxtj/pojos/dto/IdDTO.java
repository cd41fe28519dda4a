/*
 * Request body with one required id plus the paging fields inherited from PageDTO.
 */
package com.velvavia.lxtj.pojos.dto;

import com.velvavia.core.pojos.dto.PageDTO;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * id 参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class IdDTO extends PageDTO {

    @NotEmpty(message = "id不能为空")
    private String id;
}
