/*
 * Adds status, campus, college, major and class filters to the paging fields of LxtjPageDTO.
 */
package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

@Data
public class UserInfoPageInfoDTO extends LxtjPageDTO {


    private String status;


    private String campusId;//校区


    private String collegeNo;//院系

    private String majorNo;//专业

    private String classNo;//班级号
}
