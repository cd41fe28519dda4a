/*
 * Manager endpoints under /manager/department/form page through department form submissions,
 * soft-delete one, and export the current page to Excel. The page endpoint fills each row's
 * display name from the Redis user cache. The export endpoint calls the page endpoint directly, so
 * it exports only the page selected by the DTO's paging fields, with names already filled in.
 */
package com.velvavia.lxtj.controller.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.annotation.operation.OperationLog;
import com.velvavia.core.pojos.DaoBase;
import com.velvavia.lxtj.pojos.dao.LxtjUserForm;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.vo.DepartFormPageVo;
import com.velvavia.lxtj.service.LxtjUserFormService;
import com.velvavia.lxtj.utils.excel.ExcelUtils;
import com.velvavia.util.exception.ApiException;
import com.velvavia.util.pojos.ApiResp;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;
import com.velvavia.zhxg.extension.service.RedisDataService;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/department/form")
public class ManagerDepartmentController {

    @Resource
    LxtjUserFormService lxtjUserFormService;

    @Resource
    RedisDataService redisDataService;

    @GetMapping("/page")
    public ApiResp<List<DepartFormPageVo>> departFormPage(IdDTO dto){
        // The service fills the Page object passed to it rather than returning a new one, so the
        // page must first be built from the DTO's paging fields.
        Page<DepartFormPageVo> page = dto.pageObj();
        lxtjUserFormService.deptFormPage(page, dto);
        page.getRecords().forEach(item->{
            // The false flag is passed through to the cache lookup. Rows whose user is not found
            // keep whatever name the query produced.
            RedisUser user = redisDataService.getUser(item.getUserId(), false);
            if(ObjectUtil.isNotEmpty(user)){
                item.setName(user.getName());
            }
        });
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    @PostMapping("/del")
    @OperationLog(title="学院表单删除",subject="学院表单删除")
    public ApiResp<Boolean> departFormDelete(@RequestBody @Valid com.velvavia.core.pojos.dto.IdDTO dto){
        LambdaUpdateWrapper<LxtjUserForm> wrapper = new LambdaUpdateWrapper<>();
        // Because of the isDeleted = 0 condition, deleting an already deleted or unknown id
        // updates no row, and the response data is false.
        wrapper.eq(DaoBase::getIsDeleted,0);
        wrapper.eq(DaoBase::getId,dto.getId());
        wrapper.set(DaoBase::getIsDeleted,1);
        return ApiResp.respOK(lxtjUserFormService.update(wrapper));
    }

    @GetMapping("/page/export")
    public ApiResp<String> departFormPageExport(IdDTO dto){
        // Calling the page method directly runs the query and name lookups again within this
        // request. An empty page raises an ApiException instead of producing an empty file.
        List<DepartFormPageVo> data = departFormPage(dto).getData();
        if(CollUtil.isEmpty(data)){
            throw new ApiException("暂无数据，无法导出");
        }
        // ExcelUtils is given the VO class and the sheet title, and the string it returns is
        // passed to the client as the response data.
        return ApiResp.respOK(ExcelUtils.exportList(data,DepartFormPageVo.class,"动态上报","",""));
    }
}
