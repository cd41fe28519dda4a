package com.velvavia.lxtj.pojos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 平台模块菜单
 */
@Data
@AllArgsConstructor
public class SaveModeMenuDTO {
    //服务
    private String service;
    //菜单编码
    private String code;
    //菜单名称
    private String name;
    //排序
    private Integer sort;
    //图标
    private String icon;
    //描述
    private String description;
    //是否外链
    private Integer isLink;
    //是否显示
    private Integer isShow;
    //上级菜单编码
    private String parentCode;
    //地址
    private String url;
    //是否删除
    private Integer isDeleted;
    //类型
    private String type;
    //扩展
    private String extra;
}
