/*
 * Department count submission: the activity id must be non-empty, and @Valid carries validation
 * into each NowCountVo entry.
 */
package com.velvavia.lxtj.pojos.dto;

import com.velvavia.lxtj.pojos.vo.NowCountVo;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class DepartFormSubmitDTO {
    //活动id
    @NotEmpty(message = "活动id不能为空")
    private String activityId;
    //填报日期  传全的时间日期
    private String fillDate;
    //填报的数据
    @Valid
    List<NowCountVo> departForms;
}
