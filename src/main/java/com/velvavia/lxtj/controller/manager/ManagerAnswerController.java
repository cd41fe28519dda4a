/*
 * Manager endpoints under /answer list answer status per activity, page and export per-user answer
 * data, trigger a user sync, import answers from an uploaded file, and delete a single answer.
 * Deleting soft-deletes the answer row by setting isDeleted to 1. It then finds that user's trips
 * for the same activity and removes each one through the app-side controller's tripDel, which it
 * fetches from the Spring context. The trip service is injected lazily.
 */
package com.velvavia.lxtj.controller.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.core.pojos.DaoBase;
import com.velvavia.lxtj.controller.app.AppLxtjController;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.dto.FileDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.dto.LxtjPageDTO;
import com.velvavia.lxtj.pojos.dto.LxtjUserAnswerDTO;
import com.velvavia.lxtj.pojos.dto.UserInfoPageInfoDTO;
import com.velvavia.lxtj.pojos.vo.LxtjStatusVo;
import com.velvavia.lxtj.service.LxtjUserAnswerService;
import com.velvavia.lxtj.service.LxtjUserTripService;
import com.velvavia.util.pojos.ApiResp;
import com.velvavia.util.pojos.FileUploadPath;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/answer")
public class ManagerAnswerController {

    @Resource
    LxtjUserAnswerService lxtjUserAnswerService;

    @Resource
    @Lazy
    LxtjUserTripService lxtjUserTripService;

    @GetMapping("/list")
    public ApiResp<List<LxtjStatusVo>> activityList(LxtjUserAnswerDTO dto){
        Page<LxtjStatusVo> lxtjStatusVoPage = lxtjUserAnswerService.activityList(dto);
        return ApiResp.respOK(lxtjStatusVoPage.getRecords(), lxtjStatusVoPage.getTotal());
    }

    @GetMapping("/user/page/info")
    public ApiResp<List<LxtjUserAnswer>> userInfoPage(UserInfoPageInfoDTO dto){
        Page<LxtjUserAnswer> lxtjUserAnswerPage = lxtjUserAnswerService.userInfoPage(dto);
        return ApiResp.respOK(lxtjUserAnswerPage.getRecords(), lxtjUserAnswerPage.getTotal());
    }

    @GetMapping("/user/sync")
    public ApiResp<String> userSync(LxtjPageDTO dto){
        // Only the activity id is read from the page DTO; its paging fields play no part here.
        lxtjUserAnswerService.syncStatUser(dto.getActivityId());
        return ApiResp.respOK("");
    }

    @GetMapping("/user/page/export")
    public ApiResp<String> userInfoExport(UserInfoPageInfoDTO dto){
        // Only the activity id is supplied, and the first and third arguments are null. The client
        // receives the HTTP path of the generated file rather than the file content.
        FileUploadPath uploadPath = lxtjUserAnswerService.exportByChoose(null, dto.getActivityId(), null);
        return ApiResp.respOK(uploadPath.getHttpPath());
    }

    @PostMapping("/user/del")
    public ApiResp<String> userDel(@RequestBody IdDTO dto){
        // The answer is loaded before the soft delete so that its activity and user ids stay
        // available for the trip cascade. If nothing is found, the cascade below is skipped.
        LxtjUserAnswer answer = lxtjUserAnswerService.getById(dto.getId());
        // Matching isDeleted = 0 means that a repeated delete of the same id updates no row.
        lxtjUserAnswerService.update(
                new LambdaUpdateWrapper<LxtjUserAnswer>()
                        .eq(DaoBase::getIsDeleted, 0)
                        .eq(DaoBase::getId, dto.getId())
                        .set(DaoBase::getIsDeleted, 1)
        );

        //级联删除行程
        if (ObjectUtil.isNotEmpty(answer)) {
            // getTrip builds the query for this user's trips within the answer's activity. Each
            // trip found is then deleted one at a time.
            LambdaQueryWrapper<LxtjUserTrip> trip = lxtjUserTripService.getTrip(answer.getActivityId(), answer.getUserId());
            List<LxtjUserTrip> list = lxtjUserTripService.list(trip);
            if(CollUtil.isNotEmpty(list)){
                for (LxtjUserTrip lxtjUserTrip : list) {
                    IdDTO idDTO = new IdDTO();
                    idDTO.setId(lxtjUserTrip.getId());
                    // The call goes through the controller bean from the Spring context rather
                    // than a new instance, so that controller's injected services and any proxy
                    // behaviour apply to each trip deletion.
                    SpringUtil.getBean(AppLxtjController.class).tripDel(idDTO);
                }
            }
        }
        return ApiResp.respOK("");
    }

    @PostMapping("/import/user/answer")
    public ApiResp<String> importUserInfo(@Valid @RequestBody FileDTO dto){
        // The uploaded file reference is resolved to an absolute local path through
        // FileUploadPath. The service's returned string becomes the response data.
        String path = FileUploadPath.file(dto.getFile()).getAbsolutePath();
        return ApiResp.respOK(lxtjUserAnswerService.importUserAnswer(path, dto.getActivityId()));
    }

}
