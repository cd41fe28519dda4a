package com.velvavia.lxtj.pojos.vo;

import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 学生填写状态
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LxtjStatusVo extends LxtjUserAnswer {
    //行程的选项id
    private String chooseId;
    //最后一个行程的结束时间
    private Date lastTripEndTime;
}
