/*
 * Pages through user form records for one activity, with a keyword search on department and campus
 * names.
 */
package com.velvavia.lxtj.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.velvavia.lxtj.config.mybatis.TLambdaQueryWrapper;
import com.velvavia.lxtj.mapper.LxtjUserFormMapper;
import com.velvavia.lxtj.pojos.dao.LxtjUserForm;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.vo.DepartFormPageVo;

import org.springframework.stereotype.Service;

/**
 * (LxtjUserForm)表服务实现类
 */
@Service
public class LxtjUserFormService extends ServiceImpl<LxtjUserFormMapper, LxtjUserForm> {

    /**
     * 学院填写情况
     *
     * @param page 分页
     * @param dto  多条件搜索参数
     */
    public void deptFormPage(Page<DepartFormPageVo> page, IdDTO dto) {
        // likeColumns applies the DTO's keyword across both the department name and campus name
        // columns.
        LambdaQueryWrapper<LxtjUserForm> wrapper = new TLambdaQueryWrapper<LxtjUserForm>()
                .likeColumns(dto, LxtjUserForm::getDepartmentName,LxtjUserForm::getCampusName);
        wrapper.eq(LxtjUserForm::getIsDeleted, 0);
        // The DTO's id is used as the activity id here, not as a form id.
        wrapper.eq(LxtjUserForm::getActivityId,dto.getId());
        wrapper.orderByDesc(LxtjUserForm::getCreateTime);
        // The method returns nothing and discards the mapper's result, so callers read the rows
        // from the page object they passed in.
        getBaseMapper().page(page,wrapper);
    }
}
