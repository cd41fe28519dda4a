/*
 * Manager endpoints under /manager/trip let staff submit a user's leave-or-stay form, confirm a
 * trip, read a user's return information and delete a trip. Each one delegates to the answer or
 * trip service and acts on the user id carried in the request body or parameters.
 */
package com.velvavia.lxtj.controller.manager;

import com.velvavia.annotation.operation.OperationLog;
import com.velvavia.lxtj.pojos.dto.FormSubmitDTO;
import com.velvavia.lxtj.pojos.dto.LxtjSignDTO;
import com.velvavia.lxtj.pojos.dto.LxtjUserIdDTO;
import com.velvavia.lxtj.pojos.vo.LxtjGetTimeVo;
import com.velvavia.lxtj.service.LxtjUserAnswerService;
import com.velvavia.lxtj.service.LxtjUserTripService;
import com.velvavia.util.pojos.ApiResp;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/manager/trip")
@RestController
public class ManagerTripController {
    @Resource
    LxtjUserAnswerService lxtjUserAnswerService;

    @Resource
    LxtjUserTripService lxtjUserTripService;

    @PostMapping("/form/submit")
    @OperationLog(title="管理端表单管理",subject="提交离留校信息")
    public ApiResp<String> formSubmit(@RequestBody @Valid FormSubmitDTO dto) {
        //校验FormBody一级属性数量是否空白
        dto.checkBt(dto.getGeneralFormBody());
        // Both bodies must pass checkBt before the answer service runs. The answer is then
        // recorded for the user id given in the DTO, not for the signed-in manager.
        dto.checkBt(dto.getFormBody());
        return ApiResp.respOK(lxtjUserAnswerService.answer(dto, dto.getUserId()));
    }

    @PostMapping("/sign")
    @OperationLog(title="行程管理",subject="确认行程")
    public ApiResp<String> sign(@RequestBody LxtjSignDTO dto) {
        // The trip id, sign value and user id are passed on as given, and the service decides what
        // each sign value means.
        lxtjUserTripService.sign(dto.getId(), dto.getSign(), dto.getUserId());
        return ApiResp.respOK("");
    }

    /**
     * 获取归寝信息
     */
    @GetMapping("/get/trip/time")
    public ApiResp<LxtjGetTimeVo> getTripTime(LxtjUserIdDTO dto) {
        // The id and user id go to the service together, and the resulting VO is returned
        // unchanged.
        LxtjGetTimeVo timeVo = lxtjUserTripService.getTripTime(dto.getId(), dto.getUserId());
        return ApiResp.respOK(timeVo);
    }

    @PostMapping("/trip/del")
    @OperationLog(title="行程管理",subject="行程删除")
    public ApiResp<String> tripDel(@Valid @RequestBody LxtjUserIdDTO dto) {
        lxtjUserTripService.tripDel(dto);
        return ApiResp.respOK("");
    }
}
