/*
 * Extends the LxtjUserAnswer row with trip, option, time and text fields, while equality and
 * hashing look only at the inherited activity ID and user ID.
 */
package com.velvavia.lxtj.pojos.vo;

import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import lombok.Data;

import java.util.Objects;

@Data
public class AnswerTripListVo extends LxtjUserAnswer{

    //行程ID
    private String tripId;


    //行程名称
    private String tripName;


    //开始时间
    private String startTime;

    //结束时间
    private String endTime;


    //选项id
    private String chooseId;


    //辅导员工号
    private String fdyNo;


    private String fdyName;


    //表单体
    private String formBody;


    //普通体
    private String commonBody;


    //备注
    private String timeRemark;

    /**
     * Two objects with the same activity ID and user ID are equal even if their trip fields
     * differ, so a HashSet keeps one per user per activity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass object is never equal
        // to one of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AnswerTripListVo that = (AnswerTripListVo) o;
        return Objects.equals(getActivityId(), that.getActivityId()) &&
                Objects.equals(getUserId(), that.getUserId());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, and null IDs are hashed without error.
        return Objects.hash(getActivityId(), getUserId());
    }

}
