package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

/**
 * 导入文件参数
 */
@Data
public class FileDTO {

    //上传文件的路径
    private String file;
    //活动id
    private String activityId;
}
