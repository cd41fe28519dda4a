/*
 * Carries a user's id, number and name as a Lombok data object.
 */
package com.velvavia.lxtj.config.base.bean;

import lombok.Data;

@Data
public class BaseUserVO {

    private String id;

    private String no;

    private String name;
}
