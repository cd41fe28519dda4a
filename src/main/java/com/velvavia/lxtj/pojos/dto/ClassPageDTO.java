package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

//班级填报查看接口分页对象
@Data
public class ClassPageDTO extends LxtjPageDTO {
    //传入书院名称
    private String majorNo;
}
