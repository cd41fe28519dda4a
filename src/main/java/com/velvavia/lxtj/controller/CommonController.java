/*
 * Exposes one unauthenticated GET endpoint, /common/choose/list, that returns every LxtjChoose row
 * not flagged as deleted, using a plain QueryWrapper.
 */
package com.velvavia.lxtj.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.velvavia.annotation.token.TokenIgnore;
import com.velvavia.lxtj.pojos.dao.LxtjChoose;
import com.velvavia.lxtj.service.LxtjChooseService;
import com.velvavia.util.pojos.ApiResp;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/common")
public class CommonController {

    @Resource
    LxtjChooseService lxtjChooseService;

    @GetMapping("/choose/list")
    @TokenIgnore
    public ApiResp<List<LxtjChoose>> chooseList(){
        QueryWrapper<LxtjChoose> wrapper = new QueryWrapper<>();
        // Soft-delete filter on the raw column; rows with is_deleted other than 0 are excluded.
        wrapper.eq("is_deleted", 0);
        return ApiResp.respOK(lxtjChooseService.list(wrapper));
    }
}
