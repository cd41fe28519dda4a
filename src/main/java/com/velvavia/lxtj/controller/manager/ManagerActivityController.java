/*
 * REST endpoints under /activity let a manager page through activities, delete one by id and edit
 * one, each wrapping its result in ApiResp. Listing and deletion go to the activity service, while
 * editing goes to the user answer service. Delete and edit carry an OperationLog annotation and
 * return an empty string when the service call completes.
 */
package com.velvavia.lxtj.controller.manager;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.annotation.operation.OperationLog;
import com.velvavia.lxtj.pojos.dto.ActivityEditDTO;
import com.velvavia.lxtj.pojos.dto.ActivityScreenDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.vo.LxtActivityVo;
import com.velvavia.lxtj.service.LxtjActivityService;
import com.velvavia.lxtj.service.LxtjUserAnswerService;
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
@RequestMapping("/activity")
public class ManagerActivityController {
    @Resource
    LxtjActivityService lxtjActivityService;

    @Resource
    LxtjUserAnswerService lxtjUserAnswerService;

    @GetMapping("/list")
    public ApiResp<List<LxtActivityVo>> activityList(ActivityScreenDTO dto){
        // The DTO's fields drive the service's filtering and paging. Only the page's records and
        // total reach the client, so the page number and size are not echoed back.
        Page<LxtActivityVo> lxtActivityVoPage = lxtjActivityService.activityList(dto);
        return ApiResp.respOK(lxtActivityVoPage.getRecords(), lxtActivityVoPage.getTotal());
    }

    @PostMapping("/del")
    @OperationLog(title="活动管理",subject="活动删除")
    public ApiResp<String> activityDel(@Valid @RequestBody IdDTO dto){
        lxtjActivityService.activityDel(dto);
        return ApiResp.respOK("");
    }

    @PostMapping("/edit")
    @OperationLog(title="活动管理",subject="活动编辑")
    public ApiResp<String> activityEdit(@Valid @RequestBody ActivityEditDTO dto){
        // Editing is routed through the user answer service rather than the activity service, so
        // changes to how an activity edit is saved belong in that service.
        lxtjUserAnswerService.activityEdit(dto);
        return ApiResp.respOK("");
    }

}
