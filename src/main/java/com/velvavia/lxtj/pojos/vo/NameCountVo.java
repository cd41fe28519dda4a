/*
 * Pairs a name and a count with campus, college, major and class identifiers, and nests a list of
 * CampusCountVo entries; Lombok generates the accessors.
 */
package com.velvavia.lxtj.pojos.vo;

import java.util.List;

import lombok.Data;

@Data
public class NameCountVo {
    private String id;

    private String campusId;

    private String collegeNo;

    private String majorNo;

    private String classNo;

    private String name;

    private Integer count;

    private List<CampusCountVo> campusCountVos;
}
