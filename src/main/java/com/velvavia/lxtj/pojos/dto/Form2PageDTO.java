/*
 * Paging query that adds parent, class and activity id filters to the PageDTO paging fields.
 */
package com.velvavia.lxtj.pojos.dto;

import com.velvavia.core.pojos.dto.PageDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class Form2PageDTO extends PageDTO{
    //上级id
    private String parentId;
    //班级id
    private String chooseId;
    //活动id
    private String activityId;
}
