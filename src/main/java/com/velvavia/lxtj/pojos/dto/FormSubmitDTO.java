/*
 * Carries one trip-form submission: the activity, optional student and trip ids, a time range and
 * two lists of form answers. checkBt walks a form list depth-first, descending into "group"
 * entries, and throws ApiException at the first required item whose answer is blank.
 * getAnswerByName hands the lookup to the CoreForm2Service bean, so it needs a running Spring
 * context.
 */
package com.velvavia.lxtj.pojos.dto;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.velvavia.lxtj.service.CoreForm2Service;
import com.velvavia.util.exception.ApiException;

import java.util.List;

import lombok.Data;

/**
 * 提交行程表单参数
 */
@Data
public class FormSubmitDTO {
    //活动id
    private String id;
    //学生id（管理端代填）
    private String userId;
    //选项id
    private String chooseId;
    //行程id，有值时修改该行程
    private String tripId;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //行程日期（json数组）
    private String timeRemark;
    //前端版本
    private String ver;
    //行程表单
    private List<AppFormBodyDTO> formBody;
    //日常表单
    private List<AppFormBodyDTO> generalFormBody;

    /**
     * 校验必填项（含分组内的题目）
     */
    public void checkBt(List<AppFormBodyDTO> list) {
        // A null or empty list passes without error, which also ends the recursion for a group
        // with no children.
        if (CollUtil.isEmpty(list)) {
            return;
        }
        for (AppFormBodyDTO dto : list) {
            // A group is only a container: its own isBt and answer are never checked, only its
            // children through recursion.
            if (StrUtil.equals(dto.getType(), "group")) {
                checkBt(dto.getFormList());
            } else if (StrUtil.equals(dto.getIsBt(), "1") && StrUtil.isBlank(dto.getAnswer())) {
                // Only the value "1" marks an item as required, and a whitespace-only answer
                // counts as blank.
                throw new ApiException(dto.getName() + "为必填项");
            }
        }
    }

    public static String getAnswerByName(List<AppFormBodyDTO> list, String formName) {
        return SpringUtil.getBean(CoreForm2Service.class).getAnswerByName(list, formName);
    }
}
