package com.velvavia.lxtj.pojos.vo;

import com.velvavia.core.pojos.DaoBase;
import lombok.Data;

@Data
public class CoreUserInfoVo extends DaoBase {



	private String userId;       // 用户标识

	private String idCard;       // 身份证号码

	private String certificateType;      // 证件类型

	private String csrq;        // 出生日期

	private String nationality;     // 民族

	private String zzmm;        // 政治面貌

	private String rdsj;       // 入党时间

	private String rdzzsj;      // 入党转正时间

	private Integer isEffective;        // 党员有效

	private String religion;      // 宗教信仰

	private String jg;      // 籍贯

	private String gj;      // 国籍

}
