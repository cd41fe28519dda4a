/*
 * Handles app endpoints for activities under /app/activity. The page and auth endpoints read the
 * current user id from the token context and hand it to the activity and answer services. The sync
 * endpoint reads stored trip form JSON for one activity and writes each user's nation and origin
 * answers back through BaseDataConfig.
 */
package com.velvavia.lxtj.controller.app;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.login.config.token.TsTokenConfig;
import com.velvavia.lxtj.config.base.BaseDataConfig;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.dto.ActivityScreenDTO;
import com.velvavia.lxtj.pojos.dto.AppFormBodyDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.dto.LxtjPageDTO;
import com.velvavia.lxtj.pojos.vo.LxtActivityVo;
import com.velvavia.lxtj.service.LxtjActivityService;
import com.velvavia.lxtj.service.LxtjUserAnswerService;
import com.velvavia.lxtj.service.LxtjUserTripService;
import com.velvavia.util.pojos.ApiResp;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/app/activity")
public class AppActivityController {

    @Autowired
    LxtjActivityService lxtjActivityService;

    @Autowired
    LxtjUserAnswerService lxtjUserAnswerService;

    @Autowired
    BaseDataConfig baseDataConfig;

    @Resource
    @Lazy
    LxtjUserTripService lxtjUserTripService;


    @GetMapping("/page")
    public ApiResp<List<LxtActivityVo>> activityList(ActivityScreenDTO dto) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtActivityVo> lxtActivityVoPage = lxtjActivityService.activityPage(dto, userId);
        // Returns only the current page's records, together with the total count, so the client
        // can page.
        return ApiResp.respOK(lxtActivityVoPage.getRecords(), lxtActivityVoPage.getTotal());
    }

    @GetMapping("/auth")
    public ApiResp<List<String>> auth(IdDTO dto) {
        String userId = TsTokenConfig.get().getId();
        List<String> auth = lxtjUserAnswerService.auth(dto, userId);
        return ApiResp.respOK(auth);
    }

    /**
     * Selects non-deleted trips of the given activity that have a form body, grouped by userId so
     * the update loop sees one row per user. Which row represents a user with several trips is
     * left to the database.
     */
    @PostMapping("/sync/base")
    public ApiResp<String> syncBase(@RequestBody LxtjPageDTO dto){
        List<LxtjUserTrip> list = lxtjUserTripService.list(new LambdaQueryWrapper<LxtjUserTrip>()
                .eq(LxtjUserTrip::getIsDeleted, 0)
                .eq(LxtjUserTrip::getActivityId, dto.getActivityId())
                .isNotNull(LxtjUserTrip::getFormBody)
                .groupBy(LxtjUserTrip::getUserId));
        list.forEach(form->{
            // AtomicReference lets the nested lambdas assign values. Both start as "", so a user
            // whose form lacks a field still gets "" written for it.
            AtomicReference<String> nation= new AtomicReference<>("");
            AtomicReference<String> origin= new AtomicReference<>("");
            // The form body is a JSON array of groups; each group's formList holds the fields, and
            // empty entries are filtered out.
            List<AppFormBodyDTO> formBodyDTOList = JSONUtil.toList(form.getFormBody(), AppFormBodyDTO.class);
            formBodyDTOList.forEach(group->{
                group.getFormList().stream().filter(ObjectUtil::isNotEmpty)
                        .forEach(field -> {
                            // Fields are matched by their exact label. If a label appears more
                            // than once, the last field seen wins.
                            if (StrUtil.equals(field.getName(), "民族")){
                                nation.set(field.getAnswer());
                            }

                            if (StrUtil.equals(field.getName(), "籍贯")){
                                origin.set(field.getAnswer());
                            }

                        });
            });
            // Called once per selected user, even when neither field was found.
            baseDataConfig.updateUserNation(form.getUserId(),nation.get(),origin.get());
        });
        return ApiResp.respOK("");
    }
}
