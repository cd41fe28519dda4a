/*
 * Shared string constants, most of them database column names plus a SQL "limit 1" suffix, used in
 * query wrappers across the services.
 */
package com.velvavia.lxtj.service.bean;

import lombok.Data;

/**
 * 静态变量
 *
 */
@Data
public class Constants {

    /**
     * The private constructor blocks instances, since only the static fields are used.
     */
    private Constants() {
    }

    public static final String IS_DELETED = "is_deleted";
    public static final String USER_ID = "user_id";
    public static final String CHOOSE_ID = "choose_id";
    public static final String ID = "id";
    /**
     * Appended through a wrapper's last() so a single-row query returns at most one row.
     */
    public static final String LIMIT = "limit 1";
    public static final String EXTRA1 = "extra1";
    public static final String SORT = "sort";
    public static final String PARENT_ID = "parent_id";
    public static final String CREATE_TIME = "create_time";
    public static final String USER_NO = "user_no";
    public static final String CLASS_NO = "class_no";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String CAMPUS_ID = "campus_id";
    public static final String COLLEGE_NO = "college_no";
    public static final String MAJOR_NO = "major_no";
    public static final String USER_NAME = "user_name";
    public static final String COLLEGE_NAME = "college_name";
    public static final String CAMPUS_NAME = "campus_name";
    public static final String CLASS_NAME = "class_name";
    public static final String UPDATE_TIME = "update_time";

}
