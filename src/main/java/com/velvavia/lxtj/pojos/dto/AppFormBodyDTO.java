/*
 * CoreForm item plus the user's answer and a nested list of child items of the same type.
 */
package com.velvavia.lxtj.pojos.dto;

import com.velvavia.lxtj.pojos.dao.CoreForm;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class AppFormBodyDTO extends CoreForm {
    //填写的答案
    private String answer;
    //row2Json的formlist
    private List<AppFormBodyDTO> formList;
}
