package com.velvavia.core.pojos;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：实体基类
 */
@Data
public class DaoBase {

    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private Date createTime;

    private Date updateTime;

    private Integer isDeleted;
}
