/*
 * Holds a jobId and organ string pair; Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.velvavia.lxtj.config.base.bean;

import lombok.Data;

@Data
public class JobOrganVO {

    private String jobId;

    private String organ;
}
