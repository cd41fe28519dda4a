package com.velvavia.core.pojos.dao;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：平台登录传来的用户唯一标识
 */
@Data
public class CorePlatformUnique {

    private String uniqueId;
}
