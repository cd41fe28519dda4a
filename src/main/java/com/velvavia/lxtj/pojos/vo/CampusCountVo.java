package com.velvavia.lxtj.pojos.vo;

import lombok.Data;

/**
 * 校区人数
 */
@Data
public class CampusCountVo {
}
