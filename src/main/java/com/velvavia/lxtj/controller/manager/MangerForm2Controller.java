/*
 * Manager endpoints under /manager/form2 page through, delete and edit form definitions stored as
 * CoreForm records. Each endpoint delegates to the form service and wraps the result in ApiResp.
 * The delete and edit endpoints are recorded through OperationLog.
 */
package com.velvavia.lxtj.controller.manager;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.annotation.operation.OperationLog;
import com.velvavia.lxtj.pojos.dao.CoreForm;
import com.velvavia.lxtj.pojos.dto.Form2EditDTO;
import com.velvavia.lxtj.pojos.dto.Form2PageDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.service.CoreForm2Service;
import com.velvavia.util.pojos.ApiResp;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/form2")
public class MangerForm2Controller {

    @Resource
    CoreForm2Service coreForm2Service;

    @GetMapping("/list")
    public ApiResp<List<CoreForm>> formList(Form2PageDTO dto){
        // The DTO supplies both the filter and the paging. Only the records and total are
        // returned, so the client keeps track of its own page number and size.
        Page<CoreForm> page = coreForm2Service.formList(dto);
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    @PostMapping("/del")
    @OperationLog(title="表单管理",subject="表单删除")
    public ApiResp<String> formDel(@Valid @RequestBody IdDTO dto){
        coreForm2Service.formDel(dto);
        return ApiResp.respOK("");
    }

    @PostMapping("/edit")
    @OperationLog(title="表单管理",subject="表单编辑")
    public ApiResp<String> formEdit(@Valid @RequestBody Form2EditDTO dto){
        // Bean validation runs on the edit DTO before the service sees it. On success the response
        // data is an empty string.
        coreForm2Service.formEdit(dto);
        return ApiResp.respOK("");
    }

}
