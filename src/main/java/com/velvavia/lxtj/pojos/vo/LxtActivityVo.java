/*
 * Activity list item that adds the caller's fill-in state and a time-derived status to
 * LxtjActivity's fields; status stays null until buildStatus or its setter fills it.
 */
package com.velvavia.lxtj.pojos.vo;

import cn.hutool.core.date.DateUtil;

import com.velvavia.lxtj.pojos.dao.LxtjActivity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LxtActivityVo extends LxtjActivity {
    //填写情况
    private String writeStatus;
    //是否已填写行程 1 已填写
    private Integer tripStatus;
    //0-已过期，1-进行中，2-未开始
    private Integer status;

    public void buildStatus() {
        Date now = DateUtil.date();
        // Start and end times must be non-null, since Date.after and before dereference their
        // argument. A moment exactly at the end time is not "after", so it falls through to in
        // progress.
        if (now.after(getEndTime())) {
            status = 0;
        } else if (now.before(getStartTime())) {
            status = 2;
        } else {
            status = 1;
        }
    }
}
