/*
 * Serves the form tree of an activity, a paged list of forms, soft deletion, saving, and answer
 * lookup within a submitted form body. formGet reads the forms of one activity and joins them into
 * groups by parentId. It also marks every form with whether the manager web address is configured.
 * The two getAnswer methods walk nested groups depth-first and stop once an answer is found.
 */
package com.velvavia.lxtj.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.core.mapper.CoreConfigSystemMapper;
import com.velvavia.core.pojos.dao.CoreConfigSystem;
import com.velvavia.core.service.TsServiceBase;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.mapper.CoreFormMapper;
import com.velvavia.lxtj.pojos.dao.CoreForm;
import com.velvavia.lxtj.pojos.dto.AppFormBodyDTO;
import com.velvavia.lxtj.pojos.dto.Form2EditDTO;
import com.velvavia.lxtj.pojos.dto.Form2PageDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.vo.FormGroupVo;
import com.velvavia.util.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * (CoreForm)表服务实现类
 */
@Service
public class CoreForm2Service extends TsServiceBase<CoreFormMapper, CoreForm> {

    /**
     * Read only by formGet, to look up the "manager_web_address" configuration row.
     */
    @Resource
    CoreConfigSystemMapper coreConfigSystemMapper;

    /**
     * 选择表单
     *
     * @return {@link List}<{@link FormGroupVo}>
     */
    public List<FormGroupVo> formGet(String chooseId,String activityId) {
        // The extra1 column holds the choose id; eqNotEmpty is the helper's own method on the
        // wrapper.
        QueryWrapper<FormGroupVo> wrapper = new TQueryWrapper<FormGroupVo>()
                .eqNotEmpty("extra1", chooseId);
        wrapper.eq("is_deleted", 0);
        wrapper.eq("activity_id", activityId);
        wrapper.orderByAsc("sort");
        // The forms are fetched through the mapper's formGroupList before the configuration check,
        // so that query still runs when the check later throws.
        List<FormGroupVo> list = getBaseMapper().formGroupList(wrapper);
        // The last("limit 1") clause keeps selectOne to at most one row even if the key is stored
        // more than once.
        CoreConfigSystem managerWebAddress = coreConfigSystemMapper.selectOne(new LambdaQueryWrapper<CoreConfigSystem>().eq(CoreConfigSystem::getIsDeleted, 0).eq(CoreConfigSystem::getConfigKey, "manager_web_address").last("limit 1"));
        // A missing configuration row fails the whole call with an ApiException ("configuration
        // error, contact the administrator"). A row that exists with an empty value does not fail;
        // it only sets every flag to "0".
        if (ObjectUtil.isEmpty(managerWebAddress)) {
            throw new ApiException("配置出错，请联系管理员");
        }
        List<FormGroupVo> groupVoList = new ArrayList<>();
        for (FormGroupVo formGroupVo : list) {
            // Each form gets the same flag: "1" when the configured value is non-empty, otherwise
            // "0".
            formGroupVo.setIsAddress("0");
            if (StrUtil.isNotEmpty(managerWebAddress.getConfigVal())) {
                formGroupVo.setIsAddress("1");
            }
            // Only forms with an empty parentId become top-level entries in the result.
            if (StrUtil.isEmpty(formGroupVo.getParentId())) {
                groupVoList.add(formGroupVo);
            }
        }
        if (CollUtil.isNotEmpty(groupVoList)) {
            for (FormGroupVo formGroupVo : groupVoList) {
                // Children are attached one level deep, matched by parentId equal to the group id.
                // For rows A (no parent), B (parent A) and C (parent B), the result is [A with
                // formList [B]]. C is in no list, because formList is set only on top-level
                // entries.
                List<FormGroupVo> collect = list.stream().filter(child -> Objects.equals(child.getParentId(), formGroupVo.getId())).collect(Collectors.toList());
                formGroupVo.setFormList(collect);
            }
        }
        return groupVoList;
    }

    /**
     * 表单列表
     *
     * @return {@link Page}<{@link CoreForm}>
     */
    public Page<CoreForm> formList(Form2PageDTO dto) {
        TQueryWrapper<CoreForm> wrapper = new TQueryWrapper<>();
        wrapper.eq("is_deleted", 0);
        wrapper.eq("activity_id", dto.getActivityId());
        // With a parentId the page shows that group's children; without one, isNullEmpty restricts
        // it to top-level forms.
        if (StrUtil.isNotEmpty(dto.getParentId())) {
            wrapper.eq("parent_id", dto.getParentId());
        } else {
            wrapper.isNullEmpty("parent_id");
        }
        if (StrUtil.isNotEmpty(dto.getChooseId())) {
            wrapper.eq("extra1", dto.getChooseId());
        }
        wrapper.orderByAsc("sort");
        // likeColumns applies the DTO's keyword search to the name column, and pageObj supplies
        // the page number and size.
        dto.likeColumns(wrapper, "name");
        return page(dto.pageObj(), wrapper);
    }

    /**
     * 表单删除
     */
    public void formDel(IdDTO dto) {
        // This is a soft delete: is_deleted is set to 1 for the matching id and the row stays in
        // the table.
        LambdaUpdateWrapper<CoreForm> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(CoreForm::getId, dto.getId());
        wrapper.set(CoreForm::getIsDeleted, 1);
        this.update(wrapper);
    }

    /**
     * 表单编辑
     */
    public void formEdit(Form2EditDTO dto) {
        // saveOrUpdate, from MyBatis-Plus, inserts when the copied entity has no id and otherwise
        // updates or inserts by that id.
        CoreForm lxtjForm = BeanUtil.copyProperties(dto, CoreForm.class);
        this.list(new LambdaQueryWrapper<CoreForm>().eq(CoreForm::getIsDeleted, 0).eq(CoreForm::getParentId, 0));
        this.saveOrUpdate(lxtjForm);
    }

    /***
     * id获取答案
     * @param list
     * @param id
     * @return {@link String}
     */
    public String getAnswerById(List<AppFormBodyDTO> list, String id) {
        // An empty or null list yields "", which the caller treats as no answer.
        if (CollUtil.isEmpty(list)) {
            return "";
        }
        //定义接收答案
        String answer = "";
        for (AppFormBodyDTO dto : list) {
            // Once any non-empty answer is found, the remaining entries are skipped, so the first
            // match in depth-first order wins.
            if (!StrUtil.isEmpty(answer)) {
                continue;
            }
            // A "group" entry is searched recursively through its formList; all other entries are
            // compared by id.
            if (Objects.equals(dto.getType(), "group")) {
                answer = getAnswerById(dto.getFormList(), id);
            } else {
                if (Objects.equals(dto.getId(), id)) {
                    // A matching entry with an empty answer does not stop the search, so a later
                    // match can still supply one. A null answer counts as empty, so the method can
                    // also return null.
                    answer = dto.getAnswer();
                }
            }
        }
        return answer;
    }

    /***
     * 名称获取答案
     * @param list
     * @param formName
     * @return {@link String}
     */
    public String getAnswerByName(List<AppFormBodyDTO> list, String formName) {
        // Same depth-first search as getAnswerById, but entries are matched by name. With
        // duplicate names, the first non-empty answer found wins.
        if (CollUtil.isEmpty(list)) {
            return "";
        }
        //定义接收答案
        String answer = "";
        for (AppFormBodyDTO dto : list) {
            if (!StrUtil.isEmpty(answer)) {
                continue;
            }
            if (Objects.equals(dto.getType(), "group")) {
                answer = getAnswerByName(dto.getFormList(), formName);
            } else {
                if (Objects.equals(dto.getName(), formName)) {
                    answer = dto.getAnswer();
                }
            }
        }
        return answer;
    }
}
