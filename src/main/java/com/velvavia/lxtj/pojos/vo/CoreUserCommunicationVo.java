package com.velvavia.lxtj.pojos.vo;

import lombok.Data;

@Data
public class CoreUserCommunicationVo {


    private String id;


    private String userId;  //用户标识


    private String dorm;  //宿舍号


    private String phone; // 手机号


    private String weixinId;  // 微信号


    private String qqId; // qq号


    private String homeAddress; // 家庭地址


    private String schoolAddress; // 学校地址


    private String emergencyContact; // 紧急联系人


    private String emergencyContactPhone; // 紧急联系人电话


    private String emergencyContactRelationship; // 与紧急联系人关系


    private String email; // 邮箱


    private String sparePhone; // 备用电话


    private String dingTalkPhone; //钉钉号


    private String weibo; // 微博号

}
