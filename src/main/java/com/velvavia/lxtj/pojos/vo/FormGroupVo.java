package com.velvavia.lxtj.pojos.vo;

import com.velvavia.lxtj.pojos.dao.CoreForm;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 表单分组及其题目
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FormGroupVo extends CoreForm {
    //是否匹配位置 1 是
    private String isAddress;
    //分组下的题目
    private List<FormGroupVo> formList;
}
