/*
 * Request body pairing an activity id with a chosen option id.
 */
package com.velvavia.lxtj.pojos.dto;

import lombok.Data;

@Data
public class ActivityChooseDTO {
    // 活动id
    private String activityId;
    // 选择项id
    private String chooseId;
}
